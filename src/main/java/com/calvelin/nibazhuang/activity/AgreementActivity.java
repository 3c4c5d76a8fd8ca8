/*
 * Shows the user agreement screen; the layout comes from the ContentView annotation, and both
 * setup hooks are left empty.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;

import com.lidroid.xutils.view.annotation.ContentView;
import com.calvelin.nibazhuang.R;

/**
 * 用户协议
 */
@ContentView(R.layout.activity_agreement)
public class AgreementActivity extends BaseActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }
}

/*
 * Shows the activity_get_promo_code layout through its ContentView annotation. Both setup methods
 * are left empty.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;

import com.lidroid.xutils.view.annotation.ContentView;
import com.calvelin.nibazhuang.R;

@ContentView(R.layout.activity_get_promo_code)
public class GetPromoCodeActivity extends BaseActivity  {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }
}

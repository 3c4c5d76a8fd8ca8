/*
 * Fragment-capable twin of BaseActivity. It injects layout and views, registers with AppManager
 * until destroyed, and calls initDatas with the launching intent before initViews.
 */
package com.calvelin.nibazhuang.activity;

import androidx.fragment.app.FragmentActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.calvelin.nibazhuang.application.AppManager;

/**
 * FragmentActivity基类：注入布局和控件，先initDatas再initViews
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before both hooks, so the annotated view fields are already set when
        // initViews uses them.
        ViewUtils.inject(this);
        AppManager.getAppManager().addActivity(this);
        initDatas(getIntent());
        initViews();
    }

    protected abstract void initViews();

    protected abstract void initDatas(Intent intent);

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }
}

/*
 * Shows the splash layout for three seconds, then routes by a stored boolean. If the preference
 * flag is set it opens the main screen; otherwise it sets the flag and opens the guide. Both
 * routes go through a delayed handler message, and pending messages are dropped in onDestroy, so a
 * splash that closes early launches nothing.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.view.annotation.ContentView;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;

/**
 * 闪屏页
 */
@ContentView(value = R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    private boolean isFirstRun = true;
    private SharedPreferences sharedPreferences;
    private Intent mIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();//get一次
        // Defaults to false, so on a fresh install the flag is absent and the guide branch is
        // taken; only the guide branch writes the flag as true.
        isFirstRun = sharedPreferences.getBoolean(NiBaConstant.IS_FIRST_RUN, false);
        if (isFirstRun) {
            mhandler.sendEmptyMessageDelayed(NiBaConstant.WHAT_TO_MAIN, 3000);
        } else {
            mhandler.sendEmptyMessageDelayed(NiBaConstant.WHAT_TO_GUIDE, 3000);
        }
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }

    /**
     * Runs on the main thread; each case starts the next activity and finishes the splash, so the
     * back key does not return to it.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NiBaConstant.WHAT_TO_GUIDE:
                    //首次运行：记录已运行过，然后进入引导页
                    isFirstRun = true;
                    sharedPreferences.edit().putBoolean(NiBaConstant.IS_FIRST_RUN, true).commit();
                    mIntent = new Intent(SplashActivity.this,GuideActivity.class);
                    startActivity(mIntent);
                    finish();
                    break;
                case NiBaConstant.WHAT_TO_MAIN:
                    mIntent = new Intent(SplashActivity.this,MainActivity.class);
                    // Forwards any bundle the splash was launched with, so data passed to the
                    // app's entry screen reaches the main screen.
                    if(getIntent().getBundleExtra(NiBaConstant.EXTRA_BUNDLE)!=null){
                        mIntent.putExtra(NiBaConstant.EXTRA_BUNDLE,getIntent().getBundleExtra(NiBaConstant.EXTRA_BUNDLE));
                    }
                    startActivity(mIntent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token clears every pending message, so a three-second timer still queued when the
        // user leaves does not start another screen.
        mhandler.removeCallbacksAndMessages(null);
    }
}

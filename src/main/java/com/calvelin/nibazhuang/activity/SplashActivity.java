package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.view.annotation.ContentView;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;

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
        isFirstRun = sharedPreferences.getBoolean("isFirstRun", false);
        if (isFirstRun) {
            mhandler.sendEmptyMessageDelayed(1, 3000);
        } else {
            mhandler.sendEmptyMessageDelayed(0, 3000);
        }
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }

    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //首次运行：记录已运行过，然后进入引导页
                    isFirstRun = true;
                    sharedPreferences.edit().putBoolean("isFirstRun", true).commit();
                    mIntent = new Intent(SplashActivity.this,GuideActivity.class);
                    startActivity(mIntent);
                    finish();
                    break;
                case 1:
                    mIntent = new Intent(SplashActivity.this,MainActivity.class);
                    if(getIntent().getBundleExtra("launchBundle")!=null){
                        mIntent.putExtra("launchBundle",getIntent().getBundleExtra("launchBundle"));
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
        mhandler.removeCallbacksAndMessages(null);
    }
}

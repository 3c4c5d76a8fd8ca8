/*
 * Application object that creates the shared preferences, HTTP client and image loader once at
 * startup and hands them out through a static instance. It also holds mutable static fields that
 * screens read and write as common state, and it sets the download folder and installed version
 * name.
 */
package com.calvelin.nibazhuang.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：共享的偏好设置、网络请求、图片加载，以及各界面共用的状态
 */
public class NiBaApp extends Application {

    private static NiBaApp app;

    public static String IMEI, PUSH_ID, cityName, province, area, order_phone, order_check;
    public static boolean isLogin, press_schedule, isFirst_mine, no_update_pro;
    public static int visited_id, sys_num, fit_num;

    private SharedPreferences sharedPreferences;
    private HttpUtils httpUtils;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    public static NiBaApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getApp works for everything created later in the process; it returns null
        // before this runs.
        app = this;
        sharedPreferences = getSharedPreferences(NiBaConstant.fileName, MODE_PRIVATE);
        httpUtils = new HttpUtils();
        imageLoader = ImageLoader.getInstance();
        // The image loader singleton must be initialised before any displayImage call in the
        // adapters.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Images are cached in memory and on disk, shared by every adapter that passes these
        // options.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        NiBaConstant.downloadDir = new File(getFilesDir(), "download").getPath();
        try {
            NiBaConstant.localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of this app's own package stops startup with an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public HttpUtils getHttpUtils() {
        return httpUtils;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return displayImageOptions;
    }
}

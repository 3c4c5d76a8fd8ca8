/*
 * Reports connectivity and refreshes NiBaApp.isLogin from the stored token. checkToken reads
 * "token_login" from preferences and skips the request when offline. Otherwise it posts the token
 * to BASIC_URL + CHECK_TOKEN through the app's HttpUtils. The reply is parsed as PostFeedBack
 * asynchronously, so isLogin is unchanged when checkToken returns.
 */
package com.calvelin.nibazhuang.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.PostFeedBack;

/**
 * 网络状态与登录token校验
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 用本地保存的token_login向服务器验证登录状态，结果写入NiBaApp.isLogin；
     * 没有保存的token时直接视为未登录，没有网络时保持原状态
     */
    public static void checkToken(Context context) {
        String token = NiBaApp.getApp().getSharedPreferences().getString("token_login", null);
        if (token == null) {
            NiBaApp.isLogin = false;
            return;
        }
        if (!checkNetWork(context)) {
            return;
        }
        RequestParams params = new RequestParams();
        // Sent as a form body parameter named token_login.
        params.addBodyParameter("token_login", token);
        NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                NiBaConstant.BASIC_URL + NiBaConstant.CHECK_TOKEN, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PostFeedBack feedBack = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                        // Any flag other than 1, for example 0, sets isLogin to false; no other
                        // part of the reply is read.
                        NiBaApp.isLogin = feedBack.getFlag() == 1;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }
}

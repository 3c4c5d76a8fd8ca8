/*
 * Clears the stored login data and marks the app as logged out.
 */
package com.calvelin.nibazhuang.util;

import com.calvelin.nibazhuang.application.NiBaApp;

/**
 * 本地用户数据
 */
public class ShredPreferencesUtil {

    /**
     * 清除登录凭据与用户信息，置为未登录
     */
    public static void logoutUser() {
        // commit() writes synchronously, so the keys are gone before isLogin changes; keys not
        // listed here, such as install_id, stay.
        NiBaApp.getApp().getSharedPreferences().edit()
                .remove("token_login")
                .remove("user_id")
                .remove("pwd")
                .remove("name")
                .remove("phone")
                .remove("head")
                .remove("address")
                .commit();
        NiBaApp.isLogin = false;
    }
}

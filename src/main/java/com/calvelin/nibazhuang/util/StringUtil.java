/*
 * Validates phone numbers and passwords and supplies a device id, with a persistent per-install
 * fallback.
 */
package com.calvelin.nibazhuang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvelin.nibazhuang.application.NiBaApp;

import java.util.UUID;

/**
 * 输入校验与设备号
 */
public class StringUtil {

    /**
     * 是否为大陆手机号：1开头的11位数字
     */
    public static boolean isHandset(String phone) {
        // matches() tests the whole string: "13800000000" passes, while ten digits or a "+86"
        // prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 密码不为空且长度为6~12位
     */
    public static boolean isLegalPass(String pass) {
        // Length is counted in UTF-16 units: "abc123" (6) passes and a 13-character password
        // fails.
        return pass != null && pass.length() >= 6 && pass.length() <= 12;
    }

    /**
     * 有设备号时返回设备号，否则返回本次安装生成并保存在偏好设置中的固定ID
     */
    public static String toIMEI(String deviceId) {
        // TextUtils.isEmpty treats null and "" alike, so both fall through to the install id.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        SharedPreferences sharedPreferences = NiBaApp.getApp().getSharedPreferences();
        String installId = sharedPreferences.getString("install_id", null);
        if (installId == null) {
            // A UUID has 36 characters; removing its 4 hyphens leaves 32 hex characters, which are
            // committed so that later calls return the same id.
            installId = UUID.randomUUID().toString().replace("-", "");
            sharedPreferences.edit().putString("install_id", installId).commit();
        }
        return installId;
    }
}

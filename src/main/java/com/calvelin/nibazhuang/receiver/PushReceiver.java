/*
 * Handles push broadcasts. A broadcast may carry a client id, which is stored in NiBaApp.PUSH_ID,
 * and a byte payload, which is parsed into PushMessage and shown by notify(). Tapping the
 * notification opens SplashActivity, and a URL travels to it in a Bundle under
 * NiBaConstant.EXTRA_BUNDLE. The static lastId counter is shared by every receiver instance, so
 * ids keep rising across broadcasts.
 */
package com.calvelin.nibazhuang.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.SplashActivity;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;

/**
 * 个推广播：clientid存入NiBaApp.PUSH_ID；透传消息为JSON {"title","content","url"}，
 * 显示为通知，点击打开闪屏页，带url时经launchBundle由主界面打开该网页
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Channel used on API 26 and later; creating a channel that already exists leaves the existing
     * one in place.
     */
    private static final String CHANNEL_ID = "push";
    /** 每条消息一个通知id，也作PendingIntent的requestCode，免得后一条的url替换前一条的 */
    private static int lastId = (int) System.currentTimeMillis();

    /**
     * Gson fills these fields by name from the keys title, content and url, and any missing key
     * stays null.
     */
    static class PushMessage {
        String title, content, url;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String clientId = intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
        // Both extras are checked separately, so one broadcast can carry a client id, a payload,
        // or both.
        if (clientId != null) {
            NiBaApp.PUSH_ID = clientId;
        }
        byte[] payload = intent.getByteArrayExtra(PushManager.EXTRA_PAYLOAD);
        if (payload != null) {
            // The bytes are decoded as UTF-8 before Gson maps the JSON object onto PushMessage.
            notify(context, new Gson().fromJson(new String(payload, StandardCharsets.UTF_8), PushMessage.class));
        }
    }

    private void notify(Context context, PushMessage message) {
        Intent splash = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The bundle is added only when a URL is present, so plain messages reach the splash
        // screen with no extra.
        if (message.url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", message.url);
            splash.putExtra(NiBaConstant.EXTRA_BUNDLE, bundle);
        }
        // Pre-increment, so a seed of 1000 gives this message id 1001 and the next one 1002; int
        // overflow wraps but still yields a fresh value.
        int id = ++lastId;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on earlier versions the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(message.title != null ? message.title : context.getString(R.string.app_name))
                .setContentText(message.content)
                .setContentIntent(PendingIntent.getActivity(context, id, splash,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}

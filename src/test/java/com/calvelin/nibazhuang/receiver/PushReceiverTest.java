/*
 * Checks the push receiver through the PushManager stub. Starting MainActivity should store the
 * client id the push SDK broadcast in NiBaApp.PUSH_ID. A payload broadcast should post a
 * notification whose tap opens SplashActivity. When the payload has a url, the intent should lead
 * from the splash screen to MainActivity and then to WebShowActivity with that url; without one,
 * no launchBundle is attached. push() sends a payload and returns the intent of the notification
 * with the given title.
 */
package com.calvelin.nibazhuang.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.activity.MainActivity;
import com.calvelin.nibazhuang.activity.SplashActivity;
import com.calvelin.nibazhuang.activity.WebShowActivity;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushReceiverTest extends AppTestBase {

    /** Sends the message as the push service does; returns what its notification opens. */
    private static Intent push(String title, String json) {
        // The payload goes as UTF-8 bytes, which is the form EXTRA_PAYLOAD carries, and the
        // broadcast is limited to this app's package.
        app().sendBroadcast(new Intent(PushManager.ACTION_PUSH).setPackage(app().getPackageName())
                .putExtra(PushManager.EXTRA_PAYLOAD, json.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications from earlier pushes stay posted, so the one to use is found by its title
        // rather than taken as the latest.
        for (Notification n : shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                // The saved intent is the one the notification's PendingIntent would start.
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void clientIdIsKeptAndPushedPageOpens() {
        // Cleared first so the assertion proves this launch filled it in.
        NiBaApp.PUSH_ID = null;
        start(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The stub keeps the client id in the "igexin" preferences, so the same value must reach
        // PUSH_ID.
        assertEquals(app().getSharedPreferences("igexin", 0).getString("clientid", null), NiBaApp.PUSH_ID);

        app().getSharedPreferences().edit().putBoolean("isFirstRun", true).commit();
        Intent open = push("新套餐", "{\"title\":\"新套餐\",\"content\":\"看看\",\"url\":\"http://127.0.0.1/news\"}");
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, open);
        // Three seconds of idling is expected to let the splash screen start its next activity,
        // whose intent is then read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // MainActivity receives the splash screen's intent, so the push's url must pass through it
        // for MainActivity to open WebShowActivity.
        MainActivity main = start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebShowActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", web.getStringExtra("url"));

        Intent plain = push("通知", "{\"title\":\"通知\",\"content\":\"没有网页\"}");
        assertEquals(SplashActivity.class.getName(), plain.getComponent().getClassName());
        // A payload without a url gives the splash intent no launchBundle, so nothing further is
        // opened.
        assertNull(plain.getBundleExtra("launchBundle"));
    }
}

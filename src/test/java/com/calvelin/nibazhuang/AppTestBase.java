package com.calvelin.nibazhuang;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calvelin.nibazhuang.application.NiBaApp;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubserver.NiBaServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, started once per JVM on a free
 * loopback port (or against the one that -Dniba.server names).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static NiBaServer server;

    @BeforeClass
    public static void startServer() {
        if (System.getProperty("niba.server") == null) {
            server = new NiBaServer(0);
            server.start();
            System.setProperty("niba.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** Lets the main looper run until the condition holds: HTTP answers arrive from other threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected static void setNetwork(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (!connected) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    protected static NiBaApp app() {
        return NiBaApp.getApp();
    }
}

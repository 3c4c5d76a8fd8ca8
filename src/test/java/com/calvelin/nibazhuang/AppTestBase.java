package com.calvelin.nibazhuang;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.util.MD5Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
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
    /**
     * Seeded from the clock so runs against a shared server rarely reuse numbers. A remainder of
     * 123 gives a seed of 1,230,000 and a first number of 13901230001. Eight digits hold values up
     * to 99,999,999.
     */
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 1000) * 10000);

    @BeforeClass
    public static void startServer() {
        // When the property is set from outside, it is used as given and no local server starts.
        // When set here, later test classes in this JVM find it and reuse the first server.
        if (System.getProperty("niba.server") == null) {
            // Port 0 lets the system pick a free port.
            server = new NiBaServer(0);
            server.start();
            System.setProperty("niba.server", "http://127.0.0.1:" + server.port());
        }
    }

    /** The app's shared state lives in static fields, and Robolectric keeps them between tests. */
    @Before
    public void resetSharedState() throws ReflectiveOperationException {
        NiBaApp.isLogin = NiBaApp.press_schedule = NiBaApp.isFirst_mine = NiBaApp.no_update_pro = false;
        NiBaApp.visited_id = NiBaApp.sys_num = NiBaApp.fit_num = 0;
        NiBaApp.order_phone = NiBaApp.order_check = null;
        // Dropping EventBus's default instance gives each test a fresh bus, so subscribers from
        // earlier tests' activities receive nothing. This depends on the private field's name.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Lets the main looper run until the condition holds: HTTP answers arrive from other threads. */
    protected static void idleUntil(BooleanSupplier condition) {
        // 500 rounds of about 20 ms each, roughly ten seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // The condition is checked after each idle, so callbacks posted by then have already
            // run.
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
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void networkOff() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
    }

    /** Runs the steps with the server stand-in stopped, as when the server can't be reached. */
    protected static void serverDown(Runnable steps) {
        server.stop();
        try {
            steps.run();
        } finally {
            // Restarts on the same port because the niba.server property already names it. It sits
            // in finally so later tests get a server even when the steps fail.
            server = new NiBaServer(server.port());
            server.start();
        }
    }

    /** Builds the fragment's view again while the fragment itself stays, as a detach and attach do. */
    protected static void rebuildView(androidx.fragment.app.FragmentActivity activity, androidx.fragment.app.Fragment fragment) {
        // commitNow applies each step at once, so the view is gone and rebuilt before this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    protected static NiBaApp app() {
        return NiBaApp.getApp();
    }

    /** A mobile number that no other test uses. */
    protected static String newMobile() {
        // 139 plus eight digits makes 11 digits, which isHandset accepts.
        return "139" + String.format("%08d", mobiles.incrementAndGet());
    }

    /** Calls the server as the app does (POST, form-encoded) and returns its JSON answer. */
    protected static JsonObject post(String path, String... namesAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Names and values alternate, and an odd count throws ArrayIndexOutOfBoundsException.
            // Only values are URL-encoded: ("mobile", "a b") gives mobile=a+b.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(NiBaConstant.BASIC_URL + path).openConnection();
            // setDoOutput makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A non-2xx status throws here and fails the test with an AssertionError.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a new account on the server and saves its sign-in as the app does after a login. */
    protected static String signUp(String mobile, String password) {
        String code = post(NiBaConstant.GET_MSG_CODE, "mobile", mobile)
                .getAsJsonObject("data").get("msgCode").getAsString();
        // The password is sent and saved only as this MD5 of password plus suffix.
        String pwd = MD5Utils.encode(password + "pwdsalt.example");
        JsonObject answer = post(NiBaConstant.USER_REGISTER, "user_name", mobile, "passwd", pwd,
                "msg_code", code, "phone_code", "test-device");
        // Saved with commit, so the app can read the keys at once.
        app().getSharedPreferences().edit()
                .putString("token_login", answer.get("token_login").getAsString())
                .putString("user_id", answer.get("user_id").getAsString())
                .putString("user_name", mobile)
                .putString("pwd", pwd)
                .commit();
        // Set directly; checkToken is not run.
        NiBaApp.isLogin = true;
        return answer.get("user_id").getAsString();
    }

    /** Reads a private field: the code an SMS would bring, a popup the screen keeps. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only the owner's own class, not inherited fields.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(android.view.View parent, int id) {
        return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a "get code" button and returns the code the screen received (as by SMS). */
    protected static String code(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // rightCode must be null before the tap, or this returns at once with the old code.
        idleUntil(() -> field(activity, "rightCode") != null);
        return field(activity, "rightCode");
    }

    /** The PopupWindow shown last. */
    protected static android.widget.PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}

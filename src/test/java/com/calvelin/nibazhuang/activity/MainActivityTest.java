/*
 * Checks how the main screen handles a saved sign-in at start, and how it handles answers that
 * arrive after the screen has closed. The first test makes three starts in a row against one
 * signed-up account. It changes the saved token and password between starts, so each case depends
 * on the preferences the previous case left. The second test opens two tabs while the token is
 * stale, then restores the token, posts a bus event and destroys the screen before any answer is
 * idled in.
 */
package com.calvelin.nibazhuang.activity;

import android.view.View;
import android.widget.TextView;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;

public class MainActivityTest extends AppTestBase {

    @Test
    public void tokenCheckAtStart() {
        signUp(newMobile(), "secret1");
        // accepted: signed in, and the message count fills the badge (the welcome message)
        TextView badge = start(MainActivity.class, null).findViewById(R.id.tv_msg_num);
        // The badge becomes visible once the count answer has been applied, so its text is checked
        // only after this wait.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(NiBaApp.isLogin);
        assertEquals("1", badge.getText().toString());

        // refused, with the saved name and password: signs in again by itself
        prefs().edit().putString("token_login", "stale").commit();
        NiBaApp.isLogin = false;
        start(MainActivity.class, null);
        // Signing in again is asynchronous, so the test waits for the flag instead of asserting
        // straight after start.
        idleUntil(() -> NiBaApp.isLogin);
        String token = prefs().getString("token_login", null);
        // The token saved by the automatic sign-in must be one the server accepts, and a flag of 1
        // marks an accepted token.
        assertEquals(1, post(NiBaConstant.CHECK_TOKEN, "token_login", token).get("flag").getAsInt());

        // refused, with no saved password: the saved sign-in is cleared
        prefs().edit().putString("token_login", "stale").remove("pwd").commit();
        start(MainActivity.class, null);
        // Clearing the token is the effect the test waits for; the user id and the login flag are
        // checked only after it.
        idleUntil(() -> prefs().getString("token_login", null) == null);
        assertNull(prefs().getString("user_id", null));
        assertFalse(NiBaApp.isLogin);
    }

    /** The message count, the mine tab's info and the progress tab answer after the app was left. */
    @Test
    public void answersAfterTheMainScreenClosedEndQuietly() {
        signUp(newMobile(), "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for exactly one log under the message tag, so the second log awaited at the end
        // can only come after the steps below.
        idleUntil(() -> NiBaApp.isLogin && ShadowLog.getLogsForTag("消息").size() == 1);
        String token = prefs().getString("token_login", null);
        // The stale token is in place only while the two tabs below are opened, and is restored
        // before the bus post.
        prefs().edit().putString("token_login", "stale").commit();
        click(main, R.id.rb_mine);
        click(main, R.id.rb_schedule);
        // Runs the tab transactions now, so both fragments exist before the screen is torn down.
        main.getSupportFragmentManager().executePendingTransactions();
        prefs().edit().putString("token_login", token).commit();
        EventBus.getDefault().post(new MineFragment());
        // Destroyed before the answers are idled in; the wait below expects the refused-login
        // toast, the progress tab's toast and a second message log to arrive anyway.
        controller.pause().stop().destroy();
        idleUntil(() -> ShadowToast.showedToast("登录已失效，请重新登录") && ShadowToast.showedToast("登录后查看装修进度")
                && ShadowLog.getLogsForTag("消息").size() == 2);
    }
}

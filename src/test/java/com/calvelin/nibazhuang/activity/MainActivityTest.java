package com.calvelin.nibazhuang.activity;

import android.view.View;
import android.widget.TextView;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;

import org.junit.Test;

import static org.junit.Assert.*;

public class MainActivityTest extends AppTestBase {

    @Test
    public void tokenCheckAtStart() {
        signUp(newMobile(), "secret1");
        // accepted: signed in, and the message count fills the badge (the welcome message)
        TextView badge = start(MainActivity.class, null).findViewById(R.id.tv_msg_num);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertTrue(NiBaApp.isLogin);
        assertEquals("1", badge.getText().toString());

        // refused, with the saved name and password: signs in again by itself
        prefs().edit().putString("token_login", "stale").commit();
        NiBaApp.isLogin = false;
        start(MainActivity.class, null);
        idleUntil(() -> NiBaApp.isLogin);
        String token = prefs().getString("token_login", null);
        assertEquals(1, post(NiBaConstant.CHECK_TOKEN, "token_login", token).get("flag").getAsInt());

        // refused, with no saved password: the saved sign-in is cleared
        prefs().edit().putString("token_login", "stale").remove("pwd").commit();
        start(MainActivity.class, null);
        idleUntil(() -> prefs().getString("token_login", null) == null);
        assertNull(prefs().getString("user_id", null));
        assertFalse(NiBaApp.isLogin);
    }
}

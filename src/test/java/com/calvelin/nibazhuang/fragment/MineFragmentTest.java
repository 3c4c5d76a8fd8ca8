/*
 * Checks the "mine" tab of MainActivity in both login states. Signed out, the tab shows the login
 * button, hides the user name and shows the default head image, and each row opens its own screen.
 * Signed in after a fresh sign-up, the tab shows the phone number, stores the phone and head in
 * the preferences, and the head opens the settings screen instead of the login one. A later launch
 * is expected to show a name written straight into those preferences. mineTab() switches tabs and
 * idles the looper before any view is looked up; open() returns the intent a click started.
 */
package com.calvelin.nibazhuang.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.*;
import com.calvelin.nibazhuang.application.NiBaApp;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTestBase {

    private static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_mine);
        // Without this idle the tab switch may not have run yet, and the tab's views would not be
        // found.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static Intent open(MainActivity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void signedOutShowsLoginAndRowsOpenTheirPages() {
        MainActivity main = mineTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mine_login).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_mine_user_name).getVisibility());
        assertEquals(R.drawable.head_show, shadowOf(((ImageView) main.findViewById(R.id.iv_user_head))
                .getDrawable()).getCreatedFromResId());
        // ids and pages are parallel arrays: a click on ids[i] must start pages[i]. Signed out,
        // both the login button and the head open LoginActivity.
        int[] ids = {R.id.btn_mine_login, R.id.iv_user_head, R.id.mine_book, R.id.mine_nibi,
                R.id.mine_promotion, R.id.mine_relative, R.id.btn_mine_apply};
        Class<?>[] pages = {LoginActivity.class, LoginActivity.class, HallVisitActivity.class,
                NibiWalletActivity.class, PromotionCodeActivity.class, NibaIntroduceActivity.class,
                ModelHouseActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(pages[i].getName(), open(main, ids[i]).getComponent().getClassName());
        }
        Intent pack = open(main, R.id.mine_day_push);
        assertEquals(PackDetailActivity.class.getName(), pack.getComponent().getClassName());
        int id = pack.getIntExtra("pack_id", 0);
        // The test accepts any package id from 1 to 3 for the daily push row, not one fixed id.
        assertTrue(id >= 1 && id <= 3);
    }

    @Test
    public void signedInShowsSavedInfoOrLoadsAndSavesIt() {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        MainActivity main = mineTab();
        // Waits until the phone number is shown and the app's login flag is set, since both come
        // after a network round trip.
        idleUntil(() -> mobile.equals(text(main, R.id.tv_mine_user_phone)) && NiBaApp.isLogin);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_mine_login).getVisibility());
        assertEquals(mobile, prefs().getString("phone", null));
        assertTrue(prefs().getString("head", "").endsWith("avatar.png"));
        // Signed in, the same head view opens UserSettingActivity instead of LoginActivity.
        assertEquals(UserSettingActivity.class.getName(),
                open(main, R.id.iv_user_head).getComponent().getClassName());

        // commit() writes the preferences before returning, so the next MainActivity sees the
        // name. That launch is expected to show this saved name with the same phone number.
        prefs().edit().putString("name", "王先生").commit();
        MainActivity again = mineTab();
        assertEquals("王先生", text(again, R.id.tv_mine_user_name));
        assertEquals(mobile, text(again, R.id.tv_mine_user_phone));
    }
}

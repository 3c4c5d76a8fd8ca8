/*
 * Checks the home tab of MainActivity under Robolectric: the banner carousel vp_ad, the package
 * carousel vp_pack, the shortcut buttons, the phone dialog and the style RadioGroup. Every test
 * first waits until both carousels have adapters with pages, because their data arrives after the
 * activity starts. After that the tests check page counts online and offline, which screen each
 * tap opens, and how both carousels wrap and advance. Intents are read from the activity's
 * started-activity queue, so each check takes the one intent its click produced, in click order.
 */
package com.calvelin.nibazhuang.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.*;
import com.calvelin.nibazhuang.db.NibaDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomepageFragmentTest extends AppTestBase {

    @Test
    public void homeTabFillsCarouselsFromServerAndFromCacheOffline() {
        MainActivity main = start(MainActivity.class, null);
        ViewPager vp_ad = main.findViewById(R.id.vp_ad);
        ViewPager vp_pack = main.findViewById(R.id.vp_pack);
        // Counting pages before the data has loaded would see zero, so the test polls until both
        // carousels have pages.
        idleUntil(() -> vp_ad.getAdapter() != null && vp_ad.getAdapter().getCount() > 0
                && vp_pack.getAdapter().getCount() > 0);
        int banners = vp_ad.getAdapter().getCount();
        assertEquals(5, vp_pack.getAdapter().getCount());
        // The banner adapter holds one padding page at each end, so there is one dot per real
        // banner: with 5 pages there are 3 dots.
        assertEquals(banners - 2, ((LinearLayout) main.findViewById(R.id.ll_dots)).getChildCount());

        // A second MainActivity opened with the network off is expected to show the no-network
        // toast and still fill both carousels with the same counts, so the tab must read what the
        // first, online run cached.
        networkOff();
        MainActivity offline = start(MainActivity.class, null);
        assertEquals("亲~网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(banners, ((ViewPager) offline.findViewById(R.id.vp_ad)).getAdapter().getCount());
        assertEquals(5, ((ViewPager) offline.findViewById(R.id.vp_pack)).getAdapter().getCount());
    }

    private static MainActivity home() {
        MainActivity main = start(MainActivity.class, null);
        ViewPager vp_ad = main.findViewById(R.id.vp_ad);
        ViewPager vp_pack = main.findViewById(R.id.vp_pack);
        idleUntil(() -> vp_ad.getAdapter() != null && vp_ad.getAdapter().getCount() > 0
                && vp_pack.getAdapter().getCount() > 0);
        return main;
    }

    /**
     * Clicks the view and returns the next intent the activity started, or null if it started
     * none; each call removes that intent from the queue.
     */
    private static Intent started(MainActivity main, int clicked) {
        main.findViewById(clicked).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shortcutsPhoneAndPackageOpenTheirScreens() {
        MainActivity main = home();
        assertEquals(ModelHouseActivity.class.getName(), started(main, R.id.free).getComponent().getClassName());
        assertEquals(NearHallActivity.class.getName(), started(main, R.id.nearby).getComponent().getClassName());
        assertEquals(BookFitmentActivity.class.getName(), started(main, R.id.book).getComponent().getClassName());
        assertEquals(GuaranteeActivity.class.getName(), started(main, R.id.quality).getComponent().getClassName());

        main.findViewById(R.id.iv_phone_home).performClick();
        AlertDialog phone = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(phone.isShowing());
        // Confirming the dialog is expected to start a call with ACTION_CALL rather than only
        // opening the dialer.
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-00000000", call.getDataString());

        // page 2 of the package carousel holds the second package
        Fragment second = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pack + ":2");
        // The lookup works only because the carousel's pages are fragments tagged as
        // FragmentPagerAdapter tags them, "android:switcher:" + view id + ":" + position. Any
        // other adapter, or a page not yet created, gives null here.
        second.getView().performClick();
        Intent pack = shadowOf(main).getNextStartedActivity();
        assertEquals(PackDetailActivity.class.getName(), pack.getComponent().getClassName());
        // The page position and the package id match: page 2 opens package 2.
        assertEquals(2, pack.getIntExtra("pack_id", -1));

        // the showroom screen reads the hall that the tab caches
        SQLiteDatabase db = new NibaDBHelper(main).getReadableDatabase();
        // Polled because the caching may finish after the clicks. Requiring exactly 1 row also
        // fails if the hall were stored twice.
        idleUntil(() -> DatabaseUtils.queryNumEntries(db, NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"hall"}) == 1);
    }

    @Test
    public void carouselsWrapAdvanceAndFollowStyleButtons() {
        MainActivity main = home();
        ViewPager ads = main.findViewById(R.id.vp_ad), packs = main.findViewById(R.id.vp_pack);
        LinearLayout dots = main.findViewById(R.id.ll_dots);
        RadioGroup styles = main.findViewById(R.id.rg_tab);
        // Page 0 is padding, so the carousel opens on page 1, the first real banner.
        assertEquals(1, ads.getCurrentItem());
        // banners: first step after 5 s, then every 3 s; the padding page after the last jumps to 1
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, ads.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        // Trace: from page 2, 3 s moves to page 3 (dot 2) and 6 s to padding page 4, which jumps
        // back to page 1 (dot 0).
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(1, ads.getCurrentItem());
        assertTrue(dots.getChildAt(0).isSelected());
        // The left padding page jumps to page 3, the last real banner, and selects its dot, index
        // 2.
        ads.setCurrentItem(0);
        assertEquals(3, ads.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected());
        // packages move by themselves and move the style buttons
        assertTrue(packs.getCurrentItem() > 1);
        // Style button i belongs to package page i + 1, since page 0 is padding.
        assertEquals(styles.getChildAt(packs.getCurrentItem() - 1).getId(), styles.getCheckedRadioButtonId());

        // Package pages wrap like the banners: padding page 4 jumps to 1 (btn_simple_EU), and
        // padding page 0 jumps to 3 (btn_china).
        packs.setCurrentItem(4);
        assertEquals(1, packs.getCurrentItem());
        assertEquals(R.id.btn_simple_EU, styles.getCheckedRadioButtonId());
        packs.setCurrentItem(0);
        assertEquals(3, packs.getCurrentItem());
        assertEquals(R.id.btn_china, styles.getCheckedRadioButtonId());
        // Tapping a style button moves the carousel to that button's page: btn_nowadays is page 2.
        main.findViewById(R.id.btn_nowadays).performClick();
        assertEquals(2, packs.getCurrentItem());
    }
}

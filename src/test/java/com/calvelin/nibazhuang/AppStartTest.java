/*
 * Robolectric tests of start-up navigation. They check that the splash screen opens GuideActivity
 * on the first run and MainActivity on later runs, that the guide's button opens main, and that
 * the schedule tab asks for a login. They also check that each listed activity survives a full
 * lifecycle. The tests read started intents from the shadow and start each target themselves.
 */
package com.calvelin.nibazhuang;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.calvelin.nibazhuang.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    /**
     * getNextStartedActivity consumes the most recent start, so repeated calls return successive
     * intents; with nothing started it returns null and this throws NullPointerException.
     */
    private static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        String name = intent.getComponent().getShortClassName();
        System.out.println("screen: " + name);
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideThenMain() {
        SplashActivity splash = start(SplashActivity.class, null);
        // Advances the main looper by three seconds, so delayed work posted within that time runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(GuideActivity.class.getName(), next(splash));

        GuideActivity guide = start(GuideActivity.class, null);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3);
        guide.findViewById(R.id.btn_goToMain).performClick();
        assertEquals(MainActivity.class.getName(), next(guide));

        MainActivity main = start(MainActivity.class, null);
        // The assertion takes the most recent start, so it passes only if the schedule tab, the
        // last one clicked, opened LoginActivity.
        main.findViewById(R.id.rb_book).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        main.findViewById(R.id.rb_schedule).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
    }

    @Test
    public void laterRunOpensMain() {
        // With isFirstRun stored as true, the splash screen skips the guide.
        app().getSharedPreferences().edit().putBoolean("isFirstRun", true).commit();
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next(splash));

        // back during the wait leaves the app: nothing opens afterwards
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void everyOtherActivityOpens() {
        Class<?>[] activities = {LoginActivity.class, AgreementActivity.class, UserSettingActivity.class,
                UpdateName_AdActivity.class, PhoneChangeActivity.class, UpdatePwdActivity.class,
                PackDetailActivity.class, BookFitmentActivity.class, OrderActivity.class,
                HallVisitActivity.class, MsgActivity.class, GuaranteeActivity.class,
                NibaIntroduceActivity.class, NibiWalletActivity.class, GetNibiActivity.class,
                PromotionCodeActivity.class, GetPromoCodeActivity.class, ModelHouseActivity.class,
                WebShowActivity.class, WXEntryActivity.class};
        for (Class<?> cls : activities) {
            // setup() runs create, start and resume with no extras, and then the activity is torn
            // down; any exception in those steps fails the test.
            Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().pause().stop().destroy();
        }
    }
}

package com.calvelin.nibazhuang;

import android.content.Intent;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.calvelin.nibazhuang.activity.GuideActivity;
import com.calvelin.nibazhuang.activity.LoginActivity;
import com.calvelin.nibazhuang.activity.MainActivity;
import com.calvelin.nibazhuang.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    private static String next(android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        String name = intent.getComponent().getShortClassName();
        System.out.println("screen: " + name);
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsGuideThenMain() {
        SplashActivity splash = start(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(GuideActivity.class.getName(), next(splash));

        GuideActivity guide = start(GuideActivity.class, null);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(3);
        guide.findViewById(R.id.btn_goToMain).performClick();
        assertEquals(MainActivity.class.getName(), next(guide));

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.rb_book).performClick();
        main.findViewById(R.id.rb_mine).performClick();
        main.findViewById(R.id.rb_schedule).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
    }
}

package com.calvelin.nibazhuang.fragment;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class HomepageFragmentTest extends AppTestBase {

    @Test
    public void homeTabFillsCarouselsFromServerAndFromCacheOffline() {
        MainActivity main = start(MainActivity.class, null);
        ViewPager vp_ad = main.findViewById(R.id.vp_ad);
        ViewPager vp_pack = main.findViewById(R.id.vp_pack);
        idleUntil(() -> vp_ad.getAdapter() != null && vp_ad.getAdapter().getCount() > 0
                && vp_pack.getAdapter().getCount() > 0);
        int banners = vp_ad.getAdapter().getCount();
        assertEquals(5, vp_pack.getAdapter().getCount());
        assertEquals(banners - 2, ((LinearLayout) main.findViewById(R.id.ll_dots)).getChildCount());

        networkOff();
        MainActivity offline = start(MainActivity.class, null);
        assertEquals("亲~网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(banners, ((ViewPager) offline.findViewById(R.id.vp_ad)).getAdapter().getCount());
        assertEquals(5, ((ViewPager) offline.findViewById(R.id.vp_pack)).getAdapter().getCount());
    }
}

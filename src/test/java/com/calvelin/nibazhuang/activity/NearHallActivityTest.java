/*
 * Exercises the showroom screen and its photo viewer. openHall writes a showroom record into the
 * local cache table and then starts the screen. The tests cover the header texts, the timed photo
 * pager and its dots, the site list, the map, the call dialog, the two info panels, the booking
 * popup and its input checks, routing without and with a location, and teardown with no cached
 * record. The tests watch booking results through the isBook_Hall preference and
 * NiBaApp.visited_id, and they clear the preference between bookings of the same number.
 */
package com.calvelin.nibazhuang.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NearHallActivityTest extends AppTestBase {

    /**
     * The expected showroom name and address; the header shows each of them twice, once in the
     * full panel and once in the summary.
     */
    private static final String HALL = "泥巴装深圳南山体验馆", ADDRESS = "深圳市南山区科技园南区科苑路 8 号";

    /** Caches the stand-in's showroom as the home tab does. */
    private static NearHallActivity openHall() {
        ContentValues values = new ContentValues();
        values.put("name", "hall");
        // The cached data is the JSON text of the showroom answer, fetched again on every call.
        values.put("data", post(NiBaConstant.NEAR_HALL).toString());
        new NibaDBHelper(app()).getWritableDatabase().replace(NibaDBHelper.TABLE_NAME, null, values);
        return start(NearHallActivity.class, null);
    }

    /** Taps the book button, fills the popup and sends it. */
    private static void book(NearHallActivity hall, String name, String mobile) {
        hall.findViewById(R.id.btn_book).performClick();
        // The form is read from the latest popup, so this must run straight after the tap that
        // opens it.
        View form = latestPopup().getContentView();
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(mobile);
        form.findViewById(R.id.btn_book_sure).performClick();
    }

    private static void swipe(View panel, int fromY, int toY) {
        // The gesture has no moves, so its direction comes from the two heights alone: 50 to 10
        // goes up by 40 pixels.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, fromY, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, toY, 0));
    }

    @Test
    public void showroomShowsHallPhotosPanelsAndBooks() {
        NearHallActivity hall = openHall();
        // Taken at once, so the end of the test can check that the failed location closes it.
        Dialog progress = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.tv_hall_name, R.id.tv_hall_name_sum, R.id.tv_hall_address, R.id.tv_hall_address_sum,
                R.id.tv_hall_phone, R.id.tv_hall_phone_sum};
        for (int i = 0; i < ids.length; i++) {
            // The ids come in full and summary pairs, so i / 2 picks the expected text: i = 0 and
            // 1 give the name, 2 and 3 the address, 4 and 5 the phone.
            assertEquals(new String[]{HALL, ADDRESS, "0755-00000000"}[i / 2], text(hall, ids[i]));
        }

        ViewPager photos = hall.findViewById(R.id.vp_hall);
        LinearLayout dots = hall.findViewById(R.id.ll_dots_hall);
        // Three photos fill five pages, with a wrap copy at each end, so page p lights dot p - 1.
        assertEquals(5, photos.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Idling five seconds of clock lets the timer move the pager on; page 2 then lights dot 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, photos.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());

        RecyclerView sites = hall.findViewById(R.id.rv_hall);
        assertEquals(3, sites.getChildCount());
        // The third site sends position 2 to the photo viewer.
        sites.getChildAt(2).performClick();
        Intent viewer = shadowOf(hall).getNextStartedActivity();
        assertEquals(ContImgShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getIntExtra("position", -1));

        AMap map = ((MapView) hall.findViewById(R.id.map)).getMap();
        hall.findViewById(R.id.tv_hall_address).performClick();
        // Tapping the address centres the map on the showroom, checked to within 1e-4 degrees.
        assertEquals(22.540503, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(113.934528, map.getCameraPosition().target.longitude, 1e-4);
        hall.findViewById(R.id.tv_hall_phone_sum).performClick();
        // The number must be confirmed in a dialog; the dial intent starts only after the positive
        // button and an idle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:0755-00000000", shadowOf(hall).getNextStartedActivity().getDataString());

        View all = hall.findViewById(R.id.ll_hall_all_msg), sum = hall.findViewById(R.id.ll_hall_sum_msg);
        hall.findViewById(R.id.iv_hide_msg).performClick();
        // Hiding the full panel shows the summary, turns the zoom controls on and shows the route
        // button.
        assertTrue(sum.isShown() && !all.isShown() && map.getUiSettings().isZoomControlsEnabled());
        assertTrue(hall.findViewById(R.id.iv_car_route).isShown());
        // A swipe up on the summary opens the full panel and turns the zoom controls off; a swipe
        // down closes it again.
        swipe(sum, 50, 10);
        assertTrue(all.isShown() && !sum.isShown() && !map.getUiSettings().isZoomControlsEnabled());
        swipe(all, 10, 50);
        assertTrue(sum.isShown());
        hall.findViewById(R.id.iv_show_all).performClick();
        // The expand button also hides the route button, which the swipes above leave unchecked.
        assertTrue(all.isShown() && !sum.isShown() && !hall.findViewById(R.id.iv_car_route).isShown());

        book(hall, "张三", newMobile());
        // visited_id turns positive once the booking answer is handled, so the test waits on it.
        idleUntil(() -> NiBaApp.visited_id > 0);
        assertEquals("已预约", text(hall, R.id.btn_book));
        assertTrue(latestPopup().isShowing());
        // After booking, the popup offers sign-up, and the login screen it opens gets
        // goto_register set to 1.
        latestPopup().getContentView().findViewById(R.id.iv_hall_goto_register).performClick();
        Intent login = shadowOf(hall).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("goto_register", -1));

        // without location permission the SDK answers errorCode 12 after about 5 s
        idleUntil(() -> ShadowToast.showedToast("定位失败,请重试哦~"));
        // The progress dialog taken at the start is closed once locating fails.
        assertFalse(progress.isShowing());
    }

    @Test
    public void bookingChecksInputAndAnswers() {
        String mobile = newMobile();
        signUp(mobile, "123456");
        // The popup fills the name from this preference and the number from the signed-up mobile.
        app().getSharedPreferences().edit().putString("name", "李四").commit();
        NearHallActivity hall = openHall();
        hall.findViewById(R.id.btn_book).performClick();
        View form = latestPopup().getContentView();
        EditText name = form.findViewById(R.id.et_name), phone = form.findViewById(R.id.et_phone);
        assertEquals(mobile, phone.getText().toString());
        assertEquals("李四", name.getText().toString());
        // An empty name is refused with a toast.
        name.setText("");
        form.findViewById(R.id.btn_book_sure).performClick();
        assertEquals("输入有误请重试", ShadowToast.getTextOfLatestToast());
        name.setText("李四");
        // A ten-digit number is refused too; visited_id still at 0 shows that neither bad input
        // got a booking answer.
        phone.setText("1380013800");
        form.findViewById(R.id.btn_book_sure).performClick();
        assertEquals("输入有误请重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, NiBaApp.visited_id);

        phone.setText(mobile);
        form.findViewById(R.id.btn_book_sure).performClick();
        idleUntil(() -> NiBaApp.visited_id > 0);
        assertEquals("已预约", text(hall, R.id.btn_book));
        assertTrue(latestPopup().isShowing());
        // A visible iv_hall_sure marks the popup's confirmed state.
        assertEquals(View.VISIBLE, latestPopup().getContentView().findViewById(R.id.iv_hall_sure).getVisibility());

        // a second booking of the number is answered 2
        app().getSharedPreferences().edit().putBoolean("isBook_Hall", false).commit();
        // With the user signed out and the booked flag cleared, the button starts unbooked, so the
        // same number is sent a second time.
        NiBaApp.isLogin = false;
        NearHallActivity again = openHall();
        book(again, "王五", mobile);
        idleUntil(() -> "已预约".equals(text(again, R.id.btn_book)));
        assertTrue(ShadowToast.showedToast("该手机号已预约过参观，请到个人中心查看进度"));
        // A repeat answer closes the popup instead of showing the confirmed state.
        assertFalse(latestPopup().isShowing());

        // on opening, a signed-in user's booked number marks the button
        app().getSharedPreferences().edit().putBoolean("isBook_Hall", false).commit();
        NiBaApp.isLogin = true;
        NearHallActivity checked = openHall();
        // The toast shows that the check ran on opening, with no tap.
        idleUntil(() -> ShadowToast.showedToast("请到个人中心查看预约进度哦~"));
        assertEquals("已预约", text(checked, R.id.btn_book));
    }

    @Test
    public void routeNeedsLocationFixThenReportsNetworkError() {
        NearHallActivity hall = openHall();
        hall.findViewById(R.id.iv_car_route).performClick();
        // Without a location, the route button only shows a toast.
        assertEquals("未定位，请定位", ShadowToast.getTextOfLatestToast());

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(22.53);
        fix.setLongitude(113.95);
        // The location is handed straight to the listener; the latitude check shows the map stays
        // centred on the showroom.
        hall.onLocationChanged(fix);
        AMap map = ((MapView) hall.findViewById(R.id.map)).getMap();
        assertEquals(22.540503, map.getCameraPosition().target.latitude, 1e-4);
        // offline, AMap's route service answers 1804 (unknown host)
        hall.findViewById(R.id.iv_car_route).performClick();
        idleUntil(() -> ShadowToast.showedToast("网络异常"));
    }

    @Test
    public void photoViewerCountsAndWraps() {
        // Opened first so the showroom record is cached before the viewer starts.
        openHall();
        ContImgShowActivity viewer = start(ContImgShowActivity.class, new Intent().putExtra("position", 1));
        ViewPager pages = viewer.findViewById(R.id.vp_cont);
        // Position 1 is the second photo, shown as 2 of 3.
        assertEquals("2", text(viewer, R.id.tv_cont_current));
        assertEquals("/3", text(viewer, R.id.tv_cont_total));
        assertEquals("防水工程", text(viewer, R.id.tv_cont_name));
        // Page 4 is the wrap copy after the last photo and jumps back to page 1; page 0 likewise
        // jumps to page 3.
        pages.setCurrentItem(4);
        assertEquals(1, pages.getCurrentItem());
        assertEquals("1", text(viewer, R.id.tv_cont_current));
        assertEquals("线管横平竖直，强弱电分开走线。", text(viewer, R.id.tv_cont_summary));
        pages.setCurrentItem(0);
        assertEquals(3, pages.getCurrentItem());
        assertEquals("3", text(viewer, R.id.tv_cont_current));
        viewer.findViewById(R.id.iv_cont_close).performClick();
        assertTrue(viewer.isFinishing());

        ContImgShowActivity tapped = start(ContImgShowActivity.class, new Intent().putExtra("position", 0));
        ((ViewPager) tapped.findViewById(R.id.vp_cont)).getChildAt(0).performClick();
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void withoutACachedHallItOpensAndItsTimerStopsOnClose() {
        // No showroom record is cached here, so the screen opens on the error toast.
        ActivityController<NearHallActivity> controller = Robolectric.buildActivity(NearHallActivity.class).setup();
        assertEquals("展厅数据获取异常，请重试一下哦~", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // The timer's handler is read by reflection, and no message 0 may stay queued after
        // destroy.
        assertFalse(((Handler) field(controller.get(), "handler")).hasMessages(0));
    }
}

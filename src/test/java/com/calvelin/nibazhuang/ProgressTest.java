/*
 * Robolectric tests drive the progress tab of MainActivity and HallVisitActivity against the test
 * server that AppTestBase provides. The first test books an order straight on the server. It then
 * checks the progress list's first step after sign-in, after sign-out, after a fresh sign-in,
 * after a pull-to-refresh and with the network off. The second test raises a showroom visit's
 * status from 0 to 3, refreshing after each change, and checks which rows count as reached. Both
 * tests use the shared helpers pull, progressTab and firstStepDone.
 */
package com.calvelin.nibazhuang;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.calvelin.nibazhuang.activity.*;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProgressTest extends AppTestBase {

    /** A finger drags the list down and lets go. */
    private static void pull(View list) {
        // Sends 21 touch events: DOWN at y=10, MOVE at y=40 through 580 in steps of 30, and UP
        // once y reaches 610. That is a 600-pixel drag, enough for the pull-to-refresh header to
        // start a refresh.
        for (int y = 10, action = MotionEvent.ACTION_DOWN; y <= 610; y += 30, action = y < 610 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
            // Down time and event time are both 0, and x stays at 100, so only the vertical
            // distance matters.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        }
    }

    private static ExpandableListView progressTab(MainActivity main) {
        // Tapping the schedule radio button switches MainActivity to the progress tab, and idling
        // the main looper runs the work this queues.
        main.findViewById(R.id.rb_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // lv_pro is the pull-to-refresh wrapper, and its refreshable view is the inner
        // ExpandableListView that holds the stage groups and their steps.
        return ((PullToRefreshBase<ExpandableListView>) main.findViewById(R.id.lv_pro)).getRefreshableView();
    }

    /** Waits for the four stages; tells whether the first step is done, with its two pictures. */
    private static boolean firstStepDone(ExpandableListView lv) {
        // Waits until an adapter is set and reports four groups, then idles once more so that the
        // rows are laid out before getChildAt is read.
        idleUntil(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // The indexes are visible rows: row 0 is the first stage's header, and because that group
        // is expanded, rows 1 to 3 are its steps 1 to 3.
        assertTrue(lv.isGroupExpanded(0));
        assertEquals("签约准备", text(lv.getChildAt(0), R.id.tv_pro_num));
        assertEquals("3", text(lv.getChildAt(3), R.id.tv_step_num));
        assertEquals("暂无详情", text(lv.getChildAt(3), R.id.tv_step_content));
        View step = lv.getChildAt(1);
        // The complete icon, the content prefix and the picture count must agree, so the helper
        // fails on a half-updated step instead of returning a value.
        boolean done = step.findViewById(R.id.iv_complete).getVisibility() == View.VISIBLE;
        assertEquals(done, text(step, R.id.tv_step_content).startsWith("已收到您的装修预约（"));
        assertEquals(done ? 2 : 0, ((GridView) step.findViewById(R.id.gv_step_pic)).getCount());
        return done;
    }

    @Test
    public void progressTabReloadsAndShowsCacheOffline() {
        String mobile = newMobile(), uid = signUp(mobile, "123456");
        // The booking goes straight to the server with the token that signUp saved, so the first
        // load of the tab already finds an order.
        post(NiBaConstant.ORDER_BOOKING, "user_id", uid, "token_login", app().getSharedPreferences().getString("token_login", null),
                "style_id", "1", "house_type", "21", "pack_type", "1", "contact_time", "1");
        MainActivity main = start(MainActivity.class, null);
        idleUntil(() -> NiBaApp.isLogin);
        ExpandableListView lv = progressTab(main);
        assertTrue(firstStepDone(lv));

        // Signing out from the settings screen should reload the same progress list already on
        // screen, which then shows the first step as not done.
        start(UserSettingActivity.class, null).findViewById(R.id.btn_logout).performClick();
        assertFalse(firstStepDone(lv));
        Activity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_account_login)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_account_pass)).setText("123456");
        login.findViewById(R.id.btn_complete).performClick();
        idleUntil(() -> ShadowToast.showedToast("登录成功"));
        assertTrue(firstStepDone(lv));
        // The toast count is taken before the pull, so the refresh must add exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        pull(main.findViewById(R.id.lv_pro));
        assertTrue(firstStepDone(lv));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // With the network off, a new MainActivity still shows the step as done, so the data comes
        // from a local cache, together with a toast asking the user to check the network.
        networkOff();
        assertTrue(firstStepDone(progressTab(start(MainActivity.class, null))));
        assertTrue(ShadowToast.showedToast("亲~请检查网络后刷新"));
    }

    @Test
    public void hallVisitStepsFollowStatus() {
        // Opening the screen while signed out only shows the toast asking the user to sign in.
        start(HallVisitActivity.class, null);
        assertEquals("登录后跟踪您的进度", ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        signUp(mobile, "123456");
        PullToRefreshBase<ListView> pull = start(HallVisitActivity.class, null).findViewById(R.id.lv_visit);
        // Right after sign-up the server holds no visit for this phone number, which the screen
        // reports in a toast.
        idleUntil(() -> ShadowToast.showedToast("当前用户没有展厅预约"));
        post(NiBaConstant.HALL_VISIT, "mobile", mobile, "name", "张三");
        // Each row i holds its text before and after it is reached, and row i counts as reached
        // when status > i. For status 2, rows 0 and 1 end with "姓名：张三" and "展厅已对接" and show their
        // date, while row 2 still ends with "暂未完成" and hides its date.
        String[][] shown = {{"暂无预约", "姓名：张三"}, {"暂无对接", "展厅已对接"}, {"暂未完成", "参观完成"}};
        for (int status = 0; status <= 3; status++) {
            // Status 0 checks the first load. Each later status is set on the server, then a pull
            // refreshes the list, and the test waits until the refresh is over.
            if (status > 0) {
                server.setVisitStatus(mobile, status);
                pull(pull);
                idleUntil(() -> !pull.isRefreshing());
            }
            shadowOf(Looper.getMainLooper()).idle();
            ListView lv = pull.getRefreshableView();
            for (int i = 0; i < 3; i++) {
                // Turns adapter item i into a visible child index by skipping the header views and
                // allowing for the first visible position.
                View row = lv.getChildAt(lv.getHeaderViewsCount() - lv.getFirstVisiblePosition() + i);
                assertTrue(text(row, R.id.tv_visit_msg).endsWith(shown[i][status > i ? 1 : 0]));
                assertEquals(status > i ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.tv_date).getVisibility());
            }
        }
    }
}

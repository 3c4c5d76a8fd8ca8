/*
 * Drives the package detail screen for a given pack_id through its package, detail and comment
 * tabs and its materials popups. open waits for the package name to show, so tests built on it
 * begin with the package answer applied. The tests cover the cover pager and its dots, the links
 * to other screens, the gesture that moves from the package tab to the detail tab, and back-key
 * steps through the tabs. They also cover timer teardown, answers that arrive after the screen is
 * closed, comment paging, and the offline fallbacks.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PackDetailActivityTest extends AppTestBase {

    private static PackDetailActivity open(int packId) {
        PackDetailActivity pack = start(PackDetailActivity.class, new Intent().putExtra("pack_id", packId));
        TextView name = pack.findViewById(R.id.tv_pack_name);
        // The package answer arrives asynchronously, so the name text is the first thing waited
        // on.
        idleUntil(() -> name.getText().length() > 0);
        return pack;
    }

    private static String startedClass(PackDetailActivity pack, int clicked) {
        pack.findViewById(clicked).performClick();
        // Takes the next started intent, so each call checks only the screen its own click opened.
        return shadowOf(pack).getNextStartedActivity().getComponent().getClassName();
    }

    private static int checkedTab(PackDetailActivity pack) {
        return ((RadioGroup) pack.findViewById(R.id.rg_tab_pack)).getCheckedRadioButtonId();
    }

    @Test
    public void packagePagesShowInfoAndLeadOn() {
        PackDetailActivity pack = open(1);
        View screen = pack.getWindow().getDecorView();
        // Joined into one string, so one assertion covers the name, area, price and the count of
        // 4.
        assertEquals("简欧·雅致套餐 适用面积：60-120㎡ ¥699 4", text(screen, R.id.tv_pack_name) + " " + text(screen, R.id.tv_space)
                + " " + text(screen, R.id.tv_pack_price) + " " + text(screen, R.id.tv_num_space));
        ViewPager covers = pack.findViewById(R.id.vp_pack_img);
        LinearLayout dots = pack.findViewById(R.id.ll_dots_pack);
        // As in the showroom, five pages hold three covers; page 4 wraps to page 1, which lights
        // dot 0.
        assertEquals(5, covers.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        covers.setCurrentItem(4);
        assertEquals(1, covers.getCurrentItem());
        assertTrue(dots.getChildAt(0).isSelected());
        assertEquals(3, ((ListView) pack.findViewById(R.id.lv_evaluate)).getAdapter().getCount());
        // The package HTML is cached under the name pack_info; it is kept to compare with what the
        // detail tab loads later.
        String html = DatabaseUtils.stringForQuery(new NibaDBHelper(pack).getReadableDatabase(),
                "select data from " + NibaDBHelper.TABLE_NAME + " where name = 'pack_info'", null);
        assertTrue(html.contains("简欧·雅致套餐"));

        assertEquals(NearHallActivity.class.getName(), startedClass(pack, R.id.ll_goto_hall));
        assertEquals(GuaranteeActivity.class.getName(), startedClass(pack, R.id.ll_goto_quality));
        pack.findViewById(R.id.btn_book_pack).performClick();
        Intent book = shadowOf(pack).getNextStartedActivity();
        assertEquals(BookFitmentActivity.class.getName(), book.getComponent().getClassName());
        // Package 1 books with style 1.
        assertEquals(1, book.getIntExtra("style", -1));
        pack.findViewById(R.id.btn_more_comment).performClick();
        // The more-comments button moves to the comment tab.
        assertEquals(R.id.btn_evaluate, checkedTab(pack));
        pack.findViewById(R.id.btn_pack).performClick();

        // a tap at the bottom of the package tab opens the detail tab with the cached HTML
        ScrollView info = pack.findViewById(R.id.sv_pack_info);
        // Scrolled far past the end so the view rests at its bottom, whatever its content height.
        info.scrollTo(0, 100000);
        gesture(info, 0);
        // A gesture with no moves still counts, and this first one switches tabs.
        assertEquals(R.id.btn_detail, checkedTab(pack));
        // the switch comes on every second gesture, however many moves a gesture has
        pack.findViewById(R.id.btn_pack).performClick();
        // Traced: the tap above was gesture one and switched; this is gesture two and leaves the
        // tab; the next is gesture three and switches.
        gesture(info, 1);
        assertEquals(R.id.btn_pack, checkedTab(pack));
        gesture(info, 2);
        assertEquals(R.id.btn_detail, checkedTab(pack));
        // The web view's load is posted, so the looper is idled before the loaded data is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(html, shadowOf((WebView) pack.findViewById(R.id.wv_pack_info)).getLastLoadDataWithBaseURL().data);

        pack.findViewById(R.id.btn_evaluate).performClick();
        // Back steps one tab to the left: comments to detail, then detail to package. A non-back
        // key leaves the screen open.
        pack.onBackPressed();
        assertEquals(R.id.btn_detail, checkedTab(pack));
        pack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(R.id.btn_pack, checkedTab(pack));
        pack.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(pack.isFinishing());
        // The back arrow is what finishes the screen.
        pack.findViewById(R.id.iv_back_pack).performClick();
        assertTrue(pack.isFinishing());
    }

    private static void gesture(ScrollView view, int moves) {
        // Every event is at the same point, so a gesture's moves cover no distance and only their
        // count varies.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void rebuiltPackageViewLoadsOnceAndClosingStopsItsTimer() {
        ActivityController<PackDetailActivity> controller = Robolectric.buildActivity(PackDetailActivity.class,
                new Intent().putExtra("pack_id", 1)).setup();
        PackDetailActivity pack = controller.get();
        // The package tab is read from a private field, so its view can be rebuilt and its handler
        // checked.
        Fragment tab = field(pack, "packFragment");
        pack.getSupportFragmentManager().executePendingTransactions();
        rebuildView(pack, tab);
        LinearLayout dots = pack.findViewById(R.id.ll_dots_pack);
        idleUntil(() -> dots.getChildCount() > 0);
        // After the rebuild the dots must number 3, not a doubled 6, and the pager must still have
        // 5 pages.
        assertEquals(3, dots.getChildCount());
        assertEquals(5, ((ViewPager) pack.findViewById(R.id.vp_pack_img)).getAdapter().getCount());
        controller.pause().stop().destroy();
        // The tab's own timer handler must have no message 0 left once the screen is destroyed.
        assertFalse(((Handler) field(tab, "handler")).hasMessages(0));
    }

    @Test
    public void leavingBeforeTheAnswersEndsQuietly() throws InterruptedException {
        ActivityController<PackDetailActivity> controller = Robolectric.buildActivity(PackDetailActivity.class,
                new Intent().putExtra("pack_id", 99)).setup();
        PackDetailActivity pack = controller.get();
        idleUntil(() -> ShadowToast.showedToast("请求失败"));
        // Reset, so any request-failed toast from the reloaded tab would be seen.
        ShadowToast.reset();
        // the package tab loads again, and the comment tab loads, and the screen is left before they answer
        rebuildView(pack, field(pack, "packFragment"));
        pack.findViewById(R.id.btn_evaluate).performClick();
        pack.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();
        // The comment tab's answer is expected to arrive and show its toast; the package tab's
        // late failure must not show one.
        idleUntil(() -> ShadowToast.showedToast("暂无更多评论了"));
        // Drains the looper ten times with 20 ms pauses, about 200 ms in all, so the package tab's
        // answer has time to come back before the check.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(ShadowToast.showedToast("请求失败"));
    }

    @Test
    public void materialsPickerArrowsStopAtBothEnds() {
        PackDetailActivity pack = open(1);
        pack.findViewById(R.id.ll_goto_space_detail).performClick();
        // The materials menu opens first; its detail button shows the first type.
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.btn_goto_detail).performClick();
        assertEquals("地面材料装修", text(latestPopup().getContentView(), R.id.tv_materials_type));
        // The picker list is the first child of pick_menu, and clicking item 1 chooses the second
        // type.
        ListView picker = (ListView) ((LinearLayout) menu.getContentView().findViewById(R.id.pick_menu)).getChildAt(0);
        picker.performItemClick(null, 1, 1);
        menu.getContentView().findViewById(R.id.btn_goto_detail).performClick();
        PopupWindow detail = latestPopup();
        View pw = detail.getContentView();
        ViewPager pager = pw.findViewById(R.id.vp_pw_material);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("厨卫设备装修", text(pw, R.id.tv_materials_type));
        // after a swipe the arrows go on from the page shown
        pager.setCurrentItem(0);
        pw.findViewById(R.id.iv_to_right).performClick();
        assertEquals(1, pager.getCurrentItem());

        // With two types, page 1 is the end: right shows a toast and stays, left goes to 0, and
        // left again shows a toast and stays.
        pw.findViewById(R.id.iv_to_right).performClick();
        assertEquals("已经是最后一项了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        pw.findViewById(R.id.iv_to_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("地面材料装修", text(pw, R.id.tv_materials_type));
        pw.findViewById(R.id.iv_to_left).performClick();
        assertEquals("已经是第一项了", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        pw.findViewById(R.id.iv_close_pw).performClick();
        assertFalse(detail.isShowing());
        // The detail popup is reopened and the earlier pw view is tapped, so the test relies on
        // the same popup being reused; tapping view_materials closes it.
        menu.getContentView().findViewById(R.id.btn_goto_detail).performClick();
        pw.findViewById(R.id.view_materials).performClick();
        assertFalse(detail.isShowing());
        // view_info closes the menu itself.
        menu.getContentView().findViewById(R.id.view_info).performClick();
        assertFalse(menu.isShowing());

        // With the network off, a new screen shows the empty-comment text and has no materials to
        // show.
        networkOff();
        PackDetailActivity offline = start(PackDetailActivity.class, new Intent().putExtra("pack_id", 1));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_comment_empty).getVisibility());
        offline.findViewById(R.id.ll_goto_space_detail).performClick();
        assertEquals("暂无装修细节", ShadowToast.getTextOfLatestToast());
    }

    /** Pulls the list up from its end, as a user does to load more. */
    private static void pullFromEnd(PullToRefreshListView lv) {
        ListView list = lv.getRefreshableView();
        // Scrolls to the second-to-last row so the end of the list is in view before the pull.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger goes 300 → 280 → 270 → 0, dragging up 300 pixels in all before it is
        // released.
        int[] ys = {300, 280, 270, 0, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
        }
        // Refreshing must have started by the release; the wait lets the page answer land.
        assertTrue(lv.isRefreshing());
        idleUntil(() -> !lv.isRefreshing());
    }

    @Test
    public void commentTabPagesByTen() {
        PackDetailActivity pack = open(1);
        pack.findViewById(R.id.btn_evaluate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView lv = pack.findViewById(R.id.lv_comment);
        HeaderViewListAdapter comments = (HeaderViewListAdapter) lv.getRefreshableView().getAdapter();
        idleUntil(() -> comments.getWrappedAdapter().getCount() > 0);
        // The first page holds ten comments, the next pull adds the remaining two, and a third
        // pull adds none and shows a toast.
        assertEquals(10, comments.getWrappedAdapter().getCount());
        pullFromEnd(lv);
        assertEquals(12, comments.getWrappedAdapter().getCount());
        pullFromEnd(lv);
        assertEquals(12, comments.getWrappedAdapter().getCount());
        assertEquals("暂无更多评论了", ShadowToast.getTextOfLatestToast());
    }
}

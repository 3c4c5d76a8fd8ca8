/*
 * Robolectric tests of BookFitmentActivity cover its choice grids, booking from the pack and
 * wallet screens, a failed booking, and the OrderActivity form that signed-out users fill in. Each
 * test reads the order the server stored and checks it against the cells tapped. The helpers share
 * one pattern: cell idles the looper before it reads a grid child. toastAfter taps a button and
 * waits for a toast, and next starts, as a real activity, the intent the previous screen launched.
 * In these grids a disabled cell marks the current choice, so the tests read selection through
 * isEnabled.
 */
package com.calvelin.nibazhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.BookFitTypeGridAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.util.ShredPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestBase {

    private static View cell(Activity book, int grid, int i) {
        // Idling first applies any pending adapter change, so that the child read reflects the
        // last tap.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) book.findViewById(grid)).getChildAt(i);
    }

    private static void toastAfter(Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        idleUntil(() -> ShadowToast.showedToast(toast));
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Takes the intent that the from-screen started and starts it as a real activity, so the
        // test can keep using it.
        return start(cls, shadowOf(from).getNextStartedActivity());
    }

    /** The booking the server holds for this user, without its time. */
    private static String booked(String uid) {
        // The greedy ".*" removes everything from ", time=" up to the last closing brace. For
        // example "{…, contact_time=3, time=X}" becomes "{…, contact_time=3}", which assumes time
        // is the last field.
        return server.order(uid).toString().replaceAll(", time=.*}", "}");
    }

    @Test
    public void bookFromPackPageThenAgainFromWallet() {
        String uid = signUp(newMobile(), "123456");
        MainActivity main = start(MainActivity.class, null);
        idleUntil(() -> NiBaApp.isLogin);
        PackDetailActivity pack = start(PackDetailActivity.class, new Intent().putExtra("pack_id", 2));
        // Waits until the pack price has loaded before the book button is tapped.
        idleUntil(() -> ((TextView) pack.findViewById(R.id.tv_pack_price)).getText().length() > 0);
        pack.findViewById(R.id.btn_book_pack).performClick();
        BookFitmentActivity book = next(pack, BookFitmentActivity.class);
        // Coming from pack 2, style cell 1 is already chosen, which matches style_id=2 in the
        // stored order.
        assertFalse(cell(book, R.id.gv_book_style, 1).isEnabled());
        cell(book, R.id.gv_book_area, 3).performClick();
        cell(book, R.id.gv_server_time, 2).performClick();
        toastAfter(book, R.id.btn_book_fit, "下单成功~");
        assertEquals("{style_id=2, house_type=41, pack_type=2, contact_time=3}", booked(uid));
        // A successful booking closes both the booking and pack screens and checks the schedule
        // tab on MainActivity.
        assertTrue(book.isFinishing() && pack.isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_schedule)).isChecked());

        NibiWalletActivity wallet = start(NibiWalletActivity.class, null);
        wallet.findViewById(R.id.tv_get_nibi).performClick();
        BookFitmentActivity again = next(wallet, BookFitmentActivity.class);
        // The user already has an order, so the second booking is refused with a toast, and both
        // the booking and wallet screens close.
        toastAfter(again, R.id.btn_book_fit, "您已预约，为您跳转到进度页面");
        assertTrue(again.isFinishing() && wallet.isFinishing());
    }

    @Test
    public void gridsKeepOneChoiceAndPackTypeSwitchesPrice() {
        BookFitmentActivity book = start(BookFitmentActivity.class, null);
        // On a fresh screen, style cell 0 and area cell 1 start out as the choices.
        assertFalse(cell(book, R.id.gv_book_style, 0).isEnabled());
        assertFalse(cell(book, R.id.gv_book_area, 1).isEnabled());
        // Area cell 2 is tapped twice. After each tap, of the six cells only cell 2 is disabled,
        // so a repeated tap keeps the choice.
        for (int tap : new int[]{2, 2}) {
            cell(book, R.id.gv_book_area, tap).performClick();
            for (int i = 0; i < 6; i++) {
                assertEquals(i != 2, cell(book, R.id.gv_book_area, i).isEnabled());
            }
        }
        assertFalse(cell(book, R.id.gv_book_fit, 0).isEnabled());
        TextView price = book.findViewById(R.id.tv_book_price);
        View lastLine = ((LinearLayout) book.findViewById(R.id.ll_server)).getChildAt(3);
        // One tap on fit cell 1 sets the price to 888 and hides the fourth line of ll_server. A
        // second tap on the same cell gives 1588 and shows the line again.
        cell(book, R.id.gv_book_fit, 1).performClick();
        assertEquals("888", price.getText().toString());
        assertEquals(View.INVISIBLE, lastLine.getVisibility());
        cell(book, R.id.gv_book_fit, 1).performClick();
        assertEquals("1588", price.getText().toString());
        assertEquals(View.VISIBLE, lastLine.getVisibility());

        // a recycled row takes the state and the lock of the position it is bound to
        GridView fits = book.findViewById(R.id.gv_book_fit);
        BookFitTypeGridAdapter adapter = (BookFitTypeGridAdapter) fits.getAdapter();
        // Passing null builds a detached row for position 1, so its checkbox click goes only
        // through the adapter's own handler.
        View row = adapter.getView(1, null, fits);
        row.findViewById(R.id.ch_book_type).performClick();
        row = adapter.getView(0, row, fits);
        assertFalse(row.findViewById(R.id.ch_book_type).isEnabled());
        assertEquals("888", price.getText().toString());
        // The adapter keeps a per-position state list, so the click at position 1 is held there
        // and in the price, not only on the view.
        assertFalse(adapter.getStateList().get(1));
        assertTrue(adapter.getView(1, row, fits).findViewById(R.id.ch_book_type).isEnabled());
    }

    @Test
    public void failedBookingLetsTheButtonWorkAgain() {
        signUp(newMobile(), "123456");
        // The saved login token is replaced with one the server will reject, so the booking
        // request fails.
        app().getSharedPreferences().edit().putString("token_login", "expired").commit();
        BookFitmentActivity book = start(BookFitmentActivity.class, null);
        NiBaApp.isLogin = true; // as it was before the screen's own token check answered
        toastAfter(book, R.id.btn_book_fit, "预约异常，重启后重试~");
        // After the failure the book button is enabled again and the screen stays open, so the
        // user can retry.
        assertTrue(book.findViewById(R.id.btn_book_fit).isEnabled() && !book.isFinishing());
    }

    private static OrderActivity order(BookFitmentActivity book, String mobile) {
        // With no user signed in, the book button opens OrderActivity, and its phone and name
        // fields are filled in here.
        book.findViewById(R.id.btn_book_fit).performClick();
        OrderActivity order = next(book, OrderActivity.class);
        type(order, R.id.et_order_phone, mobile);
        type(order, R.id.et_order_name, "张三");
        return order;
    }

    /** Also checks that the push client id, taken at the main screen's start, reaches the server. */
    @Test
    public void signedOutBookingSignsUpThenBooks() {
        String mobile = newMobile();
        // PUSH_ID is cleared so that the later check proves the main screen's start set it again.
        NiBaApp.PUSH_ID = null;
        MainActivity main = start(MainActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.book).performClick();
        BookFitmentActivity book = next(main, BookFitmentActivity.class);
        OrderActivity order = order(book, mobile);
        // The code comes from the request-code button's helper and goes into the check field.
        type(order, R.id.et_order_check, code(order, R.id.btn_order_check_code));
        Button button = order.findViewById(R.id.btn_order_check_code);
        // Right after the request the button counts down and is disabled. Its text and enabled
        // state are joined into one string for a single assertion.
        assertEquals("59秒false", button.getText().toString() + button.isEnabled());
        // Submitting the form with a valid code signs the user up and in, then closes the order
        // form and leaves the booking screen on top.
        toastAfter(order, R.id.btn_order_commit, "请继续下单");
        assertTrue(NiBaApp.isLogin && order.isFinishing());
        cell(book, R.id.gv_book_fit, 1).performClick();
        toastAfter(book, R.id.btn_book_fit, "下单成功~");
        assertEquals("{style_id=1, house_type=31, pack_type=1, contact_time=1}",
                booked(app().getSharedPreferences().getString("user_id", null)));
        assertNotNull(NiBaApp.PUSH_ID);
        assertEquals(NiBaApp.PUSH_ID, server.pushCid(mobile));
    }

    @Test
    public void orderChecksAndExistingAccount() {
        String mobile = newMobile();
        signUp(mobile, "123456");
        // The account stays on the server, but the app is signed out, so the booking goes through
        // the order form.
        ShredPreferencesUtil.logoutUser();
        // The form checks the phone number first, then an empty name, then the verification code,
        // one toast at a time.
        OrderActivity order = order(start(BookFitmentActivity.class, null), "1234");
        toastAfter(order, R.id.btn_order_commit, "手机号码输入有误");
        type(order, R.id.et_order_phone, mobile);
        type(order, R.id.et_order_name, "");
        toastAfter(order, R.id.btn_order_commit, "姓名不能为空");
        type(order, R.id.et_order_name, "张三");
        type(order, R.id.et_order_check, "wrong");
        toastAfter(order, R.id.btn_order_commit, "验证码有误");
        String right = code(order, R.id.btn_order_check_code);
        assertEquals("59秒", text(order, R.id.btn_order_check_code));
        // After the failed checks the user is still signed out and the form is still open.
        assertFalse(NiBaApp.isLogin || order.isFinishing());

        type(order, R.id.et_order_check, right);
        // A valid code for a phone that already has an account leads to the login screen, with
        // auto_login set to 2.
        toastAfter(order, R.id.btn_order_commit, "您已有账号，请登录");
        Intent intent = shadowOf(order).getNextStartedActivity();
        assertEquals(2, intent.getIntExtra("auto_login", 0));
        LoginActivity login = start(LoginActivity.class, intent);
        type(login, R.id.et_account_login, mobile);
        type(login, R.id.et_account_pass, "123456");
        toastAfter(login, R.id.btn_complete, "登录成功");
        // Signing in on that login screen also closes the order form that opened it.
        assertTrue(order.isFinishing());
    }
}

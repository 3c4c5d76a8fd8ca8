/*
 * Tests the user settings screen, the screens it opens for the name, address, phone and password,
 * and logout. settings() signs up a new number, fills the name, phone and address preferences and
 * starts the screen, keeping mobile and uid for later checks. Child screens are started by hand
 * from the intent that settings launched. handBack then delivers each child's result, so settings
 * updates only after that delivery. The server side is checked through info, which asks for the
 * user info with the current token.
 */
package com.calvelin.nibazhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserSettingActivityTest extends AppTestBase {

    /**
     * Set by settings() and read by later checks; both are null until it runs.
     */
    private String mobile, uid;

    private UserSettingActivity settings() {
        mobile = newMobile();
        uid = signUp(mobile, "secret1");
        prefs().edit().putString("name", "王先生").putString("phone", mobile).putString("address", "龙辉花园").commit();
        return start(UserSettingActivity.class, null);
    }

    /** Taps a row and starts the screen it opens for a result. */
    private static <T extends Activity> T row(UserSettingActivity s, int id, Class<T> cls) {
        s.findViewById(id).performClick();
        // Fails unless the tap started cls for a result; that same intent then starts it.
        Intent opened = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), opened.getComponent().getClassName());
        return start(cls, opened);
    }

    /** Waits for the screen to close and hands its result back to the settings. */
    private static void handBack(UserSettingActivity s, Activity done) {
        idleUntil(done::isFinishing);
        // Delivers the child's result code and data as if it had returned, with its own intent as
        // the request.
        shadowOf(s).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static String toastAfter(Activity a, int button) {
        // Reset first, so a toast identical to an earlier one still counts.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String info(String key) {
        // Reads one field of the user info the server holds, so the checks see what was stored
        // there, not the local copy.
        return post(NiBaConstant.MINE_INFO, "user_id", uid, "token_login", prefs().getString("token_login", ""))
                .getAsJsonObject("data").get(key).getAsString();
    }

    @Test
    public void showsAndSavesNameAndAddress() {
        UserSettingActivity s = settings();
        MainActivity main = start(MainActivity.class, null);
        // The main screen's mine tab is opened so its shown name can be checked after the change.
        click(main, R.id.rb_mine);
        assertEquals("王先生", text(s, R.id.tv_set_name));
        assertEquals(mobile, text(s, R.id.tv_set_phone));
        assertEquals("龙辉花园", text(s, R.id.tv_set_address));

        UpdateName_AdActivity name = row(s, R.id.ll_set_name, UpdateName_AdActivity.class);
        // update_type 0 edits the name, and 1 edits the address.
        assertEquals(0, name.getIntent().getIntExtra("update_type", -1));
        // Confirming with nothing typed gives the please-confirm toast.
        assertEquals("请确认输入~", toastAfter(name, R.id.tv_title_sure));
        type(name, R.id.et_type, "赵女士");
        click(name, R.id.tv_title_sure);
        handBack(s, name);
        assertEquals("赵女士", text(s, R.id.tv_set_name));
        assertEquals("赵女士", prefs().getString("name", null));
        assertEquals("赵女士", info("real_name"));
        // The main screen picks up the new name asynchronously, so the test waits for it.
        idleUntil(() -> "赵女士".equals(text(main, R.id.tv_mine_user_name)));

        click(s, R.id.ll_set_address);
        IntentForResult address = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(1, address.intent.getIntExtra("update_type", -1));
        // The address result is delivered directly with result_up, without running the edit
        // screen.
        shadowOf(s).receiveResult(address.intent, Activity.RESULT_OK, new Intent().putExtra("result_up", "西丽"));
        assertEquals("西丽", text(s, R.id.tv_set_address));
        assertEquals("西丽", prefs().getString("address", null));
    }

    @Test
    public void nameChangeTheServerRefusesOrMissesIsNotHandedBack() {
        settings();
        // With an expired token the server refuses, and the test waits for the log of that answer.
        prefs().edit().putString("token_login", "expired").commit();
        UpdateName_AdActivity name = start(UpdateName_AdActivity.class, new Intent().putExtra("update_type", 0));
        type(name, R.id.et_type, "赵女士");
        click(name, R.id.tv_title_sure);
        idleUntil(() -> !ShadowLog.getLogsForTag("修改").isEmpty());
        // With the server down, the same tap gives the server-error toast.
        serverDown(() -> assertEquals("服务器异常，稍后重试~", toastAfter(name, R.id.tv_title_sure)));
        name.onBackPressed();
        // Neither answer set an OK result, so going back hands back RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(name).getResultCode());
    }

    @Test
    public void signedOutCodesGoToTheTypedNumber() {
        // No one is signed in here, so both screens take the number that is typed, and code must
        // yield a code for it.
        UpdatePwdActivity pwd = start(UpdatePwdActivity.class, null);
        type(pwd, R.id.et_up_phone, newMobile());
        assertNotNull(code(pwd, R.id.btn_up_check_code));
        PhoneChangeActivity phone = start(PhoneChangeActivity.class, null);
        type(phone, R.id.et_old_phone, newMobile());
        assertNotNull(code(phone, R.id.btn_old_check_code));
    }

    @Test
    public void phoneChangesInTwoSteps() {
        UserSettingActivity s = settings();
        PhoneChangeActivity p = row(s, R.id.ll_set_phone, PhoneChangeActivity.class);
        String code = code(p, R.id.btn_old_check_code);
        // A code with an extra leading character is refused.
        type(p, R.id.et_old_ph_code, "x" + code);
        assertEquals("验证码有误", toastAfter(p, R.id.btn_ph_change));
        type(p, R.id.et_old_ph_code, code);
        assertEquals("验证成功~", toastAfter(p, R.id.btn_ph_change));
        // Passing the first step shows the second.
        assertEquals(View.VISIBLE, p.findViewById(R.id.ll_second_step).getVisibility());

        String newMobile = newMobile();
        type(p, R.id.et_new_phone, newMobile);
        type(p, R.id.et_new_ph_code, code(p, R.id.btn_new_check_code));
        click(p, R.id.btn_ph_change);
        handBack(s, p);
        assertEquals(newMobile, text(s, R.id.tv_set_phone));
        // The new number is saved as user_name and shown in settings, and the server's mobile
        // field matches it.
        assertEquals(newMobile, prefs().getString("user_name", null));
        assertEquals(newMobile, info("mobile"));
    }

    @Test
    public void changedPasswordSignsIn() {
        UserSettingActivity s = settings();
        click(s, R.id.ll_set_pwd);
        // The password screen is started from the plain intent, not for a result.
        UpdatePwdActivity u = start(UpdatePwdActivity.class, shadowOf(s).getNextStartedActivity());
        String code = code(u, R.id.btn_up_check_code);
        type(u, R.id.et_up_new_pwd, "newpass1");
        type(u, R.id.et_up_check, code);
        click(u, R.id.btn_up_complete);
        idleUntil(u::isFinishing);
        // The change signs the user out and removes the token; the next screen started is login
        // with re_login set to 1.
        assertFalse(NiBaApp.isLogin);
        assertNull(prefs().getString("token_login", null));
        Intent relogin = shadowOf(u).getNextStartedActivity();
        assertEquals(1, relogin.getIntExtra("re_login", 0));

        NiBaApp.IMEI = "test-device";
        LoginActivity login = start(LoginActivity.class, relogin);
        // The login screen fills in the signed-up number, so only the new password is typed.
        assertEquals(mobile, text(login, R.id.et_account_login));
        type(login, R.id.et_account_pass, "newpass1");
        click(login, R.id.btn_complete);
        idleUntil(login::isFinishing);
        assertTrue(NiBaApp.isLogin);
    }

    @Test
    public void logoutClearsEverything() {
        UserSettingActivity s = settings();
        String token = prefs().getString("token_login", null);
        MainActivity main = start(MainActivity.class, null);
        // Both tabs are opened so the message and system badges show before logout.
        click(main, R.id.rb_book);
        click(main, R.id.rb_mine);
        shadowOf(getMainLooper()).idle();
        View badge = main.findViewById(R.id.tv_msg_num), sys = main.findViewById(R.id.tv_sys_num);
        idleUntil(() -> badge.getVisibility() == View.VISIBLE && sys.getVisibility() == View.VISIBLE);

        click(s, R.id.btn_logout);
        // Logout finishes settings at once; the looper is idled before its effects are checked.
        assertTrue(s.isFinishing());
        shadowOf(getMainLooper()).idle();
        assertFalse(NiBaApp.isLogin);
        for (String key : new String[]{"token_login", "user_id", "pwd", "name", "phone", "address"}) {
            // The key is the assertion message, so a failure names the key that is still set.
            assertNull(key, prefs().getString(key, null));
        }
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(View.INVISIBLE, sys.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_mine_login).getVisibility());
        // The old token is polled until the server refuses it with flag 0.
        idleUntil(() -> post(NiBaConstant.CHECK_TOKEN, "token_login", token).get("flag").getAsInt() == 0);
    }
}

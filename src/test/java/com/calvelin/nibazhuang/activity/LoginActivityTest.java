/*
 * Robolectric tests of LoginActivity cover sign-in, checks on the login form, the dialog that
 * binds a new device, registration and password reset, against the test server. account() creates
 * a server account and then wipes local preferences, so each test starts signed out. alert() reads
 * the activity's private alertPw popup and closes it. submit() taps the main button and waits
 * until the screen either finishes or shows that alert, so a null result means success.
 */
package com.calvelin.nibazhuang.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.util.MD5Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * The value the app is expected to save and send as the password for "secret1".
     */
    private static final String PWD = MD5Utils.encode("secret1pwdsalt.example");

    /** An account on the server (password secret1, device "test-device"); nothing saved in the app. */
    private static String account() {
        String mobile = newMobile();
        signUp(mobile, "secret1");
        // Clearing preferences and the login flag leaves the account on the server while the app
        // starts signed out.
        prefs().edit().clear().commit();
        NiBaApp.isLogin = false;
        return mobile;
    }

    /** The alert popup's text, null when it is not showing; a tap closes it. */
    private static String alert(LoginActivity login) {
        // alertPw is a private field, read by reflection through the base class helper.
        PopupWindow pw = field(login, "alertPw");
        if (!pw.isShowing()) {
            return null;
        }
        // The tap closes the popup, and its text can still be read afterwards.
        pw.getContentView().performClick();
        return ((TextView) pw.getContentView().findViewById(R.id.tv_pw_alert_info)).getText().toString();
    }

    private static String submit(LoginActivity login) {
        click(login, R.id.btn_complete);
        // Waiting for either outcome lets one helper serve both failing checks and a successful
        // submit.
        idleUntil(() -> login.isFinishing() || ((PopupWindow) field(login, "alertPw")).isShowing());
        return alert(login);
    }

    /**
     * Unlike submit, this helper does not wait, so each caller waits for its own outcome:
     * finishing, a dialog or a toast.
     */
    private static LoginActivity logIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_account_login, mobile);
        type(login, R.id.et_account_pass, password);
        click(login, R.id.btn_complete);
        return login;
    }

    @Test
    public void signInSavesRefreshesMineAndCloses() {
        String mobile = account();
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_mine);
        // The device matches the one the account was signed up with, so no bind dialog appears.
        NiBaApp.IMEI = "test-device";
        // The error flag is set first to prove that a successful sign-in clears it.
        prefs().edit().putBoolean("is_error_login", true).commit();
        LoginActivity login = logIn(mobile, "secret1");
        idleUntil(login::isFinishing);
        assertTrue(NiBaApp.isLogin);
        assertFalse(prefs().getBoolean("is_error_login", true));
        assertEquals(mobile, prefs().getString("user_name", null));
        assertEquals(PWD, prefs().getString("pwd", null));
        // the mine tab reloads, and MainActivity counts the messages (the welcome one)
        TextView phone = main.findViewById(R.id.tv_mine_user_phone), badge = main.findViewById(R.id.tv_msg_num);
        // Waits until the mine tab shows the phone number and the message badge is visible, with
        // the count at 1.
        idleUntil(() -> mobile.equals(phone.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_mine_login).getVisibility());
    }

    @Test
    public void loginFormChecksAndWrongPassword() {
        String mobile = account();
        LoginActivity login = start(LoginActivity.class, null);
        // A ten-digit number fails the phone check before the password is looked at.
        type(login, R.id.et_account_login, "1380013800");
        assertEquals("手机号码输入有误", submit(login));
        type(login, R.id.et_account_login, mobile);
        assertEquals("密码不能为空", submit(login));
        type(login, R.id.et_account_pass, "secret2");
        assertEquals("密码错误", submit(login));
        // A wrong password leaves no login token saved and the app signed out.
        assertNull(prefs().getString("token_login", null));
        assertFalse(NiBaApp.isLogin);

        // an earlier sign-in failed on the way: its token clear can't reach the server, and the button works again
        prefs().edit().putBoolean("is_error_login", true).commit();
        // Runs the tap while the server is unreachable, expecting the network toast.
        serverDown(() -> {
            click(login, R.id.btn_complete);
            idleUntil(() -> ShadowToast.showedToast("请检查网络后重试~"));
        });
        assertTrue(login.findViewById(R.id.btn_complete).isEnabled());
    }

    @Test
    public void newDeviceAsksToBindEitherWay() {
        String mobile = account();
        // A device id that differs from the bound one makes the server ask for binding.
        NiBaApp.IMEI = "new-device";
        // The first round answers with the positive button, which shows "取消绑定". The second answers
        // with the negative button, which shows "更改绑定成功".
        int[] answers = {BUTTON_POSITIVE, BUTTON_NEGATIVE};
        String[] toasts = {"取消绑定", "更改绑定成功"};
        for (int i = 0; i < 2; i++) {
            // Resetting the dialog record makes getLatestAlertDialog return only this round's
            // dialog.
            ShadowAlertDialog.reset();
            LoginActivity login = logIn(mobile, "secret1");
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否绑定此手机为新设备", shadowOf(dialog).getMessage().toString());
            dialog.getButton(answers[i]).performClick();
            shadowOf(getMainLooper()).idle();
            // The login screen finishes whichever answer is given.
            assertTrue(login.isFinishing());
            String toast = toasts[i];
            idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            // "否" keeps the old device, "是" binds this one
            assertEquals(1 - i, post(NiBaConstant.USER_LOGIN, "user_name", mobile, "passwd", PWD,
                    "phone_code", "new-device").get("bind").getAsInt());
        }
    }

    @Test
    public void registerChecksEachFieldThenSignsIn() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.tv_new_register);
        // An eleven-digit number starting with 2 is rejected before any code is requested.
        type(login, R.id.et_phone_register, "23800138000");
        click(login, R.id.btn_request_check_code);
        assertEquals("手机号码输入有误", alert(login));

        String mobile = newMobile();
        type(login, R.id.et_phone_register, mobile);
        String code = code(login, R.id.btn_request_check_code);
        Button button = login.findViewById(R.id.btn_request_check_code);
        assertEquals("59秒", button.getText().toString());
        assertFalse(button.isEnabled());
        // After 60 seconds of main-looper time the countdown has ended, and the button shows its
        // label and works again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());

        // A five-character password fails the 6 to 12 length check. The checks run in order:
        // password, agreement box, then code.
        type(login, R.id.et_pass_register, "12345");
        type(login, R.id.et_check, code);
        assertEquals("密码不能为空，密码长度需为6~12位", submit(login));
        type(login, R.id.et_pass_register, "secret1");
        assertEquals("请查看用户协议后，打勾提交注册", submit(login));
        click(login, R.id.ch_agreement);
        type(login, R.id.et_check, "x" + code);
        assertEquals("验证码有误,请重试一下吧~", submit(login));
        type(login, R.id.et_check, code);
        // No alert means the registration went through, and the screen closes with the user signed
        // in.
        assertNull(submit(login));
        assertTrue(login.isFinishing());
        assertEquals("注册成功,成功登录", ShadowToast.getTextOfLatestToast());
        assertTrue(NiBaApp.isLogin);
        assertEquals(mobile, prefs().getString("user_name", null));
        assertEquals(PWD, prefs().getString("pwd", null));
    }

    @Test
    public void forgotPasswordResetsThenNewOneSignsIn() {
        String mobile = account();
        NiBaApp.IMEI = "test-device";
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.tv_to_agreement);
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(login, R.id.et_account_login, mobile);
        // The forget link copies the phone number typed for login into the register phone field.
        click(login, R.id.tv_forget);
        assertEquals(mobile, text(login, R.id.et_phone_register));
        String code = code(login, R.id.btn_request_check_code);
        type(login, R.id.et_pass_register, "newpass1");
        type(login, R.id.et_check, "x" + code);
        // The reset flow uses a shorter wrong-code message than registration does.
        assertEquals("验证码有误", submit(login));
        type(login, R.id.et_check, code);
        click(login, R.id.btn_complete);
        idleUntil(() -> "改密成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset brings back the login form, where the new password then signs the
        // user in.
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_editor_login).getVisibility());

        type(login, R.id.et_account_login, mobile);
        type(login, R.id.et_account_pass, "newpass1");
        click(login, R.id.btn_complete);
        idleUntil(login::isFinishing);
        assertTrue(NiBaApp.isLogin);
    }
}

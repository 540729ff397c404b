/*
 * Login-area UI tests against the local backend. They cover the SMS-code and password login,
 * registration, password reset and mobile binding flows, the server-switch dialog, and
 * mobile-number formatting. Each flow types into real screens, waits for the backend to record the
 * SMS code it issued, then reads that code back to finish. Success is checked through saved
 * preferences and the next started screen. The type and backspace helpers edit at the cursor, so
 * the screen's live formatting can be traced key by key.
 */
package cn.zendavia.fanxian;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.RebateServer;
import cn.zendavia.fanxian.activity.CaptchaLogin;
import cn.zendavia.fanxian.activity.LoginActivity;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.activity.MobileBindActivity;
import cn.zendavia.fanxian.activity.PswdEditActivity;
import cn.zendavia.fanxian.activity.RegistActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.storages.PreferencesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void smsCodeLoginSavesUserAndOpensMain() {
        CaptchaLogin login = start(CaptchaLogin.class);
        String mobile = newMobile();
        EditText et_mobile = login.findViewById(R.id.et_mobile);
        et_mobile.setText(mobile);
        // An 11-digit number is shown as 3-4-4 groups, for example "13904321001" becomes
        // "139-0432-1001".
        assertEquals(mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7), et_mobile.getText().toString());
        click(login, R.id.btn_verify);
        // The code request is asynchronous, so the test waits until the backend has issued a code
        // for this number.
        waitFor(() -> RebateServer.smsCode("login", mobile) != null);
        ((EditText) login.findViewById(R.id.et_verify)).setText(RebateServer.smsCode("login", mobile));
        click(login, R.id.btn_login);
        // The islogin flag is set only after the login reply is handled, so it marks when saving
        // is done.
        waitFor(() -> PreferencesStore.getInstance().readBoolean("islogin", false));
        assertEquals(mobile, PreferencesStore.getInstance().readString("mobile", ""));
        assertTrue(PreferencesStore.getInstance().readString("hashpassword", "").length() > 0);
        next(login, MainActivity.class);
    }

    @Test
    public void passwordLoginOnBothLoginScreensOpensMain() {
        CaptchaLogin login = start(CaptchaLogin.class);
        click(login, R.id.tv_pslogin);
        // Switching to password login shows the password row, the register button and the
        // forgot-password link together.
        assertTrue(visible(login, R.id.rl_pswd) && visible(login, R.id.btn_regist) && visible(login, R.id.tv_findpswd));
        EditText et_pswd = login.findViewById(R.id.et_pswd);
        click(login, R.id.iv_pswd_eye);
        // The eye toggle switches the input type to the visible value and back again to the masked
        // one.
        assertEquals(145, et_pswd.getInputType()); // 明文
        click(login, R.id.iv_pswd_eye);
        assertEquals(129, et_pswd.getInputType());
        passwordLogin(login, "13800138000", "123456");

        LoginActivity other = start(LoginActivity.class);
        text(other, R.id.et_usr, "13800138000");
        text(other, R.id.et_pswd, "123456");
        click(other, R.id.btn_login);
        // The login screen finishes once login succeeds; only then is the next screen's Intent
        // available.
        waitFor(other::isFinishing);
        next(other, MainActivity.class);
    }

    @Test
    public void signUpFromLoginScreenSignsInAndOpensMain() {
        CaptchaLogin login = start(CaptchaLogin.class);
        click(login, R.id.tv_pslogin);
        click(login, R.id.btn_regist);
        RegistActivity regist = next(login, RegistActivity.class);
        String mobile = newMobile();
        text(regist, R.id.et_mobile, mobile);
        click(regist, R.id.btn_verify);
        waitFor(() -> RebateServer.smsCode("register", mobile) != null);
        text(regist, R.id.et_verify, RebateServer.smsCode("register", mobile));
        text(regist, R.id.et_pswd, "abc123");
        click(regist, R.id.btn_regist);
        waitFor(regist::isFinishing);
        next(regist, MainActivity.class);
        assertTrue(PreferencesStore.getInstance().readBoolean("islogin", false));
        assertEquals(mobile, PreferencesStore.getInstance().readString("mobile", ""));
    }

    @Test
    public void passwordResetChecksCodeThenNewPasswordLogsIn() {
        String mobile = signIn();
        // Registers a number on the backend, then clears it locally so the reset starts from a
        // logged-out state.
        new UserBusiness().clearLocalInfo();
        CaptchaLogin login = start(CaptchaLogin.class);
        click(login, R.id.tv_pslogin);
        click(login, R.id.tv_findpswd);
        PswdEditActivity edit = next(login, PswdEditActivity.class);
        EditText number = edit.findViewById(R.id.et_mobile);
        number.setText("138-12");
        // After the trailing dash is stripped, the cursor sits at the end of "138-12", at index 6.
        number.append("-"); // 末尾多打的 '-' 被去掉
        assertEquals("138-12", number.getText().toString());
        assertEquals(6, number.getSelectionStart());
        text(edit, R.id.et_mobile, mobile);
        click(edit, R.id.btn_verify);
        waitFor(() -> RebateServer.smsCode("resetpassword", mobile) != null);
        text(edit, R.id.et_verify, RebateServer.smsCode("resetpassword", mobile));
        click(edit, R.id.btn_define);
        // The first btn_define press only checks the code. The new-password fields appear after
        // the backend accepts it.
        waitFor(() -> visible(edit, R.id.et_pswd1) && visible(edit, R.id.et_pswd2));
        text(edit, R.id.et_pswd1, "new123");
        text(edit, R.id.et_pswd2, "new124");
        click(edit, R.id.btn_define);
        // A mismatch is caught locally, so the toast is there right after the click, with no
        // waiting.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        text(edit, R.id.et_pswd2, "new123");
        click(edit, R.id.btn_define);
        waitToast("修改成功");
        assertTrue(edit.isFinishing());
        login = start(CaptchaLogin.class);
        click(login, R.id.tv_pslogin);
        passwordLogin(login, mobile, "new123");
    }

    @Test
    public void serverSwitchSavesAndLabelsChoice() {
        CaptchaLogin login = start(CaptchaLogin.class);
        TextView tag = login.findViewById(R.id.btn_changeServer);
        click(login, R.id.btn_changeServer);
        // A plain click on the label does nothing until a long press has shown the current server.
        assertNull(ShadowDialog.getLatestDialog()); // 未长按不弹出
        tag.performLongClick();
        assertEquals(server, tag.getText().toString());
        try {
            Dialog dialog = openServerDialog(login);
            ((EditText) dialog.findViewById(R.id.et_server)).setText("127.0.0.256");
            dialog.findViewById(R.id.btn_server).performClick();
            assertEquals("请输入正确的ip", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            ((EditText) dialog.findViewById(R.id.et_server)).setText("127.0.0.1");
            dialog.findViewById(R.id.btn_server).performClick();
            idle();
            assertEquals("http://127.0.0.1", PreferencesStore.getInstance().readString("service", ""));
            assertEquals("http://127.0.0.1", tag.getText().toString());
            pickServer(login, R.id.btn_server_dev);
            assertEquals(Urls.SERVERS_DEV, PreferencesStore.getInstance().readString("service", ""));
            assertEquals("Dev", tag.getText().toString());
            pickServer(login, R.id.btn_server_hotfix);
            assertEquals(Urls.SERVERS_HF, PreferencesStore.getInstance().readString("service", ""));
            assertEquals("HotFix", tag.getText().toString());
            pickServer(login, R.id.btn_server_fanxian);
            assertEquals(Urls.SERVERS_FX, PreferencesStore.getInstance().readString("service", ""));
            assertTrue(Urls.SERVERS_FX.startsWith("https://"));
            assertEquals(Urls.SERVERS_FX, tag.getText().toString());
        } finally {
            // Runs in finally, so the app is pointed back even when an assertion above fails.
            Urls.setCurrentServer(server); // 其他测试仍用替身后端
        }
    }

    @Test
    public void mobileBindSavesNewMobileAndOpensMain() {
        // A logged-in user is needed, because the bind screen is reached with the saved local
        // user.
        signIn();
        MobileBindActivity bind = openMobileBind();
        String mobile = newMobile();
        text(bind, R.id.et_mobile, mobile);
        click(bind, R.id.btn_verify);
        waitFor(() -> RebateServer.smsCode("bind", mobile) != null);
        text(bind, R.id.et_verify, RebateServer.smsCode("bind", mobile));
        click(bind, R.id.btn_define);
        waitFor(bind::isFinishing);
        next(bind, MainActivity.class);
        assertEquals(mobile, PreferencesStore.getInstance().readString("mobile", ""));
    }

    @Test
    public void wechatLoginWithoutWechatSaysNotInstalled() {
        CaptchaLogin login = start(CaptchaLogin.class);
        click(login, R.id.btn_wxlogin);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileIsFormattedAsTypedAndDeleted() {
        CaptchaLogin login = start(CaptchaLogin.class);
        EditText et = login.findViewById(R.id.et_mobile);
        type(et, "1380");
        assertEquals("138-0", et.getText().toString());
        assertEquals(5, et.getSelectionStart());
        // After "1380", the keys complete 13800138000, and a dash goes in after the 3rd and 7th
        // digits.
        type(et, "0138000");
        assertEquals("138-0013-8000", et.getText().toString());
        assertEquals(13, et.getSelectionStart());
        // 中间删一位，其后的数字前移，光标留在原处
        et.setSelection(5);
        // Deletes the '0' at index 4. The digits become 1380138000 and are regrouped, and the
        // cursor stays at 4.
        backspace(et);
        assertEquals("138-0138-000", et.getText().toString());
        assertEquals(4, et.getSelectionStart());
        // 删分隔符时只把光标移到它前面
        backspace(et);
        assertEquals("138-0138-000", et.getText().toString());
        assertEquals(3, et.getSelectionStart());
        // Deletes the '8' at index 2, leaving digits 130138000, which regroup as "130-1380-00"
        // with the cursor at 2.
        backspace(et);
        assertEquals("130-1380-00", et.getText().toString());
        assertEquals(2, et.getSelectionStart());
    }

    @Test
    public void loginRefusesBadInputAndShowsServerMessage() {
        CaptchaLogin login = start(CaptchaLogin.class);
        // A ten-digit number is refused locally, before any code request goes out.
        text(login, R.id.et_mobile, "1380013800");
        click(login, R.id.btn_verify);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        text(login, R.id.et_mobile, mobile);
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // A wrong code reaches the backend. Its error message is shown as a toast, and the screen
        // stays open.
        text(login, R.id.et_verify, "000000");
        click(login, R.id.btn_login);
        waitToast("验证码错误");
        assertFalse(login.isFinishing());
        click(login, R.id.tv_pslogin);
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        LoginActivity other = start(LoginActivity.class);
        text(other, R.id.et_usr, mobile);
        click(other, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mobileBindSecondCountdownStartsAtSixty() {
        signIn();
        MobileBindActivity bind = openMobileBind();
        TextView btn = bind.findViewById(R.id.btn_verify);
        click(bind, R.id.btn_verify);
        assertEquals("重新获取(60)", btn.getText().toString());
        // Advances looper time past the full 60-second countdown, so the button label resets.
        idleFor(61000);
        assertEquals("获取验证码", btn.getText().toString());
        // A second request starts the countdown again from 60, not from where the first one
        // stopped.
        click(bind, R.id.btn_verify);
        assertEquals("重新获取(60)", btn.getText().toString());
    }

    private static MobileBindActivity openMobileBind() {
        MainActivity main = start(MainActivity.class);
        // Opens the bind screen the way the app does, passing the locally saved user.
        ActivityJumpControl.getInstance(main).gotoMobileBind(new UserBusiness().getLocalInfo());
        return next(main, MobileBindActivity.class);
    }

    private static void passwordLogin(CaptchaLogin login, String mobile, String password) {
        text(login, R.id.et_mobile, mobile);
        text(login, R.id.et_pswd, password);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    private static Dialog openServerDialog(CaptchaLogin login) {
        click(login, R.id.btn_changeServer);
        // Only valid after a long press on the label has enabled the dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void pickServer(CaptchaLogin login, int id) {
        // Each pick reopens the dialog, because choosing a server closes it.
        openServerDialog(login).findViewById(id).performClick();
        idle();
    }

    private static void text(Activity activity, int id, String s) {
        ((EditText) activity.findViewById(id)).setText(s);
    }

    // 逐键输入与退格，与输入法一样在光标处修改
    private static void type(EditText et, String keys) {
        for (char c : keys.toCharArray()) {
            // Replaces the current selection one character at a time, as a keyboard would. The
            // formatter runs after each key and may move the cursor.
            et.getText().replace(et.getSelectionStart(), et.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static void backspace(EditText et) {
        int i = et.getSelectionStart();
        // Deletes the character before the cursor. The cursor must be past index 0, or the range
        // starts at -1 and throws.
        et.getText().delete(i - 1, i);
    }
}

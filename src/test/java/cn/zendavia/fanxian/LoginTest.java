package cn.zendavia.fanxian;

import android.widget.EditText;

import org.junit.Test;

import backend.RebateServer;
import cn.zendavia.fanxian.activity.CaptchaLogin;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.storages.PreferencesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    @Test
    public void smsCodeLoginSavesUserAndOpensMain() {
        CaptchaLogin login = start(CaptchaLogin.class);
        String mobile = newMobile();
        EditText et_mobile = login.findViewById(R.id.et_mobile);
        et_mobile.setText(mobile);
        assertEquals(mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7), et_mobile.getText().toString());
        click(login, R.id.btn_verify);
        waitFor(() -> RebateServer.smsCode("login", mobile) != null);
        ((EditText) login.findViewById(R.id.et_verify)).setText(RebateServer.smsCode("login", mobile));
        click(login, R.id.btn_login);
        waitFor(() -> PreferencesStore.getInstance().readBoolean("islogin", false));
        assertEquals(mobile, PreferencesStore.getInstance().readString("mobile", ""));
        assertTrue(PreferencesStore.getInstance().readString("hashpassword", "").length() > 0);
        next(login, MainActivity.class);
    }
}

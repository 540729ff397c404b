/*
 * Robolectric tests of the launch path: the splash screen's timed hand-off, the three-page welcome
 * pager, the links on the login screen and the splash dialog MainActivity shows. Where each screen
 * leads depends on whether it is a first run and on the islogin flag in PreferencesStore. Tests
 * set that flag directly before starting a screen again.
 */
package cn.zendavia.fanxian;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.zendavia.fanxian.activity.AgreementActivity;
import cn.zendavia.fanxian.activity.CaptchaLogin;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.activity.SplashActivity;
import cn.zendavia.fanxian.activity.WelcomActivity;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.SplashDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    // 闪屏 2.5 秒后：首次到欢迎页，之后到登录，已登录到主界面
    @Test
    public void splashLeadsToWelcomeThenLoginThenMain() {
        assertNotNull(MyApplication.wxApi);
        SplashActivity splash = start(SplashActivity.class);
        // Idling 2.4 s and then 0.1 s brackets the delay: nothing has started before 2.5 s, and
        // the welcome screen has started after.
        idleFor(2400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idleFor(100);
        next(splash, WelcomActivity.class);

        // A second start in the same test goes to login, so the first run must have left a record
        // that welcome was seen.
        splash = start(SplashActivity.class);
        idleFor(2500);
        next(splash, CaptchaLogin.class);

        PreferencesStore.getInstance().save("islogin", true);
        splash = start(SplashActivity.class);
        idleFor(2500);
        next(splash, MainActivity.class);
    }

    @Test
    public void welcomeHasThreePagesAndEntersByTheSignInFlag() {
        WelcomActivity welcom = start(WelcomActivity.class);
        ViewPager pager = welcom.findViewById(R.id.viewpager_welcom);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(visible(welcom, R.id.btn_skip));
        pager.setCurrentItem(2);
        // On the last page, index 2, btn_enter shows and btn_skip hides.
        assertTrue(visible(welcom, R.id.btn_enter));
        assertFalse(visible(welcom, R.id.btn_skip));
        click(welcom, R.id.btn_enter);
        next(welcom, CaptchaLogin.class);

        // Without islogin, enter leads to login; with it set, skip leads to the main screen.
        PreferencesStore.getInstance().save("islogin", true);
        welcom = start(WelcomActivity.class);
        click(welcom, R.id.btn_skip);
        next(welcom, MainActivity.class);
    }

    @Test
    public void agreementAndTryItFromLogin() {
        CaptchaLogin login = start(CaptchaLogin.class);
        click(login, R.id.tv_agreement);
        AgreementActivity agreement = next(login, AgreementActivity.class);
        WebView webView = agreement.findViewById(R.id.wv_redbags);
        assertEquals(Urls.AGREEMENT, shadowOf(webView).getLastLoadedUrl());

        click(login, R.id.tv_try);
        next(login, MainActivity.class);
        // Trying the app this way leaves islogin false.
        assertFalse(PreferencesStore.getInstance().readBoolean("islogin", false));
    }

    // 带 "start" 启动主界面时显示闪屏对话框，它自己关闭
    @Test
    public void mainShowsTheStartSplashThatClosesItself() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("start", true);
        start(MainActivity.class, intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SplashDialog);
        assertTrue(dialog.isShowing());
        // 2 s is only an upper bound; the test does not fix how much sooner the dialog closes.
        idleFor(2000);
        assertFalse(dialog.isShowing());
    }
}

/*
 * Main-area UI tests against the local backend. They cover the home tabs and guide, the
 * region-filtered shop list, location-based region offers, search history, shop and map pages, the
 * account tab, the red-packet and bill pages, sharing, settings, and forced sign-out. Each test
 * starts screens with real Intents. Web pages are driven by calling the WebView client's hooks
 * directly and checking the URL last loaded. Work that needs a logged-in user or a paid order is
 * set up through signIn and payCash, which call the backend directly. Region ids and labels come
 * from the backend's region list; the tests assert only the values they expect for them.
 */
package cn.zendavia.fanxian;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import cn.zendavia.fanxian.activity.AgreementActivity;
import cn.zendavia.fanxian.activity.CaptchaLogin;
import cn.zendavia.fanxian.activity.CommentActivity;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.activity.MapActivity;
import cn.zendavia.fanxian.activity.MyOrderPageActivity;
import cn.zendavia.fanxian.activity.MyRedbagsPageActivity;
import cn.zendavia.fanxian.activity.PswdEditActivity;
import cn.zendavia.fanxian.activity.SearchShopActivity;
import cn.zendavia.fanxian.activity.SettingActivity;
import cn.zendavia.fanxian.activity.ShareAppActivity;
import cn.zendavia.fanxian.activity.ShopInfoActivity;
import cn.zendavia.fanxian.activity.SplashActivity;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.MyQcodeDialog;
import cn.zendavia.fanxian.myview.ShareToDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.Constants;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestBase {

    @Test
    public void mainScreenSwitchesTabsHidesGuideOnceAndAsksBeforeLeaving() {
        MainActivity main = start(MainActivity.class);
        // 未登录：二维码按钮去能返回的登录
        click(main, R.id.btn_qcode);
        // While logged out, the QR button sends the user to login with canback set, so that login
        // screen can be left.
        assertTrue(next(main, CaptchaLogin.class).getIntent().getBooleanExtra("canback", false));
        assertTrue(visible(main, R.id.rl_guide));
        click(main, R.id.rl_guide);
        // The guide overlay hides on tap, and it stays hidden on every later start of the main
        // screen.
        assertFalse(visible(main, R.id.rl_guide));

        signIn();
        main = start(MainActivity.class);
        assertFalse(visible(main, R.id.rl_guide));
        MainActivity m = main;
        waitFor(() -> visible(m, R.id.iv_redDot)); // 新人红包点亮底部红点
        click(main, R.id.rl_mine_btn);
        assertFalse(visible(main, R.id.iv_redDot));
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Fragment 0 is the shop list and fragment 1 the account tab. Switching tabs hides one and
        // shows the other.
        assertTrue(fragments.get(0).isHidden());
        assertFalse(fragments.get(1).isHidden());
        assertEquals(R.drawable.icon_mine_on, icon(main, R.id.iv_mine));
        assertEquals(R.drawable.icon_shop_off, icon(main, R.id.iv_shop));
        click(main, R.id.rl_shoplist_btn);
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(1).isHidden());
        assertEquals(R.drawable.icon_shop_on, icon(main, R.id.iv_shop));
        // 重建后仍是这两个页面
        ActivityController<MainActivity> rebuilt = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals(2, rebuilt.get().getSupportFragmentManager().getFragments().size());

        click(main, R.id.btn_qcode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyQcodeDialog);
        // The back key only asks for confirmation. The screen finishes only after the positive
        // button is pressed.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认退出?", shadowOf(ask).getMessage().toString());
        assertFalse(main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shopListLoadsRegionPicksAnotherAndOpensShop() {
        // 区域列表回复在离开主界面之后才到
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        call(Urls.AREALIST + "?merchant=0");
        idle();

        MainActivity main = start(MainActivity.class);
        WebView web = main.findViewById(R.id.wv_shoplist);
        // The first load uses region 26. The area label fills in once the region list reply makes
        // the area row clickable.
        assertEquals(Urls.SHOPLIST + "&regionid=26", shadowOf(web).getLastLoadedUrl());
        View area = main.findViewById(R.id.rl_area);
        waitFor(area::isClickable);
        assertEquals("市中心", text(main, R.id.tv_area));

        click(main, R.id.rl_area);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView grid = popup.getContentView().findViewById(R.id.rv_areaList);
        // Measuring and laying out at 480 px makes the RecyclerView create its child views.
        // Without it, getChildAt returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        assertEquals(4, grid.getAdapter().getItemCount());
        // Picking the second item saves region 27 and its name, closes the popup and reloads the
        // list with the new id.
        grid.getChildAt(1).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertEquals(27, PreferencesStore.getInstance().readInt("regionid", 0));
        assertEquals("高新区商圈", PreferencesStore.getInstance().readString("regionname", ""));
        assertEquals(Urls.SHOPLIST + "&regionid=27", shadowOf(web).getLastLoadedUrl());

        click(main, R.id.rl_refresh);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A fresh main screen loads with the saved region, not the default 26.
        WebView again = start(MainActivity.class).findViewById(R.id.wv_shoplist);
        assertEquals(Urls.SHOPLIST + "&regionid=27", shadowOf(again).getLastLoadedUrl());

        String shop = server + "/webview.php?page=shop&id=3";
        // Shop page URLs are intercepted and opened in their own screen, with the URL passed in
        // the "url" extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shop));
        assertEquals(shop, next(main, ShopInfoActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void knownLocationIsSavedAtStartAndNearerRegionOffered() {
        signIn();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.2);
        here.setLatitude(30.19);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesStore.getInstance().save("versioncode", 151228);
        SplashActivity splash = start(SplashActivity.class);
        // The last known position is stored as "longitude,latitude" while the splash screen is
        // starting, before the 2.5-second wait.
        assertEquals("120.2,30.19", PreferencesStore.getInstance().readString("location", ""));
        idleFor(2500);
        MainActivity main = next(splash, MainActivity.class);

        // The region offer comes from a network reply after the main screen opens, so the test
        // waits for the dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您在高新区商圈附近，是否切换？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(27, PreferencesStore.getInstance().readInt("regionid", 0));
        assertEquals(Urls.SHOPLIST + "&regionid=27", shadowOf((WebView) main.findViewById(R.id.wv_shoplist)).getLastLoadedUrl());
    }

    @Test
    public void searchLoadsRegionResultsAndKeepsHistory() throws Exception {
        PreferencesStore.getInstance().save("regionid", 28);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rl_search);
        SearchShopActivity search = next(main, SearchShopActivity.class);
        click(search, R.id.btn_search);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        search(search, "书香");
        // The search URL adds the stored region id and the UTF-8 URL-encoded keyword.
        assertEquals(Urls.SEARCH + "&regionid=28&keyword=" + URLEncoder.encode("书香", "UTF-8"),
                shadowOf((WebView) search.findViewById(R.id.wv_search)).getLastLoadedUrl());
        // The history list is hidden while results are showing.
        assertFalse(visible(search, R.id.ll_history));
        search(search, "文具");
        search(search, "书香");

        // 历史留存，最近的在前
        search = start(SearchShopActivity.class);
        ListView history = search.findViewById(R.id.lv_history);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("书香", history.getAdapter().getItem(0));
        assertEquals("文具", history.getAdapter().getItem(1));
        click(search, R.id.tv_clear_history);
        assertEquals(0, history.getAdapter().getCount());
        // Clearing is persisted, so a new search screen also starts with an empty history.
        assertEquals(0, ((ListView) start(SearchShopActivity.class).findViewById(R.id.lv_history)).getAdapter().getCount());
    }

    @Test
    public void shopPageAnimatesLoadingAndOpensMapAndDialer() {
        String page = server + "/webview.php?page=shop&id=1";
        ShopInfoActivity info = start(ShopInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("url", page));
        WebView web = info.findViewById(R.id.wv_redbags);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The page-start and page-finish hooks show the loading animation and then hide it again.
        client.onPageStarted(web, page, null);
        ImageView loading = info.findViewById(R.id.iv_loading);
        assertTrue(visible(info, R.id.iv_loading));
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
        client.onPageFinished(web, page);
        assertFalse(visible(info, R.id.iv_loading));

        client.shouldOverrideUrlLoading(web, "app://map?location=30.2601,120.1682&title=老街面馆&content=市中心商圈");
        MapActivity map = next(info, MapActivity.class);
        assertTrue(shadowOf((WebView) map.findViewById(R.id.aty_map_webView)).getLastLoadedUrl()
                .startsWith("http://api.map.baidu.com/marker?location=30.2601,120.1682&title=" + Uri.encode("老街面馆")));
        click(map, R.id.aty_map_tv_othermap);
        // With no map app installed, this button shows a toast and closes the map screen.
        assertEquals("您的手机没有地图", ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());

        // tel: links are handed to the system as an ACTION_VIEW Intent that keeps the same data
        // string.
        client.shouldOverrideUrlLoading(web, "tel:0571-88880001");
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0571-88880001", dial.getDataString());
    }

    @Test
    public void mineTabShowsAccountAndEachRowOpensItsScreen() {
        MainActivity main = start(MainActivity.class);
        // 未登录：每一行都去登录
        for (int id : new int[]{R.id.tv_loginOrReg, R.id.rl_red, R.id.rl_order, R.id.rl_setting, R.id.rl_service, R.id.btn_shareApp}) {
            // Each row is checked while logged out, and each one's Intent targets the login
            // screen.
            assertEquals(CaptchaLogin.class.getName(), opened(main, id).getComponent().getClassName());
        }

        String mobile = signIn();
        // A paid order gives the account the cashback and red-packet values asserted below.
        payCash();
        main = start(MainActivity.class);
        TextView service = main.findViewById(R.id.tv_service);
        waitFor(() -> service.getText().length() > 0);
        assertEquals("400-800-8888", service.getText().toString());
        assertEquals("用户" + mobile.substring(7), text(main, R.id.tv_nickname));
        // The cashback amount is split into whole and fractional parts, each shown in its own
        // view.
        assertEquals("1", text(main, R.id.tv_money1)); // 返现 1.25
        assertEquals("25", text(main, R.id.tv_money2));
        assertEquals("3", text(main, R.id.tv_redbag_count));

        assertEquals(MyRedbagsPageActivity.class.getName(), opened(main, R.id.rl_red).getComponent().getClassName());
        assertEquals(MyOrderPageActivity.class.getName(), opened(main, R.id.rl_order).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.rl_setting).getComponent().getClassName());
        assertEquals(ShareAppActivity.class.getName(), opened(main, R.id.btn_shareApp).getComponent().getClassName());
        Intent dial = opened(main, R.id.rl_service);
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:400-800-8888", dial.getDataString());
    }

    @Test
    public void redbagAndBillPagesCarryDeviceInfoAndPaidOrderOpensComment() {
        start(SplashActivity.class);
        // The device-info query string is filled in once the splash screen has started. Both web
        // pages below append it.
        assertTrue(Constants.MOBILE_INFO.startsWith("deviceid="));
        signIn();
        String order = payCash();
        MyRedbagsPageActivity redbags = start(MyRedbagsPageActivity.class);
        assertEquals(Urls.MYREDBAGS + "&" + Constants.MOBILE_INFO,
                shadowOf((WebView) redbags.findViewById(R.id.wv_redbags)).getLastLoadedUrl());

        MyOrderPageActivity bills = start(MyOrderPageActivity.class);
        WebView web = bills.findViewById(R.id.wv_redbags);
        assertEquals(Urls.MYZHANGDAN + "&" + Constants.MOBILE_INFO, shadowOf(web).getLastLoadedUrl());
        // Opening a paid-order link looks up the order in the background, so the test waits for
        // the comment screen's Intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server + "/api/mobile/pay/paid?orderid=" + order);
        waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
        CommentActivity comment = next(bills, CommentActivity.class);
        // The comment screen receives the order as a serialized Paid extra, carrying the same
        // order id.
        assertEquals(order, ((cn.zendavia.fanxian.entity.Paid) comment.getIntent().getSerializableExtra("paid")).getPayorderid());
    }

    @Test
    public void shareLinkOpensShareDialogWhoseButtonsNeedWeChat() {
        // 未登录取分享数据被拒，每次点分享都重新去取
        ShareAppActivity refused = start(ShareAppActivity.class);
        String tip = refused.getString(R.string.request_catch_tip);
        waitToast(tip);
        WebView page = refused.findViewById(R.id.wv_redbags);
        String link = server + "/share/wx/invite";
        for (int i = 0; i < 2; i++) {
            // The count is taken first because the toast text repeats. Matching on text alone
            // would accept the earlier toast.
            int shown = ShadowToast.shownToastCount();
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(tip, ShadowToast.getTextOfLatestToast());
        }

        signIn();
        ShareAppActivity share = start(ShareAppActivity.class);
        WebView web = share.findViewById(R.id.wv_redbags);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Logged in, the share link is intercepted, and the dialog opens once the share data reply
        // arrives.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareToDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.iv_shareto_py).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // Pressing a share button while the chat client is missing shows a toast and closes the
        // dialog.
        assertFalse(first.isShowing());

        // 分享数据已取到，立即弹出
        client.shouldOverrideUrlLoading(web, link);
        // With the share data already held, a new dialog appears at once, with no network wait.
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second instanceof ShareToDialog && second != first && second.isShowing());
        int toasts = ShadowToast.shownToastCount();
        second.findViewById(R.id.iv_shareto_pyq).performClick();
        // Exactly one toast is shown for the second share button.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenPasswordAgreementShowVersionAndLogOut() {
        signIn();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> text(main, R.id.tv_service).length() > 0);
        click(main, R.id.rl_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("V1.3", text(setting, R.id.tv_version));
        assertEquals(PswdEditActivity.class.getName(), opened(setting, R.id.rl_setting_pswd).getComponent().getClassName());
        assertEquals(AgreementActivity.class.getName(), opened(setting, R.id.rl_setting_agreement).getComponent().getClassName());
        click(setting, R.id.btn_logout);
        // Logging out clears the islogin flag, finishes the main screen and opens the login screen
        // from settings.
        assertFalse(PreferencesStore.getInstance().readBoolean("islogin", true));
        assertTrue(main.isFinishing());
        next(setting, CaptchaLogin.class);
    }

    @Test
    public void forbiddenReplyShowsKickOutAndSignsOut() {
        signIn();
        // A stored password hash the backend rejects makes the main screen's first request come
        // back refused.
        PreferencesStore.getInstance().save("hashpassword", "stale");
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog kick = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(kick).getMessage().toString());
        kick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferencesStore.getInstance().readBoolean("islogin", true));
        // The default "x" tells an emptied value apart from a missing one, so this checks that the
        // hash was overwritten with "".
        assertEquals("", PreferencesStore.getInstance().readString("hashpassword", "x"));
        next(main, CaptchaLogin.class);
    }

    private static int icon(Activity activity, int id) {
        // Compares the resource id the ImageView's drawable was created from, not the bitmap
        // itself.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** 点击后返回它发出的 Intent */
    private static Intent opened(Activity activity, int id) {
        click(activity, id);
        // Returns the Intent without launching it, and consumes it from the shadow's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void search(SearchShopActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(keyword);
        click(activity, R.id.btn_search);
    }

    /** 已登录用户在商家1现金付 25.00 元，返回订单号 */
    private static String payCash() {
        // Creates an order for 25.00 at merchant 1, then confirms it as a cash payment with no
        // rebate used. A confirm code of 0 means success.
        String order = reply(Urls.GETORDERINFO, "url", server + "/pay/1?amount=25.00").getData().getOrder().getPayorderid();
        assertEquals(0, reply(Urls.PAYCONFIRM, "paytype", "cash", "orderid", order, "usedrebate", "0").getCode());
        return order;
    }
}

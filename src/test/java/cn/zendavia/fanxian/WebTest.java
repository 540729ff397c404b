/*
 * Robolectric tests of the in-app web pages: how ShopInfoActivity's WebViewClient treats
 * app-server links, other links and /api/mobile/ requests, and what the JsObject bridge registered
 * as ddf on MainActivity's web view does. They also check how StringUtil.getConString reads a URL
 * parameter. onWebThread calls bridge methods from a separate thread and then idles the main
 * looper, and read drains an intercepted response to a string.
 */
package cn.zendavia.fanxian;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.activity.ShopInfoActivity;
import cn.zendavia.fanxian.activity.SplashActivity;
import cn.zendavia.fanxian.biz.JsObject;
import cn.zendavia.fanxian.myview.ShareToDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.Constants;
import cn.zendavia.fanxian.util.StringUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends AppTestBase {

    private ShopInfoActivity shopPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class)
                .putExtra("url", server + "/webview.php?page=shop&id=1");
        return start(ShopInfoActivity.class, intent);
    }

    // 应用服务器的链接带上终端信息与签名头，页面里的 /api/mobile/ 请求带签名发出
    @Test
    public void appServerLinksCarryDeviceInfoAndSignature() throws IOException {
        signIn();
        // Signing in and starting the splash screen come first because MOBILE_INFO is checked
        // right after and must be filled by then.
        start(SplashActivity.class);
        assertTrue(Constants.MOBILE_INFO.startsWith("deviceid="));
        assertTrue(Constants.MOBILE_INFO.contains("&versionName=1.3&"));

        WebView webView = shopPage().findViewById(R.id.wv_redbags);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String link = server + "/webview.php?page=shop&id=2";
        client.shouldOverrideUrlLoading(webView, link);
        // An app-server link is reloaded with & and MOBILE_INFO appended, and with an X-WSSE
        // header beginning with UsernameToken.
        assertEquals(link + "&" + Constants.MOBILE_INFO, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().get("X-WSSE").startsWith("UsernameToken "));
        client.shouldOverrideUrlLoading(webView, "http://www.rebate-app.example/protocol.html");
        // A link off the app server is loaded as given, with no device info added.
        assertEquals("http://www.rebate-app.example/protocol.html", shadowOf(webView).getLastLoadedUrl());

        WebResourceResponse response = client.shouldInterceptRequest(webView, server + "/api/mobile/user/redbags");
        assertTrue(read(response.getData()).contains("\"code\":0"));
    }

    // 网页调用的本地方法作用在显示该网页的界面上；加载动画从网页的线程调用时在主线程执行
    @Test
    public void jsObjectActsOnTheScreenShowingThePage() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        WebView webView = main.findViewById(R.id.wv_shoplist);
        JsObject js = (JsObject) shadowOf(webView).getJavascriptInterface("ddf");
        ShopInfoActivity shop = shopPage();
        // The bridge comes from MainActivity's web view. Opening and closing ShopInfoActivity
        // afterwards shows that the calls below still act on MainActivity, not on the screen
        // opened last.
        click(shop, R.id.rl_titlebar_back);
        assertTrue(shop.isFinishing());

        js.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        ImageView loading = main.findViewById(R.id.iv_loading);
        onWebThread(js::showLoading);
        // Checked only after onWebThread has joined the thread and idled, since the view change
        // runs later on the main looper.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
        onWebThread(js::hideLoading);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("1.3", js.getVersionName());
        assertEquals(151228, js.getVersionCode());
        PreferencesStore.getInstance().save("location", "120.169,30.259");
        assertEquals("120.169,30.259", js.getLocation());
        js.setString("a");
        // The one-argument and key-value forms of setString keep separate values: setting k leaves
        // what getString() returns as a.
        js.setString("k", "v");
        assertEquals("a", js.getString());
        assertEquals("v", js.getString("k"));

        js.shareTo("标题", "描述", server + "/share/wx/invite", "");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToDialog);
        // The share dialog's base context must be MainActivity, not the closed ShopInfoActivity.
        assertEquals(main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** 像 WebView 那样在另一线程调用本地方法，再让主线程空转 */
    private static void onWebThread(Runnable call) throws InterruptedException {
        // Holds an error thrown on the worker thread so it can be rethrown on the test thread,
        // where JUnit sees it; otherwise it would only end the worker.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        thread.start();
        thread.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        idle();
    }

    @Test
    public void getConStringReadsTheValueAfterTheKey() {
        // The three cases pin the result: the value after ?orderid= up to the next & or the end,
        // and an empty string when the key is absent.
        assertEquals("12", StringUtil.getConString("http://h/api/mobile/pay/paid?orderid=12&x=1", "?orderid"));
        assertEquals("7", StringUtil.getConString("http://h/api/mobile/pay/paid?orderid=7", "?orderid"));
        assertEquals("", StringUtil.getConString("http://h/api/mobile/pay/paid", "?orderid"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Loops until read returns −1, then decodes all the bytes at once as UTF-8, so a
        // multi-byte character split across two reads stays whole.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

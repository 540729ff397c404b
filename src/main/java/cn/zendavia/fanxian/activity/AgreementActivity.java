/*
 * Shows the user agreement page in a WebView under a title bar with back and refresh buttons.
 * onCreate inflates the layout and colours the status bar. It then calls initView, which finds the
 * views and wires the buttons, and initWeb, which depends on those views. initWeb configures the
 * WebView, attaches chrome and page clients and a JavaScript bridge, and loads Urls.AGREEMENT.
 */
package cn.zendavia.fanxian.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.JsObject;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.MyWebChromeClient;
import cn.zendavia.fanxian.myview.MyWebViewClient;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class AgreementActivity extends BaseActivity {
    private ImageView iv_noNet;
    private ImageView iv_loading;
    private ImageView iv_refresh;
    private RelativeLayout rl_back;
    private RelativeLayout rl_refresh;
    private TextView tv_title;
    private WebView mWebView;

    /**
     * Bound to the main looper because the activity is constructed on the main thread; initWeb
     * hands it to JsObject.
     */
    public Handler handler = new Handler();
    private String url = Urls.AGREEMENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies the web view, title bar and status images that initView looks up by
        // id.
        setContentView(R.layout.activity_myredbag_page);

        // ---设置沉浸式通知栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this); // 利用第三方类
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color)); // 直接调5.0的可实现功能
        }

        initView();
        initWeb();
    }

    public void initView() {
        mWebView = (WebView) findViewById(R.id.wv_redbags);
        tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_refresh = (RelativeLayout) findViewById(R.id.rl_titlebar_dosth);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_noNet = (ImageView) findViewById(R.id.iv_noNet);

        // Both title-bar buttons are made visible for this page.
        rl_back.setVisibility(View.VISIBLE);
        rl_refresh.setVisibility(View.VISIBLE);

        tv_title.setText("用户协议");

        rl_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AgreementActivity.this.finish();
            }
        });
        rl_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads whatever page the WebView currently shows, which may no longer be the
                // agreement URL.
                mWebView.reload();

            }
        });
    }

    public void initWeb() {
        // The chrome client gets the title view and the loading and no-network images so it can
        // update them while pages load.
        WebChromeClient mChromeClient = new MyWebChromeClient(this, tv_title, iv_loading, iv_noNet);
        WebViewClient mWebViewClient = new MyWebViewClient(this);
        // 配置webView
        WebViewSetting.setting(mWebView);
        mWebView.setWebChromeClient(mChromeClient);
        // The clients and the jsObject bridge are attached before loadUrl so that they already
        // apply to the first page load.
        mWebView.setWebViewClient(mWebViewClient);
        // 添加Js接口
        mWebView.addJavascriptInterface(JsObject.getInstance(this, mWebView, iv_loading, handler), "jsObject");
        // 加载的URL
        mWebView.loadUrl(url);
    }
}

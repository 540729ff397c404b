/*
 * Shows a shop detail page in a WebView, loading the URL passed in the launching intent's "url"
 * extra. onCreate sets the status-bar colour, then calls initView to bind the title bar and
 * initWeb to wire the clients, the JS bridge and the load; initView must come first because
 * initWeb uses its views. It reuses the layout of the invite page, and its WebViewClient shows a
 * loading animation from page start until page finish.
 */
package cn.zendavia.fanxian.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import cn.zendavia.fanxian.myview.MyWebChromeClient;
import cn.zendavia.fanxian.myview.MyWebViewClient;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 商家详情页
 */
public class ShopInfoActivity extends BaseActivity{

    private WebView mWebView;

    private TextView tv_title;

    private RelativeLayout rl_back;
    private RelativeLayout rl_refresh;

    private ImageView iv_refresh;
    private ImageView iv_loading;
    private ImageView iv_noNet;

    public Handler handler = new Handler();

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag_page);
        // Below Lollipop the status-bar colour is set through SystemBarTintManager; from Lollipop
        // on the window colour is set directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(ShopInfoActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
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

        rl_back.setVisibility(View.VISIBLE);
        rl_refresh.setVisibility(View.VISIBLE);

        tv_title.setText("商家详情");

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page is currently shown, which may differ from the intent URL
                // after in-page navigation.
                mWebView.reload();
            }
        });
    }

    public void initWeb() {
        // Read here rather than in onCreate; the url parameters of the client callbacks below
        // shadow this field.
        url = getIntent().getStringExtra("url");
        WebChromeClient mChromeClient = new MyWebChromeClient(this, tv_title, iv_loading, iv_noNet);
        WebViewClient mWebViewClient = new MyWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                iv_loading.setVisibility(View.VISIBLE);
                // The cast requires the layout's iv_loading drawable to be an AnimationDrawable,
                // otherwise each page start throws ClassCastException.
                AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
                animationDrawable.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                iv_loading.setVisibility(View.GONE);
            }
        };
        WebViewSetting.setting(mWebView);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        // Exposed here as "jsObject", a different name from the invite page's bridge, so scripts
        // on this page must use this name.
        mWebView.addJavascriptInterface(JsObject.getInstance(ShopInfoActivity.this, mWebView,
                iv_loading, handler), "jsObject");
        mWebView.loadUrl(url);
    }
}

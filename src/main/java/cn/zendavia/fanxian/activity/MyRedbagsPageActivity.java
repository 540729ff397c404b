/*
 * Shows the user's red-packet pages in a WebView, where the title-bar back button and the hardware
 * back key step back through the WebView history before the screen is left. onCreate tints the
 * status bar, then runs initView before initWeb, because initWeb uses the views initView looks up.
 * The page is loaded once in onCreate. Links go to MyWebViewClient unchanged.
 */
package cn.zendavia.fanxian.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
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
import cn.zendavia.fanxian.util.Constants;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MyRedbagsPageActivity extends BaseActivity {
    private WebView mWebView;
    private TextView tv_title;
    private RelativeLayout rl_back, rl_refresh;
    private ImageView iv_refresh,iv_loading,iv_noNet;
    /**
     * Created on the thread that builds the activity and passed to JsObject for the page's "ddf"
     * bridge.
     */
    public Handler handler = new Handler();
    /**
     * Base page address; initWeb appends "&" plus Constants.MOBILE_INFO.
     */
    private String url = Urls.MYREDBAGS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag_page);
        // Window.setStatusBarColor exists only from Lollipop (API 21), hence SystemBarTintManager
        // below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //设置开启沉浸色
            tintManager.setStatusBarTintEnabled(true);
            //设置沉浸色
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
        }
        initView();
        initWeb();
    }
    public void initView(){
        mWebView = (WebView) findViewById(R.id.wv_redbags);
        tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_refresh = (RelativeLayout) findViewById(R.id.rl_titlebar_dosth);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_noNet = (ImageView) findViewById(R.id.iv_noNet);
        rl_back.setVisibility(View.VISIBLE);
        rl_refresh.setVisibility(View.VISIBLE);
        tv_title.setText("我的红包");
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_title is also handed to MyWebChromeClient, so after going back the fixed
                // title is set again; with no history the activity closes.
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); //返回上一个页面
                    tv_title.setText("我的红包");
                }else{
                    finish();
                }
            }
        });
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }
    public void initWeb(){
        WebChromeClient mChromeClient = new MyWebChromeClient(this,tv_title,iv_loading,iv_noNet);
        WebViewClient mWebViewClient = new MyWebViewClient(this);
        WebViewSetting.setting(mWebView);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.addJavascriptInterface(JsObject.getInstance(this, mWebView, iv_loading, handler), "ddf");
        mWebView.loadUrl(url + "&" + Constants.MOBILE_INFO);
    }
    @Override
    public void onBackPressed() {
        //windows系统自带的返回和这里重复了
        if(mWebView.canGoBack())
        {
            mWebView.goBack();//返回上一页面
        }
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here, and only while the WebView has history; returning
        // true stops the default back handling, and every other key or case goes to super.
        if(keyCode== KeyEvent.KEYCODE_BACK && mWebView.canGoBack()){
            mWebView.goBack();//返回上一页面
            tv_title.setText("我的红包");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

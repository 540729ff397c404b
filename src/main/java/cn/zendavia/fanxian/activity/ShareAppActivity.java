/*
 * Shows the invite-friends web page in a WebView and supplies the share content for it. onCreate
 * builds the views, loads the page and at the same time requests the share data, so the data is
 * usually ready before the user taps share. The page's share link (any URL containing
 * "/share/wx/") is intercepted instead of loaded. The shareValue and sharePressed fields let that
 * interception and the request callbacks cooperate: a tap made before the data arrives is
 * remembered, and the share dialog opens when the response lands.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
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
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.MyWebChromeClient;
import cn.zendavia.fanxian.myview.MyWebViewClient;
import cn.zendavia.fanxian.myview.ShareToDialog;
import cn.zendavia.fanxian.util.Constants;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

/**
 * 分享APP到好友
 */
public class ShareAppActivity extends BaseActivity {
    private WebView mWebView;

    private TextView tv_title;

    private RelativeLayout rl_back;
    private RelativeLayout rl_refresh;

    private ImageView iv_refresh;
    private ImageView iv_loading;
    private ImageView iv_noNet;

    /**
     * Loading dialog shown while a share tap waits for the share data; every request callback
     * cancels it.
     */
    private Dialog wtDialog;
    public Handler handler = new Handler();

    private String url = Urls.SHARE;
    /**
     * Null until a response with code 0 arrives; once set, share taps open the dialog immediately.
     */
    private ShareValue shareValue = null;

    /**
     * True while a share tap is waiting for data; set by the interception and left false by every
     * callback outcome, so a later tap starts over.
     */
    private boolean sharePressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag_page);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(ShareAppActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
        }
        initView();
        initWeb();

        // Starts the request right away, alongside the page load, so the first share tap normally
        // finds shareValue filled.
        getShareValue();
    }

    public void initView() {
        // Created before initWeb because the intercepting client and the request callbacks both
        // use it.
        wtDialog = SystemUtil.createLoadingDialog(this, true);
        mWebView = (WebView) findViewById(R.id.wv_redbags);
        tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_refresh = (RelativeLayout) findViewById(R.id.rl_titlebar_dosth);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_noNet = (ImageView) findViewById(R.id.iv_noNet);

        rl_back.setVisibility(View.VISIBLE);
        rl_refresh.setVisibility(View.VISIBLE);

        tv_title.setText("邀请好友");

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
    }

    public void initWeb() {

        WebViewClient mWebViewClient = new MyWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean isOverride = false;
                // Three cases: with data present the dialog opens at once; with a tap already
                // waiting only the notice and wait dialog show again, with no second request;
                // otherwise the tap is marked as waiting and a new request starts, and its
                // callback opens the dialog. In every case the method returns true, so the WebView
                // never navigates to the share link.
                if(url.contains("/share/wx/")) {
                    if(shareValue!=null)//如果分享数据已加载完成
                    {
                        new ShareToDialog(ShareAppActivity.this, shareValue).show();
                        isOverride = true;
                    }else if(sharePressed)//点击分享时如果分享数据未加载完，等待加载
                    {
                        T.showCenterToast(ShareAppActivity.this, "正在获取分享数据，请稍等");
                        wtDialog.show();
                        sharePressed = true;
                        isOverride = true;
                    }else {//分享数据未加载，重新加载
                        wtDialog.show();
                        sharePressed = true;
                        getShareValue();
                        isOverride = true;
                    }

                }else
                {
                    isOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return isOverride;
            }
        };
        WebChromeClient mChromeClient = new MyWebChromeClient(this, tv_title, iv_loading, iv_noNet);

        WebViewSetting.setting(mWebView);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        // Page scripts reach JsObject under the name "ddf", so that name must match what the page
        // calls.
        mWebView.addJavascriptInterface(JsObject.getInstance(ShareAppActivity.this, mWebView,
                iv_loading, handler), "ddf");
        // Appends the device info string that SplashActivity stored in Constants.MOBILE_INFO,
        // joined with "&".
        mWebView.loadUrl(url + "&"+ Constants.MOBILE_INFO);
    }

    public void getShareValue() {
        new OkHttpRequest.Builder()
                .url(Urls.GETSHAREVALUE)
                .headers(new UserBusiness().getHeaders())
                .get(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Clears sharePressed on failure so the next share tap sends a new request
                        // instead of waiting on one that ended.
                        wtDialog.cancel();
                        T.showCenterToast(ShareAppActivity.this, "网络不太给力，请重试");
                        sharePressed = false;
                    }

                    @Override
                    public void onResponse(BackString response) {
                        wtDialog.cancel();
                        // Code 0 is the only success case; any other code is handled as a failure
                        // and shows the generic request tip.
                        if (response.getCode() == 0) {
                            shareValue = response.getData().getShare();

                            // Only a tap made while the data was loading opens the dialog here; a
                            // plain prefetch just stores the value.
                            if(sharePressed)//如果点击过分享
                            {
                                new ShareToDialog(ShareAppActivity.this, shareValue).show();
                                sharePressed = false;
                            }
                        } else {
                            sharePressed = false;
                            T.showCenterToast(ShareAppActivity.this, getResources().getString
                                    (R.string.request_catch_tip));
                        }
                    }
                });
    }
}

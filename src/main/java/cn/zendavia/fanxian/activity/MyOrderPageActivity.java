/*
 * Shows a bill-detail web page in a WebView and intercepts page links whose URL contains "paid" to
 * ask the server whether that order has been paid. onCreate tints the status bar and wires the
 * title bar; onResume then rebuilds the WebView clients and loads the page each time the screen
 * comes back to the foreground. When such a link is tapped, a loading dialog is stored in wtDialog
 * and the pay check cancels it in both callbacks. A zero code opens the comment screen with the
 * returned paid and share data, 403 shows KickOutDialog, and any other code shows the server
 * message as a centered toast.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.JsObject;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.Paid;
import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.KickOutDialog;
import cn.zendavia.fanxian.myview.MyWebChromeClient;
import cn.zendavia.fanxian.myview.MyWebViewClient;
import cn.zendavia.fanxian.util.Constants;
import cn.zendavia.fanxian.util.StringUtil;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

public class MyOrderPageActivity extends BaseActivity {
    private WebView mWebView;
    private TextView tv_title;
    private RelativeLayout rl_back, rl_refresh;
    private ImageView iv_loading,iv_refresh,iv_noNet;
    /**
     * Created on the thread that builds the activity and handed to JsObject along with the
     * WebView.
     */
    public Handler handler = new Handler();
    /**
     * Base page address; initWebView appends "&" plus Constants.MOBILE_INFO to it.
     */
    private String url = Urls.MYZHANGDAN;
    private String orderId;
    private Dialog wtDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myredbag_page);
        // Window.setStatusBarColor exists only from Lollipop (API 21), so older devices tint the
        // status bar through SystemBarTintManager instead.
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
    }
    @Override
    public void onResume(){
        super.onResume();
        // Running initWebView here rather than in onCreate means the clients, the JS bridge and
        // the page are set up again on every resume, for example after returning from the comment
        // screen.
        initWebView();
    }
    public void initView(){
        mWebView = (WebView) findViewById(R.id.wv_redbags);
        tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_refresh = (RelativeLayout) findViewById(R.id.rl_titlebar_dosth);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_noNet = (ImageView) findViewById(R.id.iv_noNet);
        rl_back.setVisibility(View.VISIBLE);
        rl_refresh.setVisibility(View.VISIBLE);
        tv_title.setText("账单详情");
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page the WebView currently shows, not necessarily the starting
                // URL.
                mWebView.reload();
            }
        });
    }
    public void initWebView() {
        WebViewClient mWebViewClient = new MyWebViewClient(this){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // "paid" may appear anywhere in the URL; such links are never loaded, because the
                // method returns true, and they trigger a server pay check instead.
                if (url.contains("paid")) {
                    // The order id is taken from the URL by StringUtil.getConString using the key
                    // "?orderid".
                    String orderId = StringUtil.getConString(url, "?orderid");
                    // The dialog must exist before checkPayInfo starts, because both of its
                    // callbacks call wtDialog.cancel().
                    wtDialog = SystemUtil.createLoadingDialog(MyOrderPageActivity.this,true);
                    wtDialog.show();
                    checkPayInfo(orderId);
                } else {
                    // All other links keep MyWebViewClient's handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
        };
        WebChromeClient mChromeClient = new MyWebChromeClient(this,tv_title,iv_loading,iv_noNet);
        WebViewSetting.setting(mWebView);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        // Page scripts reach JsObject under the name "ddf".
        mWebView.addJavascriptInterface(JsObject.getInstance(this, mWebView,iv_loading,handler), "ddf");
        mWebView.loadUrl(url + "&" + Constants.MOBILE_INFO);
    }
    // 判断是否支付
    public void checkPayInfo(String orderId){
        // GETs Urls.CHECKPAYINFO + "/" + orderId with the user headers; for orderId "123" the path
        // ends in "/123".
        new OkHttpRequest.Builder()
                .url(Urls.CHECKPAYINFO+"/"+orderId)
                .headers(new UserBusiness().getHeaders())
                .get(new ResultCallback<BackString>() {
                @Override
                public void onError(Request request, Exception e) {
                    wtDialog.cancel();
                    T.showCenterToast(MyOrderPageActivity.this, "网络不太给力");
                }

                @Override
                public void onResponse(BackString response) {
                    wtDialog.cancel();
                    if(response.getCode() == 0){
                        Paid paid = response.getData().getPaid();
                        ShareValue shareValue = response.getData().getShare();
                        // 付款了  跳转到评价
                        ActivityJumpControl.getInstance(MyOrderPageActivity.this).gotoComment(paid, shareValue);
                    }else if(response.getCode() == 403){
                        // 掉线
                        new KickOutDialog(MyOrderPageActivity.this,response.getMsg());
                    }else{
                        Toast toast = Toast.makeText(MyOrderPageActivity.this, response.getMsg(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
    }
    /**
     * Fetches Urls.ORDERLIST with the user headers but only reports problems: network errors are
     * ignored, 403 shows KickOutDialog, any other non-zero code shows the message as a centered
     * toast, and a zero code does nothing with the data.
     */
    public void getOrderInfo(){
        new OkHttpRequest.Builder()
                .url(Urls.ORDERLIST)
                .headers(new UserBusiness().getHeaders())
                .get(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(BackString response) {
                        if(response.getCode() == 403){
                            // 掉线
                            new KickOutDialog(MyOrderPageActivity.this,response.getMsg());
                        }else if(response.getCode() != 0){
                            Toast toast = Toast.makeText(MyOrderPageActivity.this, response.getMsg(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                });
    }

}

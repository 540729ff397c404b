/*
 * Shows a map page from the intent's url in a WebView, with a button that hands the intent's
 * mapStr to an installed map app instead. A missing or blank url closes the activity at once. A
 * load error blanks the page and points the user to the other-map button.
 */
package cn.zendavia.fanxian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.util.T;
import cn.zendavia.fanxian.widgets.WebViewSetting;

/**
 * 网页地图浏览
 *
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView mWebView;
    private String mapStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mWebView = (WebView) findViewById(R.id.aty_map_webView);
        View backBtn=findViewById(R.id.rl_titlebar_back);
        View otherMapBtn=findViewById(R.id.aty_map_tv_othermap);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        otherMapBtn.setOnClickListener(this);

        String url=getIntent().getStringExtra("url");
        mapStr=getIntent().getStringExtra("mapStr");
        // The trim() call means a whitespace-only url also counts as missing.
        if(url!=null&&!url.trim().equals("")) {
            WebViewSetting.setting(mWebView);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Replaces the error page the WebView would show with an empty document before
                    // the toast appears.
                    view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    T.showCenterToast(view.getContext(), "网络异常，请使用其他地图");
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.loadUrl(url);
        }
        else
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_map_tv_othermap:
                startMap();
                break;
            case R.id.rl_titlebar_back:
                finish();
                break;
            default:

        }
    }

    private void startMap(){
        Intent i=new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mapStr));
        // resolveActivity returns null when no installed app handles the Uri, and startActivity
        // would then throw ActivityNotFoundException, so a toast is shown instead.
        if(i.resolveActivity(getPackageManager())!=null)
            startActivity(i);
        else
            T.showCenterToast(this,"您的手机没有地图");
        // The activity closes in both cases, whether or not a map app was opened.
        finish();
    }
}

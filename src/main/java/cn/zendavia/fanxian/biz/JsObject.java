/*
 * Bridge object whose @JavascriptInterface methods let script in a WebView show toasts, read the
 * network type, app version and stored location, toggle a loading animation, store and read
 * strings, and open a share dialog. Changes to the loading image are posted through the supplied
 * Handler because bridge calls arrive on a WebView background thread, not the main thread. Two
 * stores are used: a single shared slot in PreferencesStore under one fixed key, and a separate
 * private preferences file that holds values under caller-chosen keys.
 */
package cn.zendavia.fanxian.biz;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.http.CheckNetwork;
import cn.zendavia.fanxian.myview.ShareToDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.SystemUtil;

/**
 * 与js交互的方法实体
 */
public class JsObject {

    private Activity activity;
    private WebView webView;
    private ImageView iv_loading;//加载动画
    private Handler handler;

    private JsObject(Activity activity, WebView webView, ImageView iv_loading,Handler handler) {
        this.activity = activity;
        this.webView = webView;
        this.iv_loading =iv_loading;
        this.handler = handler;
    }

    /**
     * Builds a fresh object on each call; no instance is cached.
     */
    public static JsObject getInstance(Activity activity, WebView webView, ImageView iv_loading,Handler handler){
        return new JsObject(activity,webView,iv_loading,handler);
    }

    /**
     * 弹出Toast
     * @param msg
     */
    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测网络连接 结果通知web  web端调用getNetworkType()方法
     *
     */
    @JavascriptInterface
    public String getNetworkType() {
        return CheckNetwork.getNetType(activity);
    }

    /**
     * 获取当前版本号versionCode, 调用getVersionCode方法
     *
     */
    @JavascriptInterface
    public int getVersionCode() {
        return SystemUtil.getVersionCode(activity);
    }

    /**
     * 获取当前版本号versionName, 调用getVersionName方法
     *
     */
    @JavascriptInterface
    public String getVersionName() {
        return SystemUtil.getVersionName(activity);
    }

    /**
     * 经纬度
     */
    @JavascriptInterface
    public String getLocation() {
        // Returns an empty string when no location has been saved.
        return PreferencesStore.getInstance().readString("location", "");
    }


    /**
     * 显示加载动画
     * web调用showLoading
     */
    @JavascriptInterface
    public void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                iv_loading.setVisibility(View.VISIBLE);
                // The ImageView's drawable must be an AnimationDrawable, or this cast fails inside
                // the posted task.
                AnimationDrawable ad = (AnimationDrawable) iv_loading.getDrawable();
                ad.start();
            }
        });
    }

    /**
     * 隐藏加载动画
     * web调用hideLoading
     */
    @JavascriptInterface
    public void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                iv_loading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * web传值给本地存储
     * @param value
     */
    @JavascriptInterface
    public void setString(String value) {
        // A single slot: each call overwrites the previous value.
        PreferencesStore.getInstance().save("webToLocalString",value);
    }

    /**
     * 通知android调用结果
     * @return 取web端存储值
     */
    @JavascriptInterface
    public String getString() {
        // Returns an empty string when nothing has been stored yet.
        return PreferencesStore.getInstance().readString("webToLocalString","");
    }


    /**
     * 按key存储web传来的值
     * @param key
     * @param value
     */
    @JavascriptInterface
    public void setString(String key, String value) {
        //存储
        activity.getSharedPreferences("webstring", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit();
    }

    /**
     * 按key取出存储的值给web
     * @return
     */
    @JavascriptInterface
    public String getString(String key) {
        // Reads from the same "webstring" file that the two-argument setString writes with commit,
        // so a value saved there can be read at once; a missing key gives "".
        return activity.getSharedPreferences("webstring", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * 创建一个分享框
     * 分享标题
     * 分享描述
     * 分享链接
     * 分享图标网址
     */
    @JavascriptInterface
    public void shareTo(String shareTitle, String shareDesc, String shareLink, String shareImg){
        // Bundles the four script arguments into one ShareValue for the dialog.
        ShareValue shareValue = new ShareValue();
        shareValue.setTitle(shareTitle);
        shareValue.setDesc(shareDesc);
        shareValue.setLink(shareLink);
        shareValue.setImage(shareImg);

        // The dialog is shown over the activity passed in at construction.
        new ShareToDialog(activity,shareValue).show();
    }
}

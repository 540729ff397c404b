/*
 * Sets up app-wide state once per process: onCreate creates and registers a WeChat API handle in a
 * static field, then initializes the preferences store with the application context.
 */
package cn.zendavia.fanxian;

import android.app.Application;

import cn.zendavia.fanxian.storages.PreferencesStore;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyApplication extends Application {

    /**
     * Static so activities can reach it as MyApplication.wxApi; it stays null until onCreate has
     * run.
     */
    public static IWXAPI wxApi;

    /**
     * 注册到微信
     */
    private void registerToWx() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerToWx();
        PreferencesStore.initPreferencesStore(getApplicationContext()); // preferencesStore初始化
    }
}

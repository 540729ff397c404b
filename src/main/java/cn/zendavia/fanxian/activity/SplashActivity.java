/*
 * Shows the splash layout for 2.5 seconds, records device info for web URLs, then opens the
 * welcome pages, login or the main screen. The stored "versioncode" decides whether the welcome
 * pages show, and the stored "islogin" flag chooses between login and main.
 */
package cn.zendavia.fanxian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import cn.zendavia.fanxian.BuildConfig;
import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.http.HttpGetInfo;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.Constants;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 终端信息，网页地址带上
        Constants.MOBILE_INFO = HttpGetInfo.getInfo(this);
        initView();
    }

    void initView() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 按返回键离开后不再跳转
                if (!isFinishing())
                    startActivity();
            }
        };
        // 2500 ms delay; the runnable checks isFinishing, so leaving with Back does not open the
        // next screen.
        handler.postDelayed(runnable, 2500);

    }

    private void startActivity() {

        int oldVersion = PreferencesStore.getInstance().readInt("versioncode", -1);
        //为了使每次更新后都能出现欢迎页面，将此处设置更新版本号
        int versionCode = BuildConfig.VERSION_CODE;
        // A missing value reads as -1, so a fresh install also shows the welcome pages; with 5
        // stored and build 6 they show once, then 6 is saved below and later starts skip them.
        if (oldVersion != versionCode) {
            ActivityJumpControl.getInstance(this).gotoWelcom();
        } else {
            boolean islogin = PreferencesStore.getInstance().readBoolean("islogin", false);
            if (!islogin) {
                ActivityJumpControl.getInstance(this).gotoLogin();
            } else {
                ActivityJumpControl.getInstance(this).gotoMainActivity();
            }
        }
        PreferencesStore.getInstance().save("versioncode", versionCode);
    }
}

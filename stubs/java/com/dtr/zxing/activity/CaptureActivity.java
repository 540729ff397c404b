// 代替 com.dtr.zxing 的扫码界面：这里没有摄像头，扫到的文字取自启动它的 Intent 的 data
package com.dtr.zxing.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;

public class CaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getDataString();
        if (TextUtils.isEmpty(text)) {
            finish();
            return;
        }
        // 扫描结果交给支付界面
        ActivityJumpControl.getInstance(this).gotoPay(text);
    }
}

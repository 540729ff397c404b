/*
 * Full-screen dialog with no title bar that shows the splash layout and dismisses itself 2000 ms
 * after onCreate, via a Handler on the creating thread.
 */
package cn.zendavia.fanxian.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import cn.zendavia.fanxian.R;

/**
 * 启动闪屏，2秒后自动关闭
 */
public class SplashDialog extends Dialog {

	private Handler handler = new Handler();

	public SplashDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_splash);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 2000);
	}
}

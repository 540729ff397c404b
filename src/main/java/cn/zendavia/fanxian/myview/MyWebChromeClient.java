/*
 * Chrome client that copies the page title into an optional TextView, shows the loading animation
 * while progress is below 100, and on every progress update shows or hides the no-network image
 * according to CheckNetwork.
 */
package cn.zendavia.fanxian.myview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendavia.fanxian.http.CheckNetwork;

/**
 * 网页标题、加载动画及无网络提示
 */
public class MyWebChromeClient extends WebChromeClient {
	private Context context;
	private TextView tv_title;
	private ImageView iv_loading;
	private ImageView iv_noNet;

	public MyWebChromeClient(Context context, TextView tv_title, ImageView iv_loading, ImageView iv_noNet) {
		this.context = context;
		this.tv_title = tv_title;
		this.iv_loading = iv_loading;
		this.iv_noNet = iv_noNet;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// The title view may be null, and SearchShopActivity passes null; the loading and
		// no-network views are used without such a check.
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The loading image's drawable must be an AnimationDrawable, or the cast on the next line
		// throws.
		if (newProgress < 100) {
			iv_loading.setVisibility(View.VISIBLE);
			((AnimationDrawable) iv_loading.getDrawable()).start();
		} else {
			iv_loading.setVisibility(View.GONE);
		}
		// 无网络
		if (CheckNetwork.NETTYPE_NO.equals(CheckNetwork.getNetType(context))) {
			iv_noNet.setVisibility(View.VISIBLE);
		} else {
			iv_noNet.setVisibility(View.GONE);
		}
	}
}

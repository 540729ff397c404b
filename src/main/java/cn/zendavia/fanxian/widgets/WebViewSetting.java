/*
 * Turns on JavaScript and DOM storage for the given WebView and makes UTF-8 its default text
 * encoding.
 */
package cn.zendavia.fanxian.widgets;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView设置
 */
public class WebViewSetting {

	public static void setting(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
	}
}

package cn.zendavia.fanxian.myview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.zendavia.fanxian.activity.MapActivity;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class MyWebViewClient extends WebViewClient {
	private Context		context;
	private String		placeName;
	private ImageView	loadErrorIv;
	private Map<String, String>	headers;

	public MyWebViewClient(Context context) {
		super();
		this.context = context;
		// The headers are read once here and reused by every later load and intercepted request
		// from this client.
		headers = new UserBusiness().getHeaders();
	}

	public MyWebViewClient(Context context, ImageView loadErrorIv) {
		super();
		this.context = context;
		this.loadErrorIv = loadErrorIv;
		headers = new UserBusiness().getHeaders();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only the two-argument constructor sets loadErrorIv; with the other constructor, errors
		// only reach super.
		if (loadErrorIv != null){
			loadErrorIv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		// A "tel:" URL is handed to whichever app handles ACTION_VIEW for it, and is not loaded in
		// the WebView.
		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} else {
			if (url.startsWith("app://")) {
				Uri uri = Uri.parse(url);
				if (uri.getHost().equals("map")) {
					String location = uri.getQueryParameter("location");
					String title = uri.getQueryParameter("title");
					String content = uri.getQueryParameter("content");
					showMap(location, title, content);
					return true;
				}
			}
			// Only a URL on the current backend is changed. For example, ".../x?id=3" becomes
			// ".../x?id=3&" followed by MOBILE_INFO and is loaded with the headers. Outside hosts
			// get no extra query and no headers.
			if (!isAppServerUrl(url)) {
				view.loadUrl(url);
			} else if (url.contains("?")) {
				view.loadUrl(url + "&" + Constants.MOBILE_INFO, headers);
			} else {
				view.loadUrl(url + "?" + Constants.MOBILE_INFO, headers);
			}
		}
		// Every branch returns true, so the WebView never loads a URL on its own; each navigation
		// goes through one of the calls above.
		return true;
	}

	private void showMap(String location, String title, String content) {
		StringBuilder baiduMapBuilder = new StringBuilder("http://api.map.baidu.com/marker?location=");
		String mapStr = "";
		// Coordinates are used only when location has the "number,number" shape and is not all
		// zeros. For example, location "120.1,30.2" with title "A" gives
		// marker?location=120.1,30.2&title=A and mapStr "geo:0,0?q=120.1,30.2(A)". The marker name
		// prefers title, then content, then a fixed default.
		if (location != null && location.matches("^\\d*.\\d*,\\d*.\\d*$") && !location.matches("^0*.0*,0*.0*$")){
			baiduMapBuilder.append(location);
			if (JudjeFetchStrIsNotNull(title)) {
				placeName = title;
				baiduMapBuilder.append("&title=").append(Uri.encode(title));
				if (JudjeFetchStrIsNotNull(content)) {
					baiduMapBuilder.append("&content=").append(Uri.encode(content));
				}
			} else if (JudjeFetchStrIsNotNull(content)){
				placeName = content;
				baiduMapBuilder.append("&title=").append(Uri.encode(content)).append("&content=").append(Uri.encode(content));
			} else {
				placeName = "商家";
				baiduMapBuilder.append("&title=").append("示例商家").append("&content=").append("示例商家");
			}
			mapStr = "geo:0,0?q=" + location + "(" + placeName +")";
		} else {
			// 百度地点检索
			if (JudjeFetchStrIsNotNull(content)) {
				placeName = content;
			} else if (JudjeFetchStrIsNotNull(title)) {
				placeName = title;
			} else {
				placeName = "商家";
			}
			// Without usable coordinates, the builder is reset to a place search by name. The name
			// prefers content over title, the reverse of the marker branch, and the search is
			// narrowed to the saved "regionname" when one exists.
			baiduMapBuilder.delete(0, baiduMapBuilder.length());
			baiduMapBuilder.append("http://api.map.baidu.com/place/search?query=").append(Uri.encode(placeName));
			String regionName = PreferencesStore.getInstance().readString("regionname", "");
			if (!regionName.equals("")) {
				baiduMapBuilder.append("&region=").append(Uri.encode(regionName));
			}
			mapStr = "geo:0,0?q=" + placeName;
		}
		Intent intent = new Intent(context, MapActivity.class);
		// The "output=html" suffix is added in both modes. MapActivity gets the web URL as "url"
		// and the geo: URI as "mapStr".
		intent.putExtra("url", baiduMapBuilder.append("&output=html&src=examplecorp|rebateapp").toString());
		intent.putExtra("mapStr", mapStr);
		context.startActivity(intent);
	}

	private boolean isAppServerUrl(String url) {
		Uri target = Uri.parse(url);
		Uri server = Uri.parse(Urls.getCurrentServer());
		String targetHost = target.getHost();
		return targetHost != null && targetHost.equalsIgnoreCase(server.getHost())
				&& target.getPort() == server.getPort();
	}

	/**
	 * Null, blank, and the literal "undefined" in any letter case all count as missing. For
	 * example, title=undefined makes showMap fall back to content.
	 */
	private boolean JudjeFetchStrIsNotNull(String text) {
		if (text == null || text.trim().equals("") || text.toLowerCase().equals("undefined")) {
			return false;
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = null;
		// Only backend API calls are fetched here; both the path substring and the host check must
		// pass.
		if (url.contains("/api/mobile/") && isAppServerUrl(url)) {
			URLConnection conn = null;
			InputStream inputStream = null;
			try {
				conn = new URL(url + (url.contains("?") ? "&" : "?") + Constants.MOBILE_INFO).openConnection();
				conn.setRequestProperty("X-WSSE", headers.get("X-WSSE"));
				conn.setRequestProperty("Authorization", headers.get("Authorization"));
				inputStream = conn.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the connection fails, response stays null and the WebView performs the request
			// itself, without these headers. The content type comes from the connection, and the
			// charset is fixed to UTF-8.
			if (inputStream != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				response = new WebResourceResponse(conn.getContentType(), "UTF-8", inputStream);
			}
		} else {
			response = super.shouldInterceptRequest(view, url);
		}
		return response;
	}
}

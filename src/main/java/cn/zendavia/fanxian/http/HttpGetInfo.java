/*
 * Builds a URL-encoded query string that describes the device, app version, network, OS, screen,
 * handset, operator, location and density, as key=value pairs joined with "&". As a side effect it
 * saves the current position to preferences.
 */
package cn.zendavia.fanxian.http;

import android.app.Activity;
import android.location.Location;

import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpGetInfo {
	/** 设置编码 **/
	public static final String CHARSET = "UTF-8";

	/**
	 * 获取终端信息
	 *
	 */
	public static String getInfo(Activity activity) {
		// The first pair has no leading "&", so the result can be appended straight after a "?" or
		// "&" in an existing URL.
		StringBuilder builder = new StringBuilder();
		try {

			builder.append("deviceid=" + URLEncoder.encode(SystemUtil.getDeviceId(activity), CHARSET));
			builder.append("&versionName=" + URLEncoder.encode(SystemUtil.getVersionName(activity), CHARSET));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This is a separate try, so a failure here still keeps deviceid and versionName. Any
		// exception stops the remaining pairs, but the partial string is still returned.
		try {
			builder.append("&network=" + URLEncoder.encode(SystemUtil.getNetworkState(activity), CHARSET));
			builder.append("&os=" + URLEncoder.encode(SystemUtil.getOSversion(), CHARSET));
			builder.append("&size=" + URLEncoder.encode(SystemUtil.getPhoneSize(activity), CHARSET));
			// Brand and model are joined with "||" before encoding. The "ion" value below joins
			// longitude and latitude the same way.
			builder.append("&mobile=" + URLEncoder.encode(SystemUtil.getPhoneBrand() + "||" + SystemUtil.getPhoneModel(), CHARSET));
			builder.append("&op=" + URLEncoder.encode(SystemUtil.getTelOp(activity), CHARSET));
			Location location = SystemUtil.getLocation(activity);
			if (location != null) {
				builder.append("&ion=" + URLEncoder.encode(location.getLongitude() + "||" + location.getLatitude(), CHARSET));
				// 保存定位，供位置上报与网页使用
				PreferencesStore.getInstance().save("location", location.getLongitude() + "," + location.getLatitude());
			} else {
				// Without a location fix the key is still sent, with an empty value.
				builder.append("&ion=");
			}
			builder.append("&dpi=" + URLEncoder.encode(SystemUtil.getPhoneDpi(activity), CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

}

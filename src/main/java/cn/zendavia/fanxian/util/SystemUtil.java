/*
 * Static helpers that report app and device details for callers: the loading dialog, the package
 * version, ANDROID_ID, network type, OS release, screen size and density, brand, model, carrier
 * and last known location. Lookups that can fail fall back to "", 0 or null.
 */
package cn.zendavia.fanxian.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.zendavia.fanxian.http.CheckNetwork;
import cn.zendavia.fanxian.myview.MyLoadingDialog;

/**
 * 系统及终端信息
 */
public class SystemUtil {

	// 等待对话框
	public static MyLoadingDialog createLoadingDialog(Context context, boolean cancelable) {
		return new MyLoadingDialog(context, cancelable);
	}

	/**
	 * Returns null when the package is not found; both version getters turn that into "" or 0.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 版本名
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Gives "" when the package info or its version name is missing.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	// 版本号
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	// 设备号
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Empty string when the secure setting returns null.
		return id == null ? "" : id;
	}

	// 网络类型
	public static String getNetworkState(Context context) {
		return CheckNetwork.getNetType(context);
	}

	// 系统版本
	public static String getOSversion() {
		return Build.VERSION.RELEASE;
	}

	// 屏幕尺寸
	public static String getPhoneSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width first, in pixels for the current orientation, e.g. "1080x1920".
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	// 手机品牌
	public static String getPhoneBrand() {
		return Build.BRAND;
	}

	// 手机型号
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	// 运营商
	public static String getTelOp(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or a null operator name both give "".
		String op = tm == null ? null : tm.getNetworkOperatorName();
		return op == null ? "" : op;
	}

	// 屏幕密度
	public static String getPhoneDpi(Context context) {
		// Dots per inch as a string, e.g. "480".
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	// 最近一次位置，无则为null
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			// GPS is tried first and the network provider is used only when GPS has no fix; with
			// neither, null is returned.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			return null;
		}
	}
}

/*
 * Classifies the device's active connection into one label string: "disconnect" when nothing is
 * connected, "wifi" for Wi-Fi, and otherwise a generation label chosen from the subtype code that
 * ConnectivityManager reports.
 */
package cn.zendavia.fanxian.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class CheckNetwork {
	public static final String NETTYPE_NO   = "disconnect";
	public static final String NETTYPE_WIFI = "wifi";
	public static final String NETTYPE_2G   = "2g";
	public static final String NETTYPE_3G   = "3g";
	public static final String NETTYPE_4G   = "4g";

	public static String getNetType(Context mContext) {
		String netTypeStr = NETTYPE_NO;

		ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getActiveNetworkInfo can return null when no network is active. The check below treats
		// that the same as a network that is present but not connected, so the "disconnect"
		// default is kept.
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		// 网络已连接
		if( info != null && info.isConnected() ){
			int netType = info.getType();
			String netSubtypeName = info.getSubtypeName();

			// WIFI
			if( netType == ConnectivityManager.TYPE_WIFI ){
				netTypeStr = NETTYPE_WIFI;
			}else{

				// Every connected type other than Wi-Fi reaches this switch, not only mobile
				// types, and is classified by its subtype code. For example, NETWORK_TYPE_HSPA
				// gives "3g".
				switch (info.getSubtype()){
					// 2G
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						netTypeStr = NETTYPE_2G;
						break;


					// 3G
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						netTypeStr = NETTYPE_3G;
						break;

					// 4G
					case TelephonyManager.NETWORK_TYPE_LTE:
						netTypeStr = NETTYPE_4G;
						break;

					// Unlisted codes fall back to the subtype name. "TD-SCDMA", "WCDMA" or
					// "CDMA2000", in any letter case, map to "3g"; any other name is returned as
					// it is, so callers can get strings outside the five constants.
					default:
						if (netSubtypeName.equalsIgnoreCase("TD-SCDMA") || netSubtypeName.equalsIgnoreCase("WCDMA")
								|| netSubtypeName.equalsIgnoreCase("CDMA2000")) {
							netTypeStr = NETTYPE_3G;
						} else {
							netTypeStr = netSubtypeName;
						}
						break;
				}
			}
		}
		return netTypeStr;
	}
}

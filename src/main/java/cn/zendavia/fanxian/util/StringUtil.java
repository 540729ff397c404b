/*
 * Returns the value that follows "key=" in a URL, up to the next "&".
 */
package cn.zendavia.fanxian.util;

/**
 * 字符串工具
 */
public class StringUtil {

	// 取url中key对应的值
	public static String getConString(String url, String key) {
		// Example: "a?id=5&x=1" with key "id" finds "id=", skips its 3 characters and stops at
		// "&", giving "5"; a missing key gives "".
		int start = url.indexOf(key + "=");
		if (start < 0) {
			return "";
		}
		start += key.length() + 1;
		int end = url.indexOf("&", start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}
}

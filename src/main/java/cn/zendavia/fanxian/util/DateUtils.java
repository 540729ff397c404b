/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds.
 */
package cn.zendavia.fanxian.util;

/**
 * 时间工具
 */
public class DateUtils {

	// 秒数转为 时:分:秒
	public static String splitTime(int seconds) {
		// Example: 3725 gives 01:02:05; hours do not wrap at 24, so 90000 gives 25:00:00.
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
}

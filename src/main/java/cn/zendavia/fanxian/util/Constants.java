package cn.zendavia.fanxian.util;

/**
 * 全局变量
 */
public class Constants {
	// 个人中心是否需要刷新
	public static boolean MINEINFO_REFRESH;
	// 当前订单号
	public static String ORDER_ID = "";
	// 终端信息参数
	public static String MOBILE_INFO = "";
}

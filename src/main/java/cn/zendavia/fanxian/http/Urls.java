/*
 * Holds the base address of the app's backend and the endpoint URLs built from it. The base is
 * kept in memory in currentServer, the setters persist it in preferences under "service", and
 * getCurrentServer reloads it from there when the in-memory value is empty. The endpoint fields
 * are computed once, when the class is initialized, from whatever getCurrentServer returns at that
 * moment. A later setCurrentServer call changes getCurrentServer's result but not those fields.
 */
package cn.zendavia.fanxian.http;

import cn.zendavia.fanxian.storages.PreferencesStore;

public class Urls {

	/**
	 * An empty or blank value means "not loaded"; getCurrentServer then fills it from preferences.
	 */
	private static String currentServer = "";

	public static final int SERVER_DEFAULT = 0x00;
	public static final int SERVER_DEV = 0x01;
	public static final int SERVER_HF = 0x02;

	/**
	 * These server fields and currentServer are declared above the endpoint fields. Static
	 * initializers run in source order, so both are already set when the endpoint fields call
	 * getCurrentServer. If they were moved below, the fallback passed to readString would still be
	 * null.
	 */
	public static String SERVERS_DEV = "https://dev.rebate-app.example";

	public static String SERVERS_FX = "https://main.rebate-app.example";

	public static String SERVERS_HF = "https://hotfix.rebate-app.example";

	/**
	 * Clears only the in-memory value and leaves the stored preference, so the next
	 * getCurrentServer call reloads the persisted server.
	 */
	public static void setCurrentServer() {
		currentServer = "";
	}

	public static void setCurrentServer(String server) {
		currentServer = server;
		PreferencesStore.getInstance().save("service", server);
	}

	/**
	 * Any code other than SERVER_DEV and SERVER_HF, including SERVER_DEFAULT, selects SERVERS_FX.
	 * For example, setCurrentServer(5) stores SERVERS_FX.
	 */
	public static void setCurrentServer(int code) {
		switch (code) {
			case SERVER_DEV:
				currentServer = SERVERS_DEV;
				break;
			case SERVER_HF:
				currentServer = SERVERS_HF;
				break;
			default:
				currentServer = SERVERS_FX;
				break;
		}
		PreferencesStore.getInstance().save("service", currentServer);
	}

	public static String getCurrentServer() {
		if (currentServer == null || currentServer.trim().equals("")) {
			// SERVERS_FX is returned and cached when nothing has been saved under "service".
			currentServer = PreferencesStore.getInstance().readString("service", SERVERS_FX);
		}
		return currentServer;
	}

	// http部分地址
	// 商家列表H5地址
	public static String SHOPLIST = getCurrentServer() + "/webview.php?page=index";
	// 我的红包H5地址
	public static String MYREDBAGS = getCurrentServer() + "/webview.php?page=hongbao";
	// 我的账单H5地址
	public static String MYZHANGDAN = getCurrentServer() + "/webview.php?page=zhangdan";
	// 分享赚收益H5地址
	public static String SHARE = getCurrentServer() + "/webview.php?page=share";
	// 搜索商家
	public static String SEARCH = getCurrentServer() + "/webview.php?page=search";
	// 用户协议
	public static String AGREEMENT = "http://www.rebate-app.example/protocol.html";

	// 主城区域
	public static String AREALIST = getCurrentServer() + "/api/mobile/merchant/lists";

	// 微信
	public static String WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
	/**
	 * The WeChat OAuth and user-info addresses are absolute and do not depend on the selected
	 * server.
	 */
	public static String WX_GET_INFO = "https://api.weixin.qq.com/sns/userinfo";
	public static String WX_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token";

	// 获取短信验证码http地址
	public static String GETCAPTCHA = getCurrentServer() + "/api/sms/register";
	// 重置密码获取短信验证码http地址
	public static String GETCAPTCHA_RESET = getCurrentServer() + "/api/sms/resetpassword";
	// 登录获取短信验证码http地址
	public static String GETCAPTCHA_LOGIN = getCurrentServer() + "/api/sms/login";
	// 第三方登录与用户绑定获取短信验证码http地址
	public static String GETCAPTCHA_BIND = getCurrentServer() + "/api/sms/bind";
	// 第三方登录与已有用户绑定http地址
	public static String MOBILEBIND = getCurrentServer() + "/api/mobile/user/mobilebind";
	// 微信登录
	public static String WX_REGIST = getCurrentServer() + "/api/mobile/weixin/login";
	// 注册http地址
	public static String REGIST = getCurrentServer() + "/api/mobile/user/register";
	// 登录http地址
	public static String LOGIN = getCurrentServer() + "/api/mobile/user/login";
	// 修改密码http地址
	public static String EDITPSSSWORD = getCurrentServer() + "/api/mobile/user/resetpassword";
	// 获取用户信息http地址
	public static String USERCENTER = getCurrentServer() + "/api/mobile/user/center";
	// 支付http地址
	public static String GETORDERINFO = getCurrentServer() + "/api/mobile/pay/index";
	// 我的账单http地址
	public static String ORDERLIST = getCurrentServer() + "/api/mobile/user/orders";
	// 红包列表http地址
	public static String REDBAGLIST = getCurrentServer() + "/api/mobile/user/redbags";
	// 券码缴费http地址
	public static String PAYCONFIRM = getCurrentServer() + "/api/mobile/pay/confirm";
	// 获取支付状态http地址
	public static String CHECKPAYINFO = getCurrentServer() + "/api/mobile/pay/paid";
	// 撤销一笔支付http地址
	public static String CONCELPAY = getCurrentServer() + "/api/mobile/pay/cancel";
	// 评论、留言http地址
	public static String SENDCOMMENT = getCurrentServer() + "/api/mobile/comment/post";
	// 获取分享数量http地址
	public static String GETSHAREVALUE = getCurrentServer() + "/api/mobile/share/pullNew";
	// 位置上报http地址
	public static String SENDLOCATION = getCurrentServer() + "/api/mobile/coordinate/location";
}

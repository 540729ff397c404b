/*
 * Central navigator that starts app screens from whichever activity was last passed to
 * getInstance. It adds extras where needed, such as the login back flag, a user, a region id, a
 * URL, an order string or comment data. It is a process-wide singleton, so the owner is shared
 * state that each getInstance call replaces. It also keeps a list of activities that callers
 * register with pushActivity and remove with popActivity. popAllActivity finishes all of them, and
 * gotoMainActivity and exitApp use it to clear the back stack.
 */
package cn.zendavia.fanxian.biz;

import android.app.Activity;
import android.content.Intent;

import cn.zendavia.fanxian.activity.AgreementActivity;
import cn.zendavia.fanxian.activity.CaptchaLogin;
import cn.zendavia.fanxian.activity.CommentActivity;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.activity.MobileBindActivity;
import cn.zendavia.fanxian.activity.MyOrderPageActivity;
import cn.zendavia.fanxian.activity.MyRedbagsPageActivity;
import cn.zendavia.fanxian.activity.PayActivity;
import cn.zendavia.fanxian.activity.PswdEditActivity;
import cn.zendavia.fanxian.activity.RegistActivity;
import cn.zendavia.fanxian.activity.SearchShopActivity;
import cn.zendavia.fanxian.activity.SettingActivity;
import cn.zendavia.fanxian.activity.ShareAppActivity;
import cn.zendavia.fanxian.activity.ShopInfoActivity;
import cn.zendavia.fanxian.activity.UserQcodeActivity;
import cn.zendavia.fanxian.activity.WelcomActivity;
import cn.zendavia.fanxian.entity.Paid;
import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.util.Constants;

import com.dtr.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class ActivityJumpControl {
	private Activity mOwner = null;
	private ActivityJumpControl(Activity owner) {
		super();
		this.mOwner = owner;
	}

	private static ActivityJumpControl mInstance = null;
	/**
	 * Later calls do not create a new object; they repoint the owner, so the goto methods act on
	 * the activity from the most recent call. Calling getInstance right before each jump keeps the
	 * owner current.
	 */
	public static ActivityJumpControl getInstance(Activity activity) {
		if(mInstance == null) {
			mInstance = new ActivityJumpControl(activity);
		} else {
			mInstance.mOwner = activity;
			
		}
		return mInstance;
	}
	
	/**
	 * 跳转到WelcomActivity
	 */
	public void gotoWelcom() {
		Intent intent = new Intent(mOwner, WelcomActivity.class);
		mOwner.startActivity(intent);
		// Finishing the owner takes it off the back stack, so Back from the welcome screen does
		// not return to it.
		mOwner.finish();
	}
	
	/**
	 * 跳转到登录
	 */
	public void gotoLogin() {
		Intent intent = new Intent(mOwner, CaptchaLogin.class);
		// CLEAR_TOP finishes any activities above an existing login instance in the task, and the
		// owner is then finished as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mOwner.startActivity(intent);
		mOwner.finish();
	}
	/**
	 * 点击个人中心用跳转登录,能返回
	 */
	public void gotoLoginCanBack(boolean flag) {
		Intent intent = new Intent(mOwner, CaptchaLogin.class);
		// Unlike gotoLogin, the owner stays open, and the flag reaches the login screen under the
		// key "canback".
		intent.putExtra("canback", flag);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 跳转到注册
	 */
	public void gotoRegist() {
		Intent intent = new Intent(mOwner, RegistActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 跳转到绑定手机
	 */
	public void gotoMobileBind(User user) {
		Intent intent = new Intent(mOwner, MobileBindActivity.class);
		intent.putExtra("user", user);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 跳转到修改密码
	 */
	public void gotoPswdEdit() {
		Intent intent = new Intent(mOwner, PswdEditActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 返回MainActivity
	 */
	public void gotoMainActivity() {
		// The flag is raised before the stack is cleared, so it is already set by the time the
		// main screen is created.
		Constants.MINEINFO_REFRESH = true;

		// Every registered activity is finished first; the owner is finished separately below
		// because it may not be in the list.
		popAllActivity();
		Intent intent = new Intent(mOwner, MainActivity.class);
		mOwner.startActivity(intent);
		mOwner.finish();
	}
	
	/**
	 * 搜索界面
	 */
	public void gotoSearch(int regionId) {
		Intent intent = new Intent(mOwner, SearchShopActivity.class);
		intent.putExtra("regionid", regionId);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 商户网页
	 */
	public void gotoShopInfo(String url){
		Intent intent = new Intent(mOwner,ShopInfoActivity.class);
		intent.putExtra("url", url);
		mOwner.startActivity(intent);
	}
	

	/**
	 * 扫描二维码
	 */
	public void gotoQcodeActivity(){
		Intent intent = new Intent(mOwner,CaptureActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 去支付
	 * @param orderstr
	 */
	public void gotoPay(String orderstr) {
		Intent intent = new Intent(mOwner,PayActivity.class);
		
		intent.putExtra("orderstr", orderstr);
		mOwner.startActivity(intent);
		// The owner is finished, so leaving the payment screen does not land on it again.
		mOwner.finish();
	}

	

	/**
	 * 设置中心
	 *
	 */
	public void gotoSetting() {
		Intent intent = new Intent(mOwner, SettingActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 评论界面
	 * @param paid
	 * @param shareValue 
	 */
	public void gotoComment(Paid paid, ShareValue shareValue) {
		Intent intent = new Intent(mOwner, CommentActivity.class);
		intent.putExtra("paid", paid);
		intent.putExtra("shareValue", shareValue);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 我的红包
	 */
	public void gotoMyRedbags() {
		Intent intent = new Intent(mOwner, MyRedbagsPageActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 我的订单
	 */
	public void gotoMyOrders() {
		Intent intent = new Intent(mOwner, MyOrderPageActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 推荐分享
	 */
	public void gotoShareApp() {
		Intent intent = new Intent(mOwner, ShareAppActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 用户协议
	 */
	public void gotoAgreement() {
		Intent intent = new Intent(mOwner, AgreementActivity.class);
		mOwner.startActivity(intent);
	}
	
	/**
	 * 用户二维码
	 */
	public void gotoUserQcode(){
		Intent intent = new Intent(mOwner,UserQcodeActivity.class);
		mOwner.startActivity(intent);
	}

	/**
	 * 保存Activity 到自定义列表
	 */
	private ArrayList<Activity> mArrayList = new ArrayList<Activity>();

	public void pushActivity(Activity activity) {
		mArrayList.add(activity);
	}

	public void popActivity(Activity activity) {
		mArrayList.remove(activity);
	}

	public void popAllActivity() {
		// Takes from the end, so the most recently pushed activity is finished first. Each pass
		// removes one entry, so the loop ends once the list is empty.
		while (mArrayList.size() > 0) {
			Activity ac = mArrayList.get(mArrayList.size() - 1);
			ac.finish();
			popActivity(ac);
		}
	}
	
	public void exitApp(Activity activity) {
		popAllActivity();
		// Ends the process with status 0 right after the registered activities are finished.
		System.exit(0);
	}
}

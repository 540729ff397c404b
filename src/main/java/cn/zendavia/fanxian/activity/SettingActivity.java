/*
 * Settings screen with entries for changing the password, the user agreement and logging out, plus
 * a label showing the app version. Navigation goes through ActivityJumpControl. Logout first
 * clears the locally stored user info, then pops the tracked activities and opens the login
 * screen.
 */
package cn.zendavia.fanxian.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.util.SystemUtil;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_titlebar_back;//标题栏返回按钮
	private TextView tv_title;//标题栏标题
	private RelativeLayout rl_pswd;//修改密码
	private RelativeLayout rl_agreement;//用户协议
	private TextView tv_version;//版本号
	private Button btn_logout;//退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Below API 21 the tint library colours the status bar; from 21 up the window does it
		// directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.layout_header_color);
		} else {
			getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
		}
		initView();
	}

	public void initView() {
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_title.setText("设置");
		rl_pswd = (RelativeLayout) findViewById(R.id.rl_setting_pswd);
		rl_agreement = (RelativeLayout) findViewById(R.id.rl_setting_agreement);
		tv_version = (TextView) findViewById(R.id.tv_version);
		btn_logout = (Button) findViewById(R.id.btn_logout);

		// A version name "1.2" shows as "V1.2"; when getVersionName returns "", only "V" is shown.
		tv_version.setText("V" + SystemUtil.getVersionName(this));

		rl_titlebar_back.setOnClickListener(this);
		rl_pswd.setOnClickListener(this);
		rl_agreement.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			finish();
			break;
		case R.id.rl_setting_pswd: // 修改密码
			ActivityJumpControl.getInstance(this).gotoPswdEdit();
			break;
		case R.id.rl_setting_agreement: // 用户协议
			ActivityJumpControl.getInstance(this).gotoAgreement();
			break;
		case R.id.btn_logout: // 退出登录
			// Stored user info is cleared before any navigation, and the activities are popped
			// before the login screen is started.
			new UserBusiness().clearLocalInfo();
			ActivityJumpControl.getInstance(this).popAllActivity();
			ActivityJumpControl.getInstance(this).gotoLogin();
			break;
		}
	}
}

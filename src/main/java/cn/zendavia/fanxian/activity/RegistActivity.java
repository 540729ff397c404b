/*
 * Collects a phone number, SMS captcha and password, asks the server for a captcha, then posts the
 * registration and, on success, stores the returned user and opens the main screen. As the user
 * types, the mobile field reformats itself into a 3-4-4 dash pattern. The captcha button is
 * enabled only when the text is 13 characters long and no countdown is running. Pressing it strips
 * the dashes, sends the request and starts the runnable countdown on handler. A failed request or
 * the countdown reaching zero calls resetCaptchaButton, which stops the runnable and puts time_s
 * back to 60.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_titlebar_back;//标题栏返回按钮
	private TextView tv_title;//标题栏标题
	private EditText et_mobile;//手机号码
	private EditText et_verify;//验证码
	private EditText et_pswd;//密码
	private Button btn_getCaptcha;//获取验证码按钮
	private Button btn_regist;//注册按钮
	private String mobile, captcha, password;
	/**
	 * Shown just before regist() is called and cancelled in both of its callbacks, so it stays up
	 * for the whole request.
	 */
	private Dialog wtDialog;//等待页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// Below API 21 the window has no setStatusBarColor, so the tint library colours the status
		// bar; from 21 up the window API does it directly.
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
		wtDialog = SystemUtil.createLoadingDialog(this, false);
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_title.setText("注册");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_verify = (EditText) findViewById(R.id.et_verify);
		et_pswd = (EditText) findViewById(R.id.et_pswd);
		btn_getCaptcha = (Button) findViewById(R.id.btn_verify);
		btn_regist = (Button) findViewById(R.id.btn_regist);

		rl_titlebar_back.setOnClickListener(this);
		btn_getCaptcha.setOnClickListener(this);
		btn_regist.setOnClickListener(this);

		// 输入完整手机号前不能获取验证码
		btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
		btn_getCaptcha.setClickable(false);

		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 13 is 11 digits plus two dashes; time_s equal to 60 means no countdown is
				// running, so typing cannot re-enable the button mid-countdown.
				if (s.length() == 13 && time_s == 60) {
					btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
					btn_getCaptcha.setClickable(true);
				} else {
					btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
					btn_getCaptcha.setClickable(false);
				}
				if (s == null || s.length() == 0) return;
				StringBuilder sb = new StringBuilder();
				// 按 3-4-4 的格式重新插入分隔符
				for (int i = 0; i < s.length(); i++) {
					// Every non-dash character is kept, plus whatever sits at index 3 or 8, the
					// dash slots. Example: typing "1381" makes sb "1381" at length 4, so a dash is
					// inserted before the last char, giving "138-1".
					if (i == 3 || i == 8 || s.charAt(i) != '-') {
						sb.append(s.charAt(i));
						if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != '-') {
							sb.insert(sb.length() - 1, '-');
						}
					}
				}
				// setText below fires this watcher again; on that pass the text already matches,
				// so this check stops the recursion.
				if (!sb.toString().equals(s.toString())) {
					// The cursor goes after the typed char, and one further when a dash was just
					// inserted there. Example: typing '1' at start 3 into "138" gives "138-1"; the
					// char at 3 is '-' and before is 0, so index becomes 5. On a one-char delete
					// it falls back to start.
					int index = start + 1;
					if (start < sb.length() && sb.charAt(start) == '-') {
						if (before == 0) {
							index++;
						} else {
							index--;
						}
					} else {
						if (before == 1) {
							index--;
						}
					}
					et_mobile.setText(sb.toString());
					// Clamped because index can point past the end of the rebuilt text.
					et_mobile.setSelection(Math.min(index, sb.length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			finish();
			break;
		case R.id.btn_verify: // 获取验证码
			// Dashes are removed so the length check sees only the 11 digits.
			mobile = et_mobile.getText().toString().replace("-", "");
			if (mobile.equals("") || mobile.length() != 11) {
				T.showCenterToast(this, "请输入正确的手机号");
				break;
			}
			getCaptcha(mobile);
			// The button is disabled and the countdown starts at once, without waiting for the
			// reply; getCaptcha's error paths undo this through resetCaptchaButton.
			btn_getCaptcha.setClickable(false);
			btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
			handler.post(runnable);
			break;
		case R.id.btn_regist: // 注册
			mobile = et_mobile.getText().toString().replace("-", "");
			captcha = et_verify.getText().toString().trim();
			password = et_pswd.getText().toString().trim();
			if (mobile.equals("") || mobile.length() != 11) {
				T.showCenterToast(this, "请输入正确的手机号");
			} else if (captcha.equals("")) {
				T.showCenterToast(this, "请输入验证码");
			} else if (password.equals("")) {
				T.showCenterToast(this, "请输入密码");
			} else {
				wtDialog.show();
				regist();
			}
			break;
		}
	}

	/**
	 * 获取注册验证码
	 */
	public void getCaptcha(String mobile) {
		new OkHttpRequest.Builder().url(Urls.GETCAPTCHA + "/" + mobile)
				.get(new ResultCallback<BackString>() {
					@Override
					public void onError(Request request, Exception e) {
						resetCaptchaButton();
						T.showCenterToast(RegistActivity.this, "网络不太给力");
					}

					@Override
					public void onResponse(BackString response) {
						// Code 0 does nothing, so the countdown keeps running; any other code
						// stops it and shows the server message.
						if (response.getCode() != 0) {
							resetCaptchaButton();
							T.showCenterToast(RegistActivity.this, response.getMsg());
						}
					}
				});
	}

	/**
	 * 注册
	 */
	public void regist() {
		new OkHttpRequest.Builder().url(Urls.REGIST).addParams("mobile", mobile)
				.addParams("captcha", captcha).addParams("password", password)
				.post(new ResultCallback<BackString>() {
					@Override
					public void onError(Request request, Exception e) {
						wtDialog.cancel();
						T.showCenterToast(RegistActivity.this, "网络不太给力");
					}

					@Override
					public void onResponse(BackString response) {
						wtDialog.cancel();
						// On success the certification from the reply is attached to the user
						// before it is saved locally. The tracked activities are popped before the
						// main screen is started.
						if (response.getCode() == 0) {
							User user = response.getData().getUser();
							user.setCertification(response.getData().getCertification());
							// 记录登录信息
							new UserBusiness().setLocalInfo(user);
							ActivityJumpControl.getInstance(RegistActivity.this).popAllActivity();
							ActivityJumpControl.getInstance(RegistActivity.this).gotoMainActivity();
						} else {
							T.showCenterToast(RegistActivity.this, response.getMsg());
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the runnable does not touch the views after the activity is
		// gone.
		handler.removeCallbacks(runnable);
	}

	// 停止倒计时，恢复获取验证码按钮
	private void resetCaptchaButton() {
		btn_getCaptcha.setClickable(true);
		btn_getCaptcha.setText("获取验证码");
		btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
		handler.removeCallbacks(runnable);
		// Back at 60, the text watcher's condition can enable the button again.
		time_s = 60;
	}

	Handler handler = new Handler();
	int time_s = 60;//总计60秒
	// 验证码倒计时，每秒递减
	Runnable runnable = new Runnable() {
		public void run() {
			// Disabled on every tick so that text changes during the countdown cannot leave it
			// clickable.
			btn_getCaptcha.setClickable(false);
			btn_getCaptcha.setText("重新获取(" + time_s + ")");
			// The label shows 60, 59 … 0, one value per second; the tick that shows 0 resets the
			// button instead of scheduling another.
			if (time_s <= 0) {
				resetCaptchaButton();
			} else {
				handler.postDelayed(this, 1000);
				time_s--;
			}
		}
	};
}

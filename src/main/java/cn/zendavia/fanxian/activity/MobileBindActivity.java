/*
 * Binds a phone number to the user in the intent's user extra in two steps: request an SMS code
 * for the number, then post the number and the code. A TextWatcher keeps the number field in 3-4-4
 * form with dashes, and the dashes are stripped before any request. A 60-second countdown, driven
 * by a Runnable that reposts itself on a Handler, locks the code button. When time_s equals 60, no
 * countdown is running, and each failure path stops the runnable and resets time_s and the button
 * so the user can retry. On success the updated user is saved locally and the main screen is
 * opened.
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
 * 手机绑定
 * 
 */
public class MobileBindActivity extends BaseActivity implements View.OnClickListener
{

	private RelativeLayout rl_titlebar_back;
	private EditText et_mobile, et_verify;
	private TextView tv_title;
	private Button btn_getCaptcha, btn_define;

	private User user;
	private String mobile, captcha;
	private Dialog wtDialog;
	/**
	 * Seconds left in the countdown; 60 means idle, which the text watcher checks before it
	 * re-enables the button.
	 */
	int time_s = 60;
	Handler handler = new Handler();
	Runnable runnable = new Runnable()
	{

		@Override
		public void run()
		{
			btn_getCaptcha.setClickable(false);
			btn_getCaptcha.setText("重新获取(" + time_s + ")");
			// Tick trace: the first run shows 60, schedules the next tick in one second and drops
			// to 59. The run that finds 0 briefly writes (0), then restores the label and resets
			// to 60, so the button reopens about 60 seconds after the first run.
			if (time_s <= 0)
			{
				btn_getCaptcha.setClickable(true);
				btn_getCaptcha.setText("获取验证码");
				btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
				handler.removeCallbacks(this);
				time_s = 60;
			} else
			{
				handler.postDelayed(this, 1000);
				time_s--;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilebind);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.layout_header_color);// 通知栏所需颜色
		}else{
			getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
		}
		initView();
	}

	public void initView()
	{
		// Must be present, because the success path of verifyCaptcha calls setMobile on it.
		user = (User) getIntent().getSerializableExtra("user");
		wtDialog = SystemUtil.createLoadingDialog(this, false);
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_title.setText("绑定手机号");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_verify = (EditText) findViewById(R.id.et_verify);
		btn_getCaptcha = (Button) findViewById(R.id.btn_verify);
		btn_define = (Button) findViewById(R.id.btn_define);
		
		rl_titlebar_back.setOnClickListener(this);
		btn_getCaptcha.setOnClickListener(this);
		btn_define.setOnClickListener(this);

		// This local shadows the mobile field, which only onClick sets. The prefill is formatted
		// by hand because the text watcher is attached afterwards: 13812345678 becomes
		// 138-12345678 after the insert at 3, then 138-1234-5678 after the insert at 8.
		String mobile = new UserBusiness().getLocalInfo().getMobile();
		if (mobile.length() == 11)
		{
			StringBuffer sb = new StringBuffer(mobile);
			sb.insert(3, "-");
			sb.insert(8, "-");
			et_mobile.setText(sb);
			btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
		} else
		{
			btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
			btn_getCaptcha.setClickable(false);
		}

		et_mobile.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

				// Thirteen characters is a full 11-digit number with both dashes. This check runs
				// on the text before reformatting, and the nested call that setText triggers below
				// re-checks the formatted result.
				if (s.length() == 13 && time_s == 60)
				{
					btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
					btn_getCaptcha.setClickable(true);
				} else
				{
					btn_getCaptcha
							.setBackgroundResource(R.drawable.bg_verify_off);
					btn_getCaptcha.setClickable(false);
				}

				// 格式化手机号-之间补“-”
				if (s != null && s.length() != 0)
				{
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < s.length(); i++)
					{// 在输入时判断是否符合格式，不符合修正
						// 如果输入符合格式则全部添加
						if ((i == 3 || i == 8) || s.charAt(i) != '-')
						{
							sb.append(s.charAt(i));
							// 插入时判断字符是否符合格式
							if (sb.length() == 4 || sb.length() == 9)
							{
								if (sb.charAt(sb.length() - 1) != '-')
								{
									sb.insert(sb.length() - 1, '-');
								}
							}
						}
					}
					// Calling setText re-enters this watcher, and the second pass finds the text
					// already formatted and stops, which ends the recursion.
					if (!sb.toString().equals(s.toString()))
					{
						// Cursor placement: for 1381 typed at start 3, position 3 of the result is
						// a dash and nothing was deleted, so the index becomes 3+1+1=5, the end of
						// 138-1. A one-character deletion steps back instead, and Math.min keeps
						// the selection inside the new text.
						int index = start + 1;
						if (start < sb.length() && sb.charAt(start) == '-')
						{
							if (before == 0)
								index++;
							else
								index--;
						} else
						{
							if (before == 1)
								index--;
						}
						et_mobile.setText(sb.toString());
						et_mobile.setSelection(Math.min(index, sb.length()));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		case R.id.btn_verify:
			mobile = et_mobile.getText().toString().replace("-", "");
			if (mobile.equals("") || mobile.length() != 11)
			{
				T.showCenterToast(MobileBindActivity.this, "请输入正确的手机号");
				return;
			} else
			{
				getCaptcha(mobile);
				// The button is locked before the request returns, and getCaptcha's callbacks
				// unlock it if sending fails.
				btn_getCaptcha.setClickable(false);
				btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
				// post runs the first tick right away rather than after one second.
				handler.post(runnable);
			}
			break;
		case R.id.btn_define:
			mobile = et_mobile.getText().toString().replace("-", "");
			captcha = et_verify.getText().toString();
			if (mobile.equals("") || mobile.length() != 11)
			{
				T.showCenterToast(MobileBindActivity.this, "请输入正确的手机号");
				return;
			}
			if(captcha.equals("")){
				T.showCenterToast(MobileBindActivity.this, "请输入验证码");
				return;
			}
			verifyCaptcha();
			wtDialog.show();
			break;
		case R.id.rl_titlebar_back:
			finish();
			break;
		}
	}

	/**
	 * 获取绑定手机号验证码
	 */
	public void getCaptcha(String mobile)
	{
		new OkHttpRequest.Builder().url(Urls.GETCAPTCHA_BIND + "/" + mobile)
				.get(new ResultCallback<BackString>()
				{

					@Override
					public void onError(Request request, Exception e)
					{
						btn_getCaptcha.setClickable(true);
						btn_getCaptcha.setText("获取验证码");
						btn_getCaptcha
								.setBackgroundResource(R.drawable.bg_verify_on);
						handler.removeCallbacks(runnable);
						time_s = 60;
						T.showCenterToast(MobileBindActivity.this, "网络不太给力");
					}

					@Override
					public void onResponse(BackString response)
					{
						// Code 0 means the code was sent and the countdown keeps running. Any
						// other code shows the server's message and unlocks the button at once.
						if (response.getCode() != 0)
						{
							btn_getCaptcha.setClickable(true);
							btn_getCaptcha.setText("获取验证码");
							btn_getCaptcha
									.setBackgroundResource(R.drawable.bg_verify_on);
							handler.removeCallbacks(runnable);
							time_s = 60;
							T.showCenterToast(MobileBindActivity.this,
									response.getMsg());
						}
					}
				});
	}

	/**
	 * 验证绑定手机号验证码
	 */
	public void verifyCaptcha()
	{
		new OkHttpRequest.Builder().url(Urls.MOBILEBIND)
				.headers(new UserBusiness().getHeaders())
				.addParams("mobile", mobile).addParams("captcha", captcha)
				.post(new ResultCallback<BackString>()
				{

					@Override
					public void onError(Request request, Exception e)
					{
						wtDialog.cancel();
						T.showCenterToast(MobileBindActivity.this, "网络不太给力");
					}

					@Override
					public void onResponse(BackString response)
					{
						wtDialog.dismiss();
						// 绑定成功
						if (response.getCode() == 0)
						{
							// The new number is written into the passed user and stored through
							// setLocalInfo before the screen change.
							user.setMobile(mobile);
							new UserBusiness().setLocalInfo(user);
							ActivityJumpControl.getInstance(MobileBindActivity.this).popAllActivity();
							ActivityJumpControl.getInstance(
									MobileBindActivity.this)
									.gotoMainActivity();
						}else{
							btn_getCaptcha.setClickable(true);
							btn_getCaptcha.setText("获取验证码");
							btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
							handler.removeCallbacks(runnable);
							time_s = 60;
							T.showCenterToast(MobileBindActivity.this, response.getMsg());
						}
					}
				});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes pending ticks so the runnable no longer touches the button once the activity is
		// gone.
		handler.removeCallbacks(runnable);
	}
}

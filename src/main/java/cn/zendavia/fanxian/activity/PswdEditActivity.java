/*
 * Runs a two-step password reset: the user first proves ownership of a phone number with an SMS
 * captcha, then enters a new password twice. Step one sends the mobile and captcha to
 * Urls.EDITPSSSWORD and, on code 0, sets step to 2 and swaps the phone and captcha inputs for the
 * two password inputs. Step two posts mobile, captcha and password to the same URL and saves the
 * returned user locally, reusing the mobile and captcha captured in step one. A Handler-driven
 * runnable counts down on the captcha button, and time_s is shared between that countdown, the
 * request callbacks and the phone text watcher.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackData;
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
 * 
 * @ClassName: PswdEditActivity
 * @Description: 密码修改界面
 *
 */
public class PswdEditActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_mobile;//手机号码
	private EditText et_pswd1;//设置的密码
	private EditText et_pswd2;//确认密码
	private EditText et_verify;//验证码
	private Button btn_getCaptcha;//获取验证码按钮
	private Button btn_define;//确认按钮
	private RelativeLayout rl_titlebar_back;//标题栏返回按钮
	private TextView tv_title;//标题栏标题
	private int step=1;//该界面进程：1：检查用户是否合法；2：设置新密码
	private String mobile;//手机号码
	private String captcha;//验证码
	private String pswd1;//设置的密码
	private String pswd2;//确认密码
	private Dialog wtDialog;//等待页面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passwdedit);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        }else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
        }
		initView();
	}

	public  void initView(){
		wtDialog=SystemUtil.createLoadingDialog(this, false);
	
		rl_titlebar_back=(RelativeLayout)this.findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setVisibility(View.VISIBLE);
		
		tv_title=(TextView)this.findViewById(R.id.tv_titlebar_title);
		tv_title.setText("修改密码");
		
		et_mobile=(EditText)this.findViewById(R.id.et_mobile);
		et_verify=(EditText)this.findViewById(R.id.et_verify);
		et_pswd1=(EditText)this.findViewById(R.id.et_pswd1);
		et_pswd2=(EditText)this.findViewById(R.id.et_pswd2);
		
		btn_getCaptcha=(Button)this.findViewById(R.id.btn_verify);
		btn_define=(Button)this.findViewById(R.id.btn_define);
		
		rl_titlebar_back.setOnClickListener(this);
		btn_getCaptcha.setOnClickListener(this);
		btn_define.setOnClickListener(this);

		
		// The stored mobile is shown in 3-4-4 form, e.g. 13812345678 becomes 138-12345678 after
		// the insert at 3, then 138-1234-5678 after the insert at 8. That is 13 chars, the length
		// the watcher below treats as complete; any other length leaves the captcha button
		// disabled.
		String mobile=new UserBusiness().getLocalInfo().getMobile();
		if (mobile.length()==11){
			StringBuilder str=new StringBuilder(mobile);
			str.insert(3, "-");
			str.insert(8, "-");
			et_mobile.setText(str);
			btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
		}else{
			btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
			btn_getCaptcha.setClickable(false);
		}	
		et_mobile.addTextChangedListener(new TextWatcher() {  
		    
	           
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            	// 13 characters means 11 digits plus two dashes; time_s equals 60 only while no
            	// countdown is running, so edits during a countdown cannot re-enable the button.
            	if (s.length()==13&&time_s==60) {
            		btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
                	btn_getCaptcha.setClickable(true);
    			}else{
    				btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
                	btn_getCaptcha.setClickable(false);
    			}
            	// The button state is set before this early return, so clearing the field still
            	// disables the button.
            	if(s==null||s.length()==0) return ; 
                StringBuilder sb = new StringBuilder(); 
                	// 按 3-4-4 的格式重新插入分隔符
                	for (int i = 0; i < s.length(); i++) { 
                		// Dashes are dropped except at indices 3 and 8, where any character is
                		// kept; whenever the rebuilt text reaches 4 or 9 chars ending in a
                		// non-dash, a dash is inserted before that last char, so typing 1381
                		// yields 138-1.
                		if (i==3||i==8||s.charAt(i)!='-') {
		                    sb.append(s.charAt(i));  
		                    if ((sb.length()==4||sb.length()==9)&&sb.charAt(sb.length()-1)!='-') {
		                    	  sb.insert(sb.length()-1,'-');
		                    }  
						}
                	}  
                	 // Rewriting only when the text differs stops the setText below from
                	 // recursing, because the watcher's second pass produces identical text.
                	 if (!sb.toString().equals(s.toString())){
	                    // The caret goes one past the edit, skipping an inserted dash or stepping
	                    // back over one on delete; e.g. typing 4 after 138 gives s=1384, start=3,
	                    // before=0, sb=138-4 with a dash at 3, so index=5, just after the 4,
	                    // clamped to the text length.
	                    int index = start + 1;  
	                    if (start < sb.length() && sb.charAt(start) == '-'){  
	                        if (before == 0){  
	                            index++;  
	                        }else{  
	                            index--;  
	                        }  
	                    }else{  
	                        if (before == 1){  
	                            index--;  
	                        }  
	                    } 
	                    et_mobile.setText(sb.toString());  
	                    et_mobile.setSelection(Math.min(index, sb.length()));  
                 }    
            }  
   
            @Override  
            public void afterTextChanged(Editable s) {      
            }  
   
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
        });  
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_titlebar_back:
			this.finish();
			break;
		case R.id.btn_verify:
			// Dashes are stripped so the check and the request use the bare 11 digits. The
			// countdown starts at once rather than after the response; the failure callbacks in
			// getCaptcha undo it.
			mobile=et_mobile.getText().toString().replace("-", "");
			if (mobile.equals("")||mobile.length()!=11) {
				T.showCenterToast(this,"请输入正确的手机号");	
				break;
			}
			getCaptcha(mobile);
			btn_getCaptcha.setClickable(false);
			btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_off);
			handler.post(runnable);
			break;
		case R.id.btn_define:
			// step stays 1 until verifyCaptcha gets code 0; the loading dialog shown here is
			// hidden by that request's callbacks.
			if (step==1) {
				mobile=et_mobile.getText().toString().replace("-", "");
				captcha=et_verify.getText().toString();
				if (mobile.equals("")||mobile.length()!=11) {
					T.showCenterToast(this,"请输入正确的手机号");	
					break;
				}
				if (captcha.equals("")) {
					T.showCenterToast(this,"请输入验证码");	
					break;
				}
				verifyCaptcha();
				wtDialog.show();
			}else{
				// Passwords are trimmed and only checked for being non-empty and equal; mobile and
				// captcha still hold the values verified in step one.
				pswd1=et_pswd1.getText().toString().trim();
				pswd2=et_pswd2.getText().toString().trim();
				if (pswd1.equals("")||pswd2.equals("")) {
					T.showCenterToast(this,"密码格式错误");
					break;
				}
				if (!pswd1.equals(pswd2)) {
					T.showCenterToast(this,"密码不一致");
					break;
				}
				editPasswd(mobile,captcha, pswd2);
				wtDialog.show();
			}
			break;
		}
		
	}
	
	/**
	 * 获取验证码
	 * @param mobile
	 */
	public void getCaptcha(final String mobile){
	        // The number is appended to the URL path. On code 0 nothing changes and the countdown
	        // keeps running; on a network error or a non-zero code, the button is restored, the
	        // countdown cancelled and time_s reset to 60 so the watcher can enable the button
	        // again.
	        new OkHttpRequest.Builder()
	        	.url(Urls.GETCAPTCHA_RESET+"/"+mobile)
	        	.get(new ResultCallback<BackString>() {
		                	@Override
		                    public void onError(Request request, Exception e) {
		                		btn_getCaptcha.setClickable(true);
		                		btn_getCaptcha.setText("获取验证码");
		                		btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
		                		handler.removeCallbacks(runnable);
		                		time_s=60;
		                		T.showCenterToast(PswdEditActivity.this,"网络不太给力");
		                    }
		                    @Override
		                    public void onResponse(BackString response) {
		                    	if (response.getCode()!=0) {
		                    		btn_getCaptcha.setClickable(true);
			                		btn_getCaptcha.setText("获取验证码");
			                		btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
			                		handler.removeCallbacks(runnable);
			                		time_s=60;
			                		T.showCenterToast(PswdEditActivity.this,response.getMsg());	
								}
		                    }
	    });
	}
	
	public void verifyCaptcha(){
	        // Sends the mobile and captcha fields set in onClick. Code 0 moves to step 2 and hides
	        // the phone, captcha and captcha-button views. Any other code keeps step 1 and resets
	        // the captcha button so a new code can be requested.
	        new OkHttpRequest.Builder()
			        .url(Urls.EDITPSSSWORD)
			        .addParams("mobile", mobile)
			        .addParams("captcha", captcha)
			        .post(new ResultCallback<BackString>() {
                    
		                    @Override
		                    public void onError(Request request, Exception e) {
		                    	wtDialog.hide();
		                    	T.showCenterToast(PswdEditActivity.this, "网络异常，请检查您的网络！！！");
		                    }
		
		                    @Override
		                    public void onResponse(BackString response) {
		                    	wtDialog.hide();
		                    	if (response.getCode()==0) {
		                    		step=2;
		                    		btn_define.setText("确定");
		                    		et_mobile.setVisibility(View.INVISIBLE);
		                    		et_verify.setVisibility(View.INVISIBLE);
		                    		btn_getCaptcha.setVisibility(View.INVISIBLE);
		                    		et_pswd1.setVisibility(View.VISIBLE);
		                    		et_pswd2.setVisibility(View.VISIBLE);
								}else{
									btn_getCaptcha.setClickable(true);
			                		btn_getCaptcha.setText("获取验证码");
			                		btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
			                		handler.removeCallbacks(runnable);
			                		time_s=60;
		                    		T.showCenterToast(PswdEditActivity.this,response.getMsg());
								}
		                    }
		     });
	}
	
	public void editPasswd(final String mobile,String captcha,final String passwd){
        // The parameters shadow the mobile and captcha fields. On code 0, the response data's user
        // gets the certification from the same data and is saved through
        // UserBusiness.setLocalInfo; a centred toast is then shown and the activity finishes.
        // Otherwise the server message is shown and the password inputs stay for another try.
        new OkHttpRequest.Builder()
		        .url(Urls.EDITPSSSWORD)
		        .addParams("mobile", mobile)
		        .addParams("password", passwd)
		        .addParams("captcha", captcha)
		        .post(new ResultCallback<BackString>() {
                
	                    @Override
	                    public void onError(Request request, Exception e) {
	                    	wtDialog.cancel();
                			T.showCenterToast(PswdEditActivity.this,"网络不太给力");
	                    }
	
	                    @Override
	                    public void onResponse(BackString response) {
	                    	wtDialog.dismiss();
	                    	if (response.getCode()==0) {
	                    		BackData backData= response.getData();
	            				User user=backData.getUser();
	            				user.setCertification(response.getData().getCertification());
	            				new UserBusiness().setLocalInfo(user);
	            				Toast toast=Toast.makeText(PswdEditActivity.this, "修改成功", 
	            						Toast.LENGTH_SHORT);
	            				toast.setGravity(Gravity.CENTER, 0, 0);
	            				toast.show();
	            				PswdEditActivity.this.finish();
							}else{
								T.showCenterToast(PswdEditActivity.this,
		                    						response.getMsg());
							}
	                    }
	     });
	}
	
	 Handler handler = new Handler();
	  /**
	   * Also serves as the idle flag: 60 means no countdown is running, which the text watcher
	   * checks.
	   */
	  int time_s = 60;//总计60秒
	  Runnable runnable = new Runnable() {
	    // Each tick shows the current value, then reschedules itself after 1000 ms and decrements,
	    // so the label runs from 60 down to 0. At 0 it restores the button and resets time_s to 60
	    // instead of rescheduling.
	    public void run() {
	    	btn_getCaptcha.setClickable(false);	
	    	btn_getCaptcha.setText("重新获取("+time_s+")");
	        if (time_s <= 0) {
	        	btn_getCaptcha.setClickable(true);
	        	btn_getCaptcha.setText("获取验证码");
	        	btn_getCaptcha.setBackgroundResource(R.drawable.bg_verify_on);
	        	handler.removeCallbacks(runnable);
	        	time_s=60;
	        } else {
	            handler.postDelayed(this, 1000);
	            time_s--;
	        }
	    }
	  };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick so the runnable stops updating the button once the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
}

/*
 * Login screen for a phone number, offering captcha-code or password login, WeChat authorization,
 * and jumps to the agreement, registration, password recovery and main pages. onCreate reads the
 * "canback" extra and calls initView, which binds views, routes most clicks to onClick, and
 * formats the phone number as 3-4-4 with dashes while it is typed. Requesting a code starts a
 * one-second Handler countdown kept in time_s. The network callbacks stop that countdown and reset
 * time_s to 60 when the code request or captcha login fails. A successful login stores the user
 * through UserBusiness, pops all activities and opens the main activity.
 */
package cn.zendavia.fanxian.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.MyApplication;
import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.Certification;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.ServerChangeDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;

import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

public class CaptchaLogin extends BaseActivity implements View.OnClickListener {
    private Button btn_back; // 退出
    private TextView btn_changeServer; // 切换服务器
    private Button btn_captcha; // 获取验证码
    private Button btn_login; // 登录
    private Button btn_regist; // 注册
    private Button btn_wxlogin; // 微信登录

    private RelativeLayout rl_captcha; // 验证码登录
    private RelativeLayout rl_pswd; // 密码登录

    private LinearLayout ll_agree; // 协议

    private EditText et_mobile; // 手机号
    private EditText et_captcha; // 验证码
    private EditText et_pswd; // 密码
    private ImageView iv_pswd_eye; // 密码可视点点
    private TextView tv_pslogin; // 密码登录，验证码登陆切换
    private TextView tv_findpswd; // 找回密码
    private TextView tv_try; // 试一下
    private TextView tv_agreement; // 用户协议

    private Dialog wtDialog; // 等待

    /**
     * mobile starts empty and is overwritten with the dash-free number each time the code or login
     * button is handled.
     */
    private String mobile = "", captcha, password;
    /**
     * Seconds left in the captcha countdown. The value 60 also means no countdown is running, and
     * the phone watcher checks for it before lighting the code button.
     */
    private int time_s = 60;
    /**
     * Read from the launching intent. True shows the back button and hides the try-it link; false
     * does the reverse.
     */
    private boolean canback = false;
    /**
     * Stays false until the first long press on the server label; after that a plain click opens
     * the server dialog.
     */
    private boolean showServie = false; // 点击服务器列表标识
    /**
     * Toggled by the eye icon; true means the password field currently shows plain text.
     */
    private Boolean showPs = false; // 密码是否可视
    private int loginType = 0; // 0为验证码登录，1为密码登录

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_captcha_login);
        instance = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 设置透明状态栏

        // Defaults to false when the extra is absent, giving the try-it layout.
        canback = getIntent().getBooleanExtra("canback", false);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismisses any wait dialog still up when the screen returns, such as the one left showing
        // by the WeChat button. wtDialog is non-null here because onCreate has already run
        // initView.
        wtDialog.cancel();
    }

    // 初始化控件
    public void initView() {
        btn_changeServer = (TextView) findViewById(R.id.btn_changeServer);
        // Created before any listener is set, because onResume and the click and network handlers
        // all call show or cancel on it.
        wtDialog = SystemUtil.createLoadingDialog(this, true);

        btn_back = (Button) findViewById(R.id.btn_exitx);
        btn_captcha = (Button) findViewById(R.id.btn_verify);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_wxlogin = (Button) findViewById(R.id.btn_wxlogin);

        rl_captcha = (RelativeLayout) findViewById(R.id.rl_captcha);
        rl_pswd = (RelativeLayout) findViewById(R.id.rl_pswd);

        ll_agree = (LinearLayout) findViewById(R.id.ll_agree);

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_captcha = (EditText) findViewById(R.id.et_verify);
        et_pswd = (EditText) findViewById(R.id.et_pswd);

        iv_pswd_eye = (ImageView) findViewById(R.id.iv_pswd_eye);

        tv_pslogin = (TextView) findViewById(R.id.tv_pslogin);
        tv_findpswd = (TextView) findViewById(R.id.tv_findpswd);
        tv_try = (TextView) findViewById(R.id.tv_try);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);

        if (canback) {
            btn_back.setVisibility(View.VISIBLE);
            tv_try.setVisibility(View.INVISIBLE);
        } else {
            btn_back.setVisibility(View.INVISIBLE);
            tv_try.setVisibility(View.VISIBLE);
        }
        btn_back.setOnClickListener(this);
        btn_captcha.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        iv_pswd_eye.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_wxlogin.setOnClickListener(this);
        tv_pslogin.setOnClickListener(this);
        tv_findpswd.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_try.setOnClickListener(this);

        // 切换服务器
        btn_changeServer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks do nothing until a long press has set showServie.
                if (showServie) {
                    ServerChangeDialog scDialog = new ServerChangeDialog(CaptchaLogin.this);
                    scDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // After the dialog closes, the label is refreshed from the "service"
                            // preference, which the dialog may have changed.
                            String server = PreferencesStore.getInstance().readString("service", "");
                            showServersTag(server);
                        }
                    });
                    scDialog.show();
                }
            }
        });

        // 长点击弹出切换服务器列表
        btn_changeServer.setLongClickable(true);

        btn_changeServer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only the first long press changes anything; later ones just consume the event.
                if (!showServie) {
                    showServie = true;

                    String server = PreferencesStore.getInstance().readString("service", "");
                    showServersTag(server);
                }
                // Returning true consumes the long press, so the same touch does not also fire the
                // click listener and open the dialog immediately.
                return true;
            }
        });

        // 手机号按 3-4-4 格式插入'-'
        et_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs after every edit, including the ones caused by setText below; blank text is
                // left untouched.
                if (s != null && !s.toString().trim().equals("")) {

                    // 改变按钮颜色，点亮
                    if (s.length() == 13 && time_s == 60) {

                        btn_captcha.setBackgroundResource(R.drawable.bg_verify_on);
                    } else {
                        btn_captcha.setBackgroundResource(R.drawable.bg_verify_off);
                    }

                    // Rebuilds the text. Dashes are dropped except at input indexes 3 and 8, and
                    // whenever the result reaches 4 or 9 characters ending in a digit, a dash is
                    // inserted before that digit. Typing "1381" yields "138-1".
                    StringBuilder sb = new StringBuilder();

                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8 && s.charAt(i) == '-') {
                            continue;
                        } else {
                            sb.append(s.charAt(i));
                            if (sb.length() == 4 || sb.length() == 9) {
                                if (sb.charAt(sb.length() - 1) != '-') {
                                    sb.insert(sb.length() - 1, '-');// 在第4、9位插入'-'
                                }
                            }
                        }
                    }

                    // 如果不等于原字符串
                    if (!sb.toString().equals(s.toString())) {

                        // The cursor target starts just after the edited position. Typing 1 after
                        // "138" gives start 3 and before 0; the rebuilt "138-1" has a dash at 3,
                        // so index grows from 4 to 5, after the 1. Deleting the first dash of
                        // "138-1234-5678" gives start 3 and before 1; the dash is rebuilt at 3, so
                        // index drops from 4 to 3.
                        int index = start + 1;

                        if (start < sb.length() && sb.charAt(start) == '-') {
                            if (before == 0) {
                                index++;
                            } else {
                                index--;
                            }
                        } else {
                            // With no dash at start, a one-character deletion moves the cursor
                            // back to start.
                            if (before == 1) {
                                index--;
                            }
                        }

                        et_mobile.setText(sb.toString());
                        // 设置索引位置
                        et_mobile.setSelection(Math.min(index, sb.length()));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes any spaces and puts the cursor at the end of the remaining text.
                if (et_mobile.getText().toString().contains(" ")) {
                    et_mobile.setText(et_mobile.getText().toString().replace(" ", ""));
                    et_mobile.setSelection(et_mobile.getText().toString().replace(" ", "").length());
                }
            }
        });
    }

    // 显示相应的登录布局
    private void changeView() {
        // loginType 0 shows the captcha form with the agreement row. 1 shows the password form
        // with the register and find-password links. Any other value changes nothing.
        if (loginType == 0) {
            rl_captcha.setVisibility(View.VISIBLE);
            rl_pswd.setVisibility(View.INVISIBLE);

            btn_regist.setVisibility(View.INVISIBLE);
            tv_pslogin.setText("手机密码登陆");

            ll_agree.setVisibility(View.VISIBLE);
            tv_findpswd.setVisibility(View.INVISIBLE);
        } else {
            if (loginType == 1) {
                rl_captcha.setVisibility(View.INVISIBLE);
                rl_pswd.setVisibility(View.VISIBLE);

                btn_regist.setVisibility(View.VISIBLE);
                tv_pslogin.setText("手机验证码登陆");

                ll_agree.setVisibility(View.INVISIBLE);
                tv_findpswd.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps the stored server address to a short label by case-insensitive substring, checked in
     * the order dev, hotfix, fanxian. An address matching none is shown as is, and an empty one
     * restores the default text.
     */
    private void showServersTag(String server) {
        if (!server.equals("")) {
            if (server.toLowerCase().contains("dev"))
                btn_changeServer.setText("Dev");
            else if (server.toLowerCase().contains("hotfix"))
                btn_changeServer.setText("HotFix");
            else if (server.toLowerCase().contains("fanxian"))
                btn_changeServer.setText("FanXian");
            else
                btn_changeServer.setText(server);
        } else {
            btn_changeServer.setText("切换服务器");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so the runnable stops updating the button once the
        // screen is destroyed.
        wtDialog.cancel();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_exitx: // 退出
                this.finish();
                break;

            case R.id.btn_verify: // 获取验证码
                // The formatter's dashes are stripped, and only an exact 11-character result
                // passes the check.
                mobile = et_mobile.getText().toString().replace("-", "");

                if (mobile.equals("") || mobile.length() != 11) {
                    T.showCenterToast(CaptchaLogin.this, "请输入正确的手机号");
                } else {
                    // 发送网络请求
                    getCaptcha(mobile);

                    // The countdown starts right away, before the server answers, and getCaptcha's
                    // failure paths undo it. post rather than postDelayed makes the label show 60
                    // immediately.
                    btn_captcha.setClickable(false);
                    btn_captcha.setBackgroundResource(R.drawable.bg_verify_off);
                    handler.post(runnable); // 发送消息，postDelayed发送中
                }
                break;

            case R.id.iv_pswd_eye: // 密码可视

                // 点击一次变为可视，点击一次变为不可视
                if (!showPs) {
                    /*
                     * inputtype与光标位置 明文为145，暗文为129
                     */
                    // 显示密码
                    et_pswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // Moves the cursor back to the end of the text after the input type changes.
                    et_pswd.setSelection(et_pswd.getText().toString().length());

                    iv_pswd_eye.setImageResource(R.drawable.icon_show);

                    showPs = true;
                } else {
                    et_pswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_pswd.setSelection(et_pswd.getText().toString().length());

                    iv_pswd_eye.setImageResource(R.drawable.icon_hide);

                    showPs = false;
                }
                break;
            case R.id.tv_pslogin: // 登录切换

                // Flips between 0 and 1, and changeView then shows the matching form.
                if (loginType == 0) {

                    loginType = 1;

                } else if (loginType == 1) {

                    loginType = 0;

                }

                changeView();
                // 页面切换
                break;

            case R.id.tv_findpswd: // 找回密码

                ActivityJumpControl.getInstance(this).gotoPswdEdit();

                break;

            case R.id.btn_login: // 登录

                // Unlike the code button, login also trims the text and removes spaces before
                // checking for 11 digits.
                mobile = et_mobile.getText().toString().trim().replace(" ", "").replace("-", "");

                // Validation checks the phone first, then the code or password. The wait dialog is
                // shown only once input passes, and each network callback cancels it.
                if (loginType == 0) {
                    captcha = et_captcha.getText().toString().trim();

                    if (mobile.equals("") || mobile.length() != 11) {
                        T.showCenterToast(CaptchaLogin.this, "请输入正确的手机号");
                    } else if (captcha.equals("")) {
                        T.showCenterToast(CaptchaLogin.this, "请输入验证码");
                    } else {
                        // 登录接口
                        wtDialog.show();

                        captchaLogin(mobile, captcha);
                    }
                } else if (loginType == 1) {

                    password = et_pswd.getText().toString().trim();

                    if (mobile.equals("") || mobile.length() != 11) {
                        T.showCenterToast(CaptchaLogin.this, "请输入正确的手机号");
                    } else if (password.equals("")) {
                        T.showCenterToast(CaptchaLogin.this, "请输入密码");
                    } else {
                        // 登录接口
                        wtDialog.show();

                        pswdLogin(mobile, password);
                    }
                }

                break;

            case R.id.tv_agreement: // 用户协议

                ActivityJumpControl.getInstance(this).gotoAgreement(); // 跳转到用户协议

                break;

            case R.id.btn_regist: // 注册

                ActivityJumpControl.getInstance(this).gotoRegist(); // 跳转到注册界面

                break;

            case R.id.btn_wxlogin: // 微信登录

                // Shown before wxLogin, which cancels it if WeChat is missing. Otherwise it stays
                // up until onResume cancels it when the screen comes back.
                wtDialog.show();

                wxLogin();
                break;
            case R.id.tv_try: // 试一下

                ActivityJumpControl.getInstance(this).gotoMainActivity(); // 跳转到我的页面

                break;
        }
    }

    // 微信登录
    public void wxLogin() {

        // 判断是否安装微信
        if (!MyApplication.wxApi.isWXAppInstalled()) {
            T.showCenterToast(CaptchaLogin.this, "您还未安装微信客户端");
            wtDialog.cancel();
            return;
        }

        // Authorization request for the snsapi_userinfo scope. Under WeChat's OAuth flow, the
        // state value is returned unchanged in the authorization response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "alksdasdfxiuzcxakjwejj";

        MyApplication.wxApi.sendReq(req); // 发送至微信
    }

    // 发送获取验证码
    public void getCaptcha(String mobile) {
        /*
         * mobile 手机号码
         */
        new OkHttpRequest.Builder().url(Urls.GETCAPTCHA_LOGIN + "/" + mobile).tag(mobile)
                .get(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        btn_captcha.setClickable(true);
                        btn_captcha.setText("获取验证码");
                        btn_captcha.setBackgroundResource(R.drawable.bg_verify_on);
                        handler.removeCallbacks(runnable);
                        // Restoring 60 lets the phone watcher light the button again on the next
                        // edit.
                        time_s = 60;

                        T.showCenterToast(CaptchaLogin.this, "网络不太给力");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        // A code of 0 leaves the running countdown untouched; any other code
                        // undoes it like a network error and shows the server message.
                        if (response.getCode() != 0) {
                            btn_captcha.setClickable(true);
                            btn_captcha.setText("获取验证码");
                            btn_captcha.setBackgroundResource(R.drawable.bg_verify_on);
                            handler.removeCallbacks(runnable);
                            time_s = 60;

                            T.showCenterToast(CaptchaLogin.this, response.getMsg());
                        }

                    }
                });
    }

    // 验证码登录
    public void captchaLogin(String mobile, String captcha) {

        // Same LOGIN endpoint as pswdLogin, but the code is sent in the password field and
        // logintype is "2".
        new OkHttpRequest.Builder().url(Urls.LOGIN).addParams("username", mobile).addParams("password", captcha)
                .addParams("logintype", "2").post(new ResultCallback<BackString>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        wtDialog.cancel();

                        T.showCenterToast(CaptchaLogin.this, "网络不太给力");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        wtDialog.cancel();

                        if (response.getCode() == 0) {

                            // On code 0 the certification is attached to the user before the user
                            // is stored, then the activity stack is popped and the main activity
                            // opened.
                            User user = response.getData().getUser();
                            Certification certification = response.getData().getCertification();

                            user.setCertification(certification);

                            // 记录登录信息
                            new UserBusiness().setLocalInfo(user);

                            ActivityJumpControl.getInstance(CaptchaLogin.this).popAllActivity();
                            ActivityJumpControl.getInstance(CaptchaLogin.this).gotoMainActivity(); // 跳转到我的页面

                        } else {
                            // A failed captcha login also resets the countdown, so a new code can
                            // be requested at once.
                            btn_captcha.setClickable(true);
                            btn_captcha.setText("获取验证码");
                            btn_captcha.setBackgroundResource(R.drawable.bg_verify_on);
                            handler.removeCallbacks(runnable);
                            time_s = 60;
                            T.showCenterToast(CaptchaLogin.this, response.getMsg());
                        }
                    }
                });
    }

    // 帐号登录
    public void pswdLogin(String mobile, String password) {
        // username 手机号码
        // password 密码

        new OkHttpRequest.Builder().url(Urls.LOGIN).addParams("username", mobile).addParams("password", password)
                .post(new ResultCallback<BackString>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        wtDialog.cancel();
                        T.showCenterToast(CaptchaLogin.this, "网络不太给力");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        wtDialog.cancel();

                        if (response.getCode() == 0) {
                            User user = response.getData().getUser();
                            Certification certification = response.getData().getCertification();

                            user.setCertification(certification);
                            // 记录登录信息
                            new UserBusiness().setLocalInfo(user);

                            ActivityJumpControl.getInstance(CaptchaLogin.this).popAllActivity();
                            ActivityJumpControl.getInstance(CaptchaLogin.this).gotoMainActivity(); // 跳转到我的页面

                        } else {
                            T.showCenterToast(CaptchaLogin.this, response.getMsg());
                        }
                    }
                });
    }

    // 验证码倒计时handler; 每秒递减
    Handler handler = new Handler();

    /**
     * Each tick shows time_s and then either schedules itself one second later and decrements, or
     * at 0 restores the button. Starting from 60 it shows 60 down to 1, and the tick at 0 resets
     * immediately, about 60 seconds after the first tick.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            btn_captcha.setClickable(false);
            btn_captcha.setText("重新获取(" + time_s + ")");

            if (time_s <= 0) {
                btn_captcha.setClickable(true);
                btn_captcha.setText("获取验证码");
                btn_captcha.setBackgroundResource(R.drawable.bg_verify_on);
                // Removes any other queued copy of this runnable so the countdown ends here.
                handler.removeCallbacks(this);
                time_s = 60;
            } else {
                handler.postDelayed(this, 1000);
                time_s = time_s - 1;
            }
        }
    };
}

/*
 * Signs the user in with phone number and password, or hands off to WeChat authorization. It also
 * links to registration, password recovery and a guest path into the main screen. initView wires
 * every control to onClick and adds a watcher that formats the phone field as 3-4-4 digits with
 * dashes. btn_login strips those dashes, checks for 11 digits and a password, and calls loginTask.
 * One loading dialog, wtDialog, is shown before each request and closed on response, error, resume
 * or destroy. The "canback" extra chooses whether the back button or the guest link is visible.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendavia.fanxian.MyApplication;
import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.Certification;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;

import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_usr, et_pswd;
    private ImageView iv_pswd_eye;
    private Button btn_back, btn_login, btn_regist, btn_wxlogin;
    private TextView tv_ctlogin, tv_findpswd, tv_try;
    private String mobile, password;
    private User user;
    /**
     * Whether the password field currently shows plain text; each tap on the eye icon flips it.
     */
    private Boolean showPs = false;
    private Dialog wtDialog;
    /**
     * From the "canback" intent extra, default false: true shows the back button and hides the
     * guest link, false does the opposite.
     */
    private boolean canback = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        canback = getIntent().getBooleanExtra("canback", false);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any loading dialog left from a login attempt whenever the activity returns to the
        // foreground, e.g. after switching away to WeChat.
        wtDialog.cancel();
    }


    public void initView() {
        wtDialog = SystemUtil.createLoadingDialog(this, true);
        btn_back = (Button) findViewById(R.id.btn_exitx);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        btn_wxlogin = (Button) findViewById(R.id.btn_wxlogin);
        iv_pswd_eye = (ImageView) findViewById(R.id.iv_pswd_eye);
        et_usr = (EditText) findViewById(R.id.et_usr);
        et_pswd = (EditText) findViewById(R.id.et_pswd);
        tv_ctlogin = (TextView) findViewById(R.id.tv_ctlogin);
        tv_findpswd = (TextView) findViewById(R.id.tv_findpswd);
        tv_try = (TextView) findViewById(R.id.tv_try);

        if (canback) {
            btn_back.setVisibility(View.VISIBLE);
            tv_try.setVisibility(View.INVISIBLE);
        } else {
            btn_back.setVisibility(View.INVISIBLE);
            tv_try.setVisibility(View.VISIBLE);
        }

        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_regist.setOnClickListener(this);
        btn_wxlogin.setOnClickListener(this);
        iv_pswd_eye.setOnClickListener(this);
        tv_ctlogin.setOnClickListener(this);
        tv_findpswd.setOnClickListener(this);
        tv_try.setOnClickListener(this);

        // 手机号按 3-4-4 格式自动插入分隔符
        et_usr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the text from scratch: dashes are dropped except at positions 3 and 8,
                // and a dash is inserted whenever the rebuilt text reaches length 4 or 9. Example:
                // typing the fourth digit of "1381" (start 3, before 0) builds "138-1". The char
                // at 3 is a dash and before is 0, so the cursor moves from 4 to 5, just after the
                // new digit.
                if (s != null && s.length() != 0) {
                    int index = start + 1;
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < s.length(); i++) {
                        if (i != 3 && i != 8) {
                            if (s.charAt(i) != '-') {
                                sb.append(s.charAt(i));
                            } else {
                                continue;
                            }
                        } else {
                            sb.append(s.charAt(i));
                        }
                        if (sb.length() == 4 || sb.length() == 9) {
                            if (sb.charAt(sb.length() - 1) != '-') {
                                sb.insert(sb.length() - 1, '-');
                            }
                        }
                    }
                    // The equality check ends the cycle. setText fires this watcher again, and the
                    // already formatted "138-1" rebuilds to itself, so no further setText happens.
                    if (!sb.toString().equals(s.toString())) {
                        // Cursor fix-up: the cursor skips forward past a dash added while typing
                        // and back over one while deleting. A plain deletion (before 1) moves it
                        // back by one, and Math.min keeps it inside the new text.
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
                        et_usr.setText(sb.toString());
                        et_usr.setSelection(Math.min(index, sb.length()));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        wtDialog.cancel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exitx:
                finish();
                // Besides closing this screen, it also finishes the activity held in
                // CaptchaLogin.instance.
                CaptchaLogin.instance.finish();
                break;
            case R.id.iv_pswd_eye:
                if (!showPs) {
                    // Changing the input type moves the cursor, so each branch puts it back at the
                    // end of the password.
                    et_pswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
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
            case R.id.tv_findpswd:
                ActivityJumpControl.getInstance(this).gotoPswdEdit();
                break;
            case R.id.btn_login:
                // Spaces and the dashes added by the watcher are removed first, so "138-1234-5678"
                // becomes the 11-digit "13812345678" that passes the length check.
                mobile = et_usr.getText().toString().replace(" ", "").replace("-", "");
                password = et_pswd.getText().toString();
                if (mobile.equals("") || mobile.length() != 11) {
                    T.showCenterToast(this, "请输入正确的手机号");
                } else if (password.equals("")) {
                    T.showCenterToast(this, "请输入密码");
                } else {
                    wtDialog.show();
                    loginTask(mobile, password);
                }
                break;
            case R.id.btn_regist:
                ActivityJumpControl.getInstance(this).gotoRegist();
                break;
            case R.id.btn_wxlogin:
                wtDialog.show();
                wxLogin();
                break;
            case R.id.tv_try:
                ActivityJumpControl.getInstance(this).gotoMainActivity();
                break;
            case R.id.tv_ctlogin:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // performClick runs the btn_exitx case of onClick even when that button is invisible, so
        // back also finishes CaptchaLogin.instance.
        btn_back.performClick();
    }

    /**
     * Only sends the WeChat auth request with scope snsapi_userinfo; no result comes back to this
     * method. If WeChat is missing, the loading dialog is closed at once.
     */
    public void wxLogin() {
        if (!MyApplication.wxApi.isWXAppInstalled()) {
            Toast.makeText(LoginActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            wtDialog.cancel();
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "alksdasdfxiuzcxakjwejj";
            MyApplication.wxApi.sendReq(req);
        }
    }

    // 登录
    public void loginTask(String username, String password) {
        // Posts the raw username and password to Urls.LOGIN with no extra headers. The caller has
        // already shown wtDialog, and both callbacks close it.
        new OkHttpRequest
                .Builder()
                .url(Urls.LOGIN)
                .addParams("username", username)
                .addParams("password", password)
                .post(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        wtDialog.cancel();
                        T.showCenterToast(LoginActivity.this, "网络不太给力");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        wtDialog.cancel();
                        if (response.getCode() == 0) {
                            // On code 0 the certification is attached to the user before the user
                            // is saved through UserBusiness, so the stored record holds both. Then
                            // the activities tracked by ActivityJumpControl are popped and the
                            // main screen is opened; any other code shows the server message and
                            // stays here.
                            user = response.getData().getUser();
                            Certification certification = response.getData().getCertification();
                            user.setCertification(certification);
                            new UserBusiness().setLocalInfo(user);

                            ActivityJumpControl.getInstance(LoginActivity.this).popAllActivity();
                            ActivityJumpControl.getInstance(LoginActivity.this).gotoMainActivity();
                        } else {
                            T.showCenterToast(LoginActivity.this, response.getMsg());
                        }
                    }

                });

    }
}

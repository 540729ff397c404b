/*
 * Shows the payment screen for one order. The order string from the launching intent is posted to
 * the server, and a successful reply fills in the view. The user then picks WeChat or cash
 * payment, can choose red packets in RedbagListActivity, and can type how much cash-back to apply.
 * The float fields fAmount, fRebates, finalRedbag and finalRebate hold the order amount, the
 * cash-back available, the red-packet total and the applied cash-back; setParText recomputes the
 * amount due from them after each change. pay() sends the choice to the server, then either starts
 * a WeChat payment or, for cash, opens the comment screen.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendavia.fanxian.MyApplication;
import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.Order;
import cn.zendavia.fanxian.entity.Paid;
import cn.zendavia.fanxian.entity.Redbag;
import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.entity.WxPayPar;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.KickOutDialog;
import cn.zendavia.fanxian.util.Constants;
import cn.zendavia.fanxian.util.DateUtils;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener{

    public static PayActivity instance = null;

    private RelativeLayout rl_titlebar_back;
    private TextView tv_titlebar_title;

    private RelativeLayout rl_wxpay;
    private RelativeLayout rl_xjpay;
    private RelativeLayout rl_redbag;
    private View line_red;

    private TextView tv_redbag;
    private TextView tv_red_timeout;

    private TextView tv_shop;
    private TextView tv_rate;
    private TextView tv_all;
    private TextView tv_inBack;
    private TextView tv_pay1;
    private TextView tv_pay2;
    private TextView tvTip;

    private EditText et_rebates;
    private TextView tv_rebates;

    private TextView tv_payback1;
    private TextView tv_payback2;

    private Button btn_pay;
    private Button btn_cancel;

    private CheckBox cb_wxpay;
    private CheckBox cb_xjpay;

    private ScrollView sv_pay;

    private Dialog waitDialog;

    /**
     * Starts as an empty Order so fields exist before the server replies; getOrderInfo replaces it
     * with the fetched order.
     */
    private Order order = new Order();
    /**
     * Filled once by getOrderInfo; positions in selectedArrays index into this list, so its order
     * must stay as it was when passed to RedbagListActivity.
     */
    private List<Redbag> redbags = new ArrayList<>();

    private float rebate = 0f;
    /**
     * Cash-back the user applies; afterTextChanged and setParText cap it, and pay() sends it as
     * usedrebate.
     */
    private float finalRebate = 0f;
    private float fAmount;//支付金额
    private float fRebates;//可用返现

    /**
     * Sum of getMoney() over the selected red packets, or 0 when none are selected.
     */
    private float finalRedbag = 0f;
    /**
     * Positions returned by RedbagListActivity; null until a selection comes back or the list is
     * first opened, and passed back as "positions" on the next open.
     */
    private ArrayList<Integer> selectedArrays;

    /**
     * Seconds until red packets can be used again, taken from the order and counted down by
     * runnable.
     */
    private int redbagTimeout = 0;

    Handler handler = new Handler();

    /**
     * Ticks once per second: shows the remaining time, reposts itself while the count is positive,
     * and at zero makes the red-packet row clickable and hides the label. The decrement comes
     * after the display, so starting at 3 the label shows 3, 2, 1, 0, then the ticks stop and the
     * field ends at -1.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            tv_red_timeout.setText("距下次使用红包还有 " + DateUtils.splitTime(redbagTimeout));
            if (redbagTimeout <= 0) {
                rl_redbag.setClickable(true);
                tv_red_timeout.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 1000);
            }
            redbagTimeout--;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Before Lollipop the status bar is colored through SystemBarTintManager; from Lollipop
        // on, the window sets the color directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
        }
        // Static reference to the live activity, replaced by each new instance and cleared when it is
        // destroyed.
        instance = this;
        // The "orderstr" extra is sent as the "url" parameter of the order-info request.
        String orderstr = getIntent().getStringExtra("orderstr");
        getOrderInfo(orderstr);
        initView();
    }

    public void initView() {
        sv_pay = (ScrollView) findViewById(R.id.sv_pay);
        // Hidden until initData runs with the fetched order.
        sv_pay.setVisibility(View.INVISIBLE);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_titlebar_back.setVisibility(View.VISIBLE);
        rl_titlebar_back.setOnClickListener(this);
        tv_payback1 = (TextView) findViewById(R.id.tv_payback1);
        tv_payback2 = (TextView) findViewById(R.id.tv_payback2);
        tv_shop = (TextView) findViewById(R.id.tv_order_shop);
        tv_rate = (TextView) findViewById(R.id.tv_order_rate);
        tv_all = (TextView) findViewById(R.id.tv_order_all);
        tv_inBack = (TextView) findViewById(R.id.tv_order_inback);
        tv_pay1 = (TextView) findViewById(R.id.tv_pay1);
        tv_pay2 = (TextView) findViewById(R.id.tv_pay2);
        tv_redbag = (TextView) findViewById(R.id.tv_redbag);
        tv_red_timeout = (TextView) findViewById(R.id.tv_red_timeout);
        tv_rebates = (TextView) findViewById(R.id.tv_rebate);
        btn_pay = (Button) findViewById(R.id.btn_pay_commit);
        btn_cancel = (Button) findViewById(R.id.btn_pay_cancel);
        rl_wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        rl_xjpay = (RelativeLayout) findViewById(R.id.rl_xjpay);
        rl_redbag = (RelativeLayout) findViewById(R.id.rl_redbag);
        line_red = findViewById(R.id.line5);
        et_rebates = (EditText) findViewById(R.id.et_rebate);
        cb_wxpay = (CheckBox) findViewById(R.id.cb_wxpay);
        cb_xjpay = (CheckBox) findViewById(R.id.cb_xjpay);
        tvTip = (TextView) findViewById(R.id.aty_pay_tip);
        tv_titlebar_title.setText("支付订单");
        rl_wxpay.setOnClickListener(this);
        rl_xjpay.setOnClickListener(this);
        rl_redbag.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Shown while the order request is pending; both callbacks in getOrderInfo cancel it.
        waitDialog = SystemUtil.createLoadingDialog(this, true);
        waitDialog.show();
    }

    /**
     * Runs once, after a successful order response. It parses amounts, fills the views, wires the
     * cash-back field and sets up the red-packet row before the first setParText.
     */
    public void initData() {
        //Order Info
        sv_pay.setVisibility(View.VISIBLE);
        waitDialog.cancel();
        // Float.parseFloat throws on a null or non-numeric amount, so the server strings must be
        // plain numbers.
        fAmount = Float.parseFloat(order.getAmount());
        fRebates = Float.parseFloat(order.getRebates());
        redbagTimeout = order.getRedbagtimeout();
        // The rebate string is split at its decimal point into two views, e.g. "12.50" shows "12"
        // and "50".
        tv_payback1.setText(order.getRebate().split("\\.")[0]);
        tv_payback2.setText(order.getRebate().split("\\.")[1]);
        tv_shop.setText(order.getTitle());
        tv_rate.setText(order.getRebateratio());
        tv_all.setText(order.getAmount());
        tv_inBack.setText(order.getRebateamount());

        et_rebates.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s, because the setText calls below re-enter this
                // watcher with the cleaned text.
                String finalRebateString = et_rebates.getText().toString();
                // A leading dot clears the field; the empty check further down rereads the field,
                // so this pass yields finalRebate 0.
                if (finalRebateString.startsWith(".")) {
                    et_rebates.setText("");
                }
                // Spaces are stripped and the cursor moved to the end; setText triggers a nested
                // pass with the cleaned string.
                if (finalRebateString.contains(" ")) {
                    finalRebateString = finalRebateString.trim().replaceAll(" ", "");
                    et_rebates.setText(finalRebateString);
                    et_rebates.setSelection(finalRebateString.length());
                }
                // Keeps at most two decimals: "3.456" has length 5 and its dot at index 1, and 5 -
                // 1 = 4 > 3, so it becomes "3.45".
                if (finalRebateString.contains(".") && finalRebateString.length() - finalRebateString.indexOf(".") > 3) {
                    finalRebateString = finalRebateString.substring(0, finalRebateString.indexOf(".") + 3);
                    et_rebates.setText(finalRebateString);
                    et_rebates.setSelection(finalRebateString.length());
                }
                if (et_rebates.getText().toString().equals("")) {
                    finalRebate = 0f;
                } else {
                    finalRebate = Float.parseFloat(finalRebateString);
                }
                // The ceiling is the amount less red packets, not below zero and rounded to cents.
                // Entered cash-back is capped at the smaller of that and fRebates. With fAmount
                // 20, finalRedbag 5 and fRebates 8, typing 12 gives a ceiling of 15, and since 15
                // >= 8 the field is rewritten to "8.0". The nested pass then finds nothing to cap.
                float finalPay = fAmount - finalRedbag;
                if (finalPay < 0) {
                    finalPay = 0;
                }
                finalPay = Math.round(finalPay * 100) / 100f;
                if (finalRebate > finalPay || finalRebate > fRebates) {
                    finalRebate = finalPay >= fRebates ? fRebates : finalPay;
                    et_rebates.setText("" + finalRebate);
                    et_rebates.setSelection(et_rebates.getText().toString().length());
                }
                setParText();
            }
        });

        // WeChat is the default payment method.
        cb_wxpay.setChecked(true);
        cb_xjpay.setChecked(false);
        // A positive timeout starts the countdown; otherwise the red-packet row is hidden when
        // there are no packets, or shows how many are available.
        if (order.getRedbagtimeout() > 0) {
            tv_red_timeout.setVisibility(View.VISIBLE);
            handler.post(runnable);
        } else {
            if (redbags.size() <= 0) {
                rl_redbag.setVisibility(View.GONE);
                line_red.setVisibility(View.GONE);
            } else {
                tv_red_timeout.setVisibility(View.VISIBLE);
                tv_red_timeout.setText("我有" + redbags.size() + "个红包可用");
                tv_redbag.setVisibility(View.VISIBLE);
            }
        }

        // Computes the amount due once before any user input.
        setParText();
    }

    /**
     * Amount due is fAmount - finalRedbag - finalRebate. When negative, finalRebate shrinks to
     * what is left after red packets, or to 0 when red packets cover the whole amount. With
     * fAmount 10, finalRedbag 4 and finalRebate 8, the result is -2, so finalRebate becomes 6 and
     * the pay shown is 0. The remaining cash-back is then fRebates - finalRebate, rounded to
     * cents.
     */
    public void setParText() {
        float finalPay = fAmount - finalRedbag - finalRebate;
        if (finalPay < 0) {
            if (finalRebate > 0 && fAmount > finalRedbag) {
                finalRebate = Math.round((fAmount - finalRedbag) * 100) / 100f;
            } else if (fAmount <= finalRedbag) {
                finalRebate = 0;
            }
            finalPay = 0;
        }
        finalPay = Math.round(finalPay * 100) / 100f;
        // A float printed this way carries a dot, e.g. 12.5 becomes "12.5" and is shown as "12"
        // and "5".
        String payString = "" + finalPay;
        tv_pay1.setText(payString.split("\\.")[0]);
        tv_pay2.setText(payString.split("\\.")[1]);
        float rebateLeft = fRebates - finalRebate;
        rebateLeft = Math.round(rebateLeft * 100) / 100f;
        if (rebateLeft > 0) {
            tv_rebates.setText("" + rebateLeft);
        } else {
            tv_rebates.setText("");
        }
        // The hint always shows the remaining cash-back, even when the label above is blank.
        et_rebates.setHint("可用余额" + rebateLeft + "元");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so runnable no longer touches this activity's views.
        handler.removeCallbacks(runnable);
        // Cleared only if it still points here, so a newer instance's reference is kept.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The two payment rows act as a radio pair: selecting one unchecks the other.
        switch (v.getId()) {
            case R.id.rl_wxpay:
                cb_wxpay.setChecked(true);
                cb_xjpay.setChecked(false);
                break;
            case R.id.rl_xjpay:
                cb_xjpay.setChecked(true);
                cb_wxpay.setChecked(false);
                break;
            case R.id.rl_redbag:
                // The list opens only when packets exist and the countdown has finished.
                if (redbags.size() < 1 || redbagTimeout > 0) {
                    Toast.makeText(PayActivity.this, "暂时没有红包可用", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, RedbagListActivity.class);
                    // redbags is created as an ArrayList and only appended to, so the cast holds.
                    intent.putParcelableArrayListExtra("redbags", (ArrayList<? extends Parcelable>) redbags);
                    if (selectedArrays == null) selectedArrays = new ArrayList<>();
                    intent.putIntegerArrayListExtra("positions", selectedArrays);
                    intent.putExtra("amount", order.getAmount());
                    intent.putExtra("usecoupons", order.getUsecoupons());
                    intent.putExtra("enableusenum", order.getEnableusenum());
                    // Request code 0; onActivityResult only checks the result code.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.btn_pay_commit:
                // The dialog is hidden in both pay() callbacks.
                waitDialog.show();
                pay();
                break;
            case R.id.btn_pay_cancel:
                // The cancel request is fired and the activity finishes without waiting; its
                // callbacks do nothing.
                cancelPay();
                finish();
                break;
            case R.id.rl_titlebar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            selectedArrays = data.getIntegerArrayListExtra("positions");
            if (!selectedArrays.isEmpty()) {
                tv_red_timeout.setVisibility(View.INVISIBLE);
                finalRedbag = countSelectedRebBaoMoney();
            } else {
                tv_red_timeout.setVisibility(View.VISIBLE);
                finalRedbag = 0f;
                tv_red_timeout.setText("我有" + redbags.size() + "个红包可用");
            }
            tv_redbag.setText("" + finalRedbag);
            // Recomputing can lower finalRebate when the new red-packet total leaves less to pay.
            setParText();
        }
    }

    /**
     * Adds getMoney() at each selected position, e.g. positions [0, 2] holding 3 and 5 give 8; a
     * repeated position is counted each time.
     */
    private float countSelectedRebBaoMoney() {
        float ret = 0;
        for (Integer redPosition : selectedArrays)
            ret += redbags.get(redPosition).getMoney();
        return ret;
    }

    /**
     * Posts the order string. Code 0 stores the order, tip and red packets and then calls
     * initData; 403 opens a KickOutDialog with the server message; any other code shows the
     * message and closes the screen.
     */
    public void getOrderInfo(String s) {

        new OkHttpRequest.Builder()
                .url(Urls.GETORDERINFO)
                .headers(new UserBusiness().getHeaders())
                .addParams("url", s)
                .post(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        waitDialog.cancel();
                        T.showCenterToast(PayActivity.this, "网络错误，请检查您的网络！！");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        waitDialog.cancel();
                        if (response.getCode() == 0) {
                            order = response.getData().getOrder();
                            // The tip view is shown only for a non-blank tip.
                            String tip = order.getRebatelimithint().getTip();
                            if (tip != null && !tip.trim().equals("")) {
                                tvTip.setVisibility(View.VISIBLE);
                                tvTip.setText(tip);
                            }
                            // Appends to the list; this runs once per activity because
                            // getOrderInfo is called only from onCreate.
                            redbags.addAll(response.getData().getRedbags());
                            initData();
                        } else if(response.getCode() == 403){
                            new KickOutDialog(PayActivity.this, response.getMsg());
                        } else {
                            T.showCenterToast(PayActivity.this, response.getMsg());
                            finish();
                        }
                    }
                });
    }

    /**
     * Sends "weixinapp" only when WeChat is checked and something is left to pay, otherwise
     * "cash". So with fAmount 10, finalRebate 6 and finalRedbag 4, the remainder is 0 and the
     * order goes as cash even with WeChat checked.
     */
    public void pay() {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.url(Urls.PAYCONFIRM)
                .headers(new UserBusiness().getHeaders())
                .addParams("paytype", (cb_wxpay.isChecked()&&fAmount-finalRebate-finalRedbag>0) ? "weixinapp" : "cash")
                .addParams("orderid", order.getPayorderid())
                .addParams("usedrebate", finalRebate + "");

        // redbagno is added only when at least one red packet is selected.
        if(!selectedRedbaoNo().equals("")) {
            builder.addParams("redbagno", selectedRedbaoNo());
        }

        builder.post(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        waitDialog.hide();
                        T.showCenterToast(PayActivity.this, "网络不太给力,请检查您的网络！！！");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        waitDialog.hide();
                        // Set on every response, before the code is checked.
                        Constants.ORDER_ID = order.getPayorderid();
                        if (response.getCode() == 0) {
                            // Repeats the paytype condition using the current checkbox and amounts
                            // to pick the branch matching what was sent.
                            if (cb_wxpay.isChecked()&&fAmount-finalRebate-finalRedbag>0) {
                                WxPayPar wxPayPar = response.getData().getWeixinpay();
                                final PayReq request = new PayReq();
                                request.appId = wxPayPar.getAppid();
                                request.partnerId = wxPayPar.getPartnerid();
                                request.prepayId = wxPayPar.getPrepayid();
                                request.packageValue = wxPayPar.getPackageValue();
                                request.nonceStr = wxPayPar.getNoncestr();
                                request.timeStamp = wxPayPar.getTimestamp();
                                request.sign = wxPayPar.getSign();
                                // Hands the server-signed request to the shared API object in
                                // MyApplication; this activity stays open.
                                MyApplication.wxApi.sendReq(request);
                            } else {
                                // Cash or fully covered payment: flags the profile info for
                                // refresh, opens the comment screen with the paid and share data,
                                // and closes.
                                Constants.MINEINFO_REFRESH = true;
                                Paid paid = response.getData().getPaid();
                                ShareValue shareValue = response.getData().getShare();

                                ActivityJumpControl.getInstance(PayActivity.this).gotoComment(paid, shareValue);//跳转到评价界面
                                finish();
                            }
                        } else if(response.getCode() == 403){
                            new KickOutDialog(PayActivity.this, response.getMsg());
                        }else {
                            T.showCenterToast(PayActivity.this, response.getMsg());
                        }
                    }
                });
    }

    /**
     * Joins the redbagno of each selected position with commas, so two selections give "no1,no2";
     * returns an empty string when nothing was ever selected.
     */
    private String selectedRedbaoNo() {
        StringBuilder s = new StringBuilder();
        if (selectedArrays == null) {
            return "";
        }
            for (int i = 0; i < selectedArrays.size(); i++) {
                s.append(redbags.get(selectedArrays.get(i)).getRedbagno()).append(",");
            }
            // Removes the trailing comma left by the loop.
            if (s.length() > 0) {
                s.deleteCharAt(s.length()-1);
            }
        return s.toString();
    }


    /**
     * Sends a GET to the cancel URL with the pay order id appended; the response is ignored.
     */
    public void cancelPay() {
        new OkHttpRequest.Builder()
                .url(Urls.CONCELPAY + "/" + order.getPayorderid())
                .headers(new UserBusiness().getHeaders())
                .get(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                    }
                });
    }
}

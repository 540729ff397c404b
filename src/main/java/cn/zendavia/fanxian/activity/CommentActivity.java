/*
 * Lets the user rate a paid order with one to five stars and optional text, post the review, and
 * then return to the order list. The order (Paid) and an optional ShareValue arrive as intent
 * extras. initView reads them, fills the merchant and rebate views and, when a ShareValue is
 * present, pops up the share dialog built by createShareDialog. Every tap, including the share
 * dialog's two buttons, goes through onClick, which keeps the chosen rating in star for
 * sendComment. Any server response ends the screen by opening my orders and finishing; a network
 * error only shows a toast and leaves the screen open.
 */
package cn.zendavia.fanxian.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.Paid;
import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.KickOutDialog;
import cn.zendavia.fanxian.myview.ShareToDialog;
import cn.zendavia.fanxian.util.SystemUtil;
import cn.zendavia.fanxian.util.T;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

/**
 * 评论订单
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_commit;
    private TextView tv_shop, tv_payback1, tv_payback2, tv_titlebar;
    private ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5, iv_getRedbag;
    private EditText et_comment;
    private RelativeLayout rl_titlebar_back;
    private Paid paid;
    /**
     * Rating sent with the comment: 0 while no star has been tapped, otherwise 1 to 5 as set in
     * onClick.
     */
    private int star = 0;
    private Dialog wtDialog;
    /**
     * Present only when the caller passed a "shareValue" extra; it decides whether the share
     * dialog and red bag icon appear.
     */
    private ShareValue shareValue;
    private Dialog shareDialog, shareToDialog;
    private Button btn_share_yes, btn_share_cancel;
    private ImageView iv_shareto_pyq, iv_shareto_py;
    private TextView tv_shareto_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices tint the
        // status bar through SystemBarTintManager instead.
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
        wtDialog = SystemUtil.createLoadingDialog(this, true);
        tv_titlebar = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_titlebar.setText("用户评论");
        rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_titlebar_back.setVisibility(View.VISIBLE);
        rl_titlebar_back.setOnClickListener(this);
        // Must run before the shareValue check below, which calls shareDialog.show() and would
        // fail on a null dialog.
        createShareDialog(this);

        tv_shop = (TextView) findViewById(R.id.tv_shop_title);
        tv_payback1 = (TextView) findViewById(R.id.tv_payback1);
        tv_payback2 = (TextView) findViewById(R.id.tv_payback2);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        iv_star4 = (ImageView) findViewById(R.id.iv_star4);
        iv_star5 = (ImageView) findViewById(R.id.iv_star5);
        et_comment = (EditText) findViewById(R.id.et_comment);
        iv_getRedbag = (ImageView) findViewById(R.id.iv_getredbag);
        btn_commit = (Button) findViewById(R.id.btn_commit);

        iv_star1.setOnClickListener(this);
        iv_star2.setOnClickListener(this);
        iv_star3.setOnClickListener(this);
        iv_star4.setOnClickListener(this);
        iv_star5.setOnClickListener(this);
        iv_getRedbag.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // The "paid" extra is required: its merchant, rebate and payorderid are read here and in
        // sendComment without a null check.
        paid = (Paid) getIntent().getSerializableExtra("paid");
        shareValue = (ShareValue) getIntent().getSerializableExtra("shareValue");

        tv_shop.setText(paid.getMerchant());
        // A non-empty rebate is expected as whole.fraction and is split at the dot into two views,
        // e.g. "12.50" shows "12" and "50"; an empty rebate leaves both views as laid out.
        if (!paid.getRebate().equals("")) {
            tv_payback1.setText(paid.getRebate().split("\\.")[0]);
            tv_payback2.setText(paid.getRebate().split("\\.")[1]);
        }

        // With a share value the share dialog opens at once and the red bag icon stays visible to
        // reopen it. Without one the icon is INVISIBLE, so it keeps its space but takes no taps.
        if (shareValue != null) {
            shareDialog.show();
            iv_getRedbag.setVisibility(View.VISIBLE);
        } else {
            iv_getRedbag.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading dialog is hidden whenever the screen leaves the foreground, so it is not
        // left showing over this activity.
        wtDialog.hide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each star case lights every star up to the tapped one and dims the rest, e.g.
            // tapping the third star gives on, on, on, off, off and star = 3.
            case R.id.iv_star1:
                iv_star1.setImageResource(R.drawable.icon_star_on);
                iv_star2.setImageResource(R.drawable.icon_star_off);
                iv_star3.setImageResource(R.drawable.icon_star_off);
                iv_star4.setImageResource(R.drawable.icon_star_off);
                iv_star5.setImageResource(R.drawable.icon_star_off);
                star = 1;
                break;
            case R.id.iv_star2:
                iv_star1.setImageResource(R.drawable.icon_star_on);
                iv_star2.setImageResource(R.drawable.icon_star_on);
                iv_star3.setImageResource(R.drawable.icon_star_off);
                iv_star4.setImageResource(R.drawable.icon_star_off);
                iv_star5.setImageResource(R.drawable.icon_star_off);
                star = 2;
                break;
            case R.id.iv_star3:
                iv_star1.setImageResource(R.drawable.icon_star_on);
                iv_star2.setImageResource(R.drawable.icon_star_on);
                iv_star3.setImageResource(R.drawable.icon_star_on);
                iv_star4.setImageResource(R.drawable.icon_star_off);
                iv_star5.setImageResource(R.drawable.icon_star_off);
                star = 3;
                break;
            case R.id.iv_star4:
                iv_star1.setImageResource(R.drawable.icon_star_on);
                iv_star2.setImageResource(R.drawable.icon_star_on);
                iv_star3.setImageResource(R.drawable.icon_star_on);
                iv_star4.setImageResource(R.drawable.icon_star_on);
                iv_star5.setImageResource(R.drawable.icon_star_off);
                star = 4;
                break;
            case R.id.iv_star5:
                iv_star1.setImageResource(R.drawable.icon_star_on);
                iv_star2.setImageResource(R.drawable.icon_star_on);
                iv_star3.setImageResource(R.drawable.icon_star_on);
                iv_star4.setImageResource(R.drawable.icon_star_on);
                iv_star5.setImageResource(R.drawable.icon_star_on);
                star = 5;
                break;
            case R.id.iv_getredbag:
                shareDialog.show();
                break;
            case R.id.btn_commit:
                // A review is sent if there is any text or any star. The text is tested untrimmed
                // but sent trimmed, so spaces alone with no star still count as a comment. With
                // neither, nothing is posted and the user goes straight to my orders.
                if (!et_comment.getText().toString().equals("") || star != 0) {
                    wtDialog.show();
                    sendComment();
                } else {
                    ActivityJumpControl.getInstance(this).gotoMyOrders();
                    finish();
                }
                break;
            case R.id.rl_titlebar_back:
                finish();
                break;
            case R.id.btn_share_no:
                shareDialog.cancel();
                break;
            // shareDialog is only shown when shareValue is non-null, so ShareToDialog always
            // receives the value read in initView.
            case R.id.btn_share_yes:
                shareDialog.cancel();
                new ShareToDialog(this, shareValue).show();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the order id, trimmed text and star rating (as a decimal string, e.g. "4") to
     * Urls.SENDCOMMENT, with the headers from UserBusiness attached. The caller shows wtDialog
     * first; both callbacks close it.
     */
    public void sendComment() {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder().url(Urls.SENDCOMMENT);
        builder.headers(new UserBusiness().getHeaders());
        builder.addParams("payorderid", paid.getPayorderid());
        builder.addParams("content", et_comment.getText().toString().trim());
        builder.addParams("star", star + "");
        builder.post(new ResultCallback<BackString>() {
            @Override
            public void onError(Request request, Exception e) {
                wtDialog.cancel();
                // On a network error the activity stays open, so the user can press commit again.
                T.showCenterToast(CommentActivity.this, "网络不太给力");
            }

            @Override
            public void onResponse(BackString response) {
                wtDialog.dismiss();
                // Code 0 is success and 403 hands the server message to KickOutDialog; any other
                // code shows the message as a toast. All three paths then fall through to my
                // orders and finish.
                if (response.getCode() == 0) {
                    Toast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                } else if (response.getCode() == 403) {
                    new KickOutDialog(CommentActivity.this, response.getMsg());
                } else {
                    T.showCenterToast(CommentActivity.this, response.getMsg());
                }
                ActivityJumpControl.getInstance(CommentActivity.this).gotoMyOrders();
                finish();
            }

        });

    }

    /**
     * 分享领红包对话框
     */
    public void createShareDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_share, null);
        RelativeLayout rl_dialog = (RelativeLayout) v.findViewById(R.id.rl_dialog_share);

        btn_share_yes = (Button) v.findViewById(R.id.btn_share_yes);
        btn_share_cancel = (Button) v.findViewById(R.id.btn_share_no);
        btn_share_yes.setOnClickListener(this);
        btn_share_cancel.setOnClickListener(this);

        shareDialog = new Dialog(context, R.style.share_dialog);
        // Not cancelable, so back and outside taps do not close it; only the two buttons dismiss
        // it.
        shareDialog.setCancelable(false);
        shareDialog.setContentView(rl_dialog, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

}

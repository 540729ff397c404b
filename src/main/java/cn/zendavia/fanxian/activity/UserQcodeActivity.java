/*
 * Displays a QR code for the logged-in user and regenerates it every 30 seconds. onCreate reads
 * the user id, and createQcode encodes it through ParseUserQcode, draws a square bitmap sized to
 * the screen and schedules the shared runnable. That runnable calls createQcode again, so the loop
 * runs until its callback is removed. The refresh button removes the pending runnable before
 * redrawing so only one loop exists, and back and onDestroy remove it so none runs after the
 * screen closes.
 */
package cn.zendavia.fanxian.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ParseUserQcode;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.util.T;

import com.dtr.zxing.encode.QRCodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * 用户二维码
 */
public class UserQcodeActivity extends BaseActivity implements View.OnClickListener {

    private Bitmap bitmap;
    private ImageView iv_qcode;
    private String userId;
    private RelativeLayout rl_back;
    private TextView tv_refresh;
    Handler handler = new Handler();
    /**
     * Re-enters createQcode with the userId field, so each run posts the next one.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            createQcode(userId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_code);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(UserQcodeActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.yellow_font);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellow_font));
        }

        rl_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        tv_refresh = (TextView) findViewById(R.id.tv_titlebar_refresh);
        iv_qcode = (ImageView) findViewById(R.id.iv_qcode);
        rl_back.setOnClickListener(this);
        tv_refresh.setOnClickListener(this);

        userId = new UserBusiness().getLocalInfo().getUserid();
        createQcode(userId);
    }

    public void createQcode(String userId) {
        // A null id skips both encoding and scheduling, leaving the image empty and starting no
        // refresh loop.
        if (userId != null) {
            String textContent = null;
            try {
                textContent = new ParseUserQcode().encodeUserId(Long.parseLong(userId));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            // 获取默认显示屏
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The side is 7/8 of the shorter screen edge, so the square fits in either
            // orientation; a 1080 x 1920 display gives 1080 * 7 / 8 = 945 pixels.
            int smallerDimension = width < height ? width : height;
            smallerDimension = smallerDimension * 7 / 8;
            // 生成二维码
            try {
                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(textContent, null,
                        "TEXT_TYPE",
                        BarcodeFormat.QR_CODE.toString(), smallerDimension);
                bitmap = qrCodeEncoder.encodeAsBitmap();
                iv_qcode.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                T.showCenterToast(UserQcodeActivity.this,"生成二维码失败，请刷新重试");
            }

            //30秒后自动刷新二维码
            handler.postDelayed(runnable,30 * 1000);
        }

    }

    @Override
    protected void onDestroy() {
        // Frees the last bitmap's pixels while the ImageView still references it, so this happens
        // only as the screen is destroyed.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_titlebar_back:
                handler.removeCallbacks(runnable);
                finish();
                break;
            case R.id.tv_titlebar_refresh:
                // Removing the pending run first keeps a single refresh queued; createQcode posts
                // a fresh 30-second one.
                handler.removeCallbacks(runnable);
                createQcode(userId);
                break;
            default:
                break;
        }
    }

}

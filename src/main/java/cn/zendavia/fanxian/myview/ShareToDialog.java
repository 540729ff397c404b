/*
 * Bottom dialog that shares a ShareValue with WeChat as a web page, either to a chat or to
 * moments. onCreate wires the two icons and the cancel text, then stretches the window full width
 * at the bottom. Any click dismisses the dialog after the optional share. Sharing checks that
 * MyApplication.wxApi reports WeChat installed, wraps the link, title and description in a
 * web-page message and sends it with the chosen scene.
 */
package cn.zendavia.fanxian.myview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendavia.fanxian.MyApplication;
import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.entity.ShareValue;
import cn.zendavia.fanxian.util.T;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 分享到微信好友、朋友圈
 */
public class ShareToDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private ShareValue shareValue;
	private ImageView iv_shareto_py, iv_shareto_pyq;
	private TextView tv_shareto_cancel;

	public ShareToDialog(Activity activity, ShareValue shareValue) {
		super(activity, R.style.share_dialog);
		this.activity = activity;
		this.shareValue = shareValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_shareto);
		iv_shareto_py = (ImageView) findViewById(R.id.iv_shareto_py);
		iv_shareto_pyq = (ImageView) findViewById(R.id.iv_shareto_pyq);
		tv_shareto_cancel = (TextView) findViewById(R.id.tv_shareto_cancel);

		iv_shareto_py.setOnClickListener(this);
		iv_shareto_pyq.setOnClickListener(this);
		tv_shareto_cancel.setOnClickListener(this);

		// 底部弹出
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// MATCH_PARENT width plus bottom gravity make the dialog sit as a full-width strip at the
		// screen bottom.
		window.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_shareto_py: // 微信好友
			shareToWx(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.iv_shareto_pyq: // 朋友圈
			shareToWx(SendMessageToWX.Req.WXSceneTimeline);
			break;
		}
		// Outside the switch, so the cancel text and both share icons all close the dialog.
		dismiss();
	}

	// 以网页形式分享
	private void shareToWx(int scene) {
		// Without WeChat installed a toast is shown and nothing is sent.
		if (!MyApplication.wxApi.isWXAppInstalled()) {
			T.showCenterToast(activity, "您还未安装微信客户端");
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareValue.getLink();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareValue.getTitle();
		msg.description = shareValue.getDesc();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Uses the current time in milliseconds as the request's transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		MyApplication.wxApi.sendReq(req);
	}
}

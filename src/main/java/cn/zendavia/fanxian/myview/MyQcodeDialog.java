/*
 * A full-screen dialog, anchored to the bottom, that offers two QR-code actions and a cancel area.
 * When the window is attached, panel ll_qcode slides in with an overshooting enter animation. Each
 * icon hands off to ActivityJumpControl and closes the dialog at once. The cancel area first plays
 * the exit animation and closes the dialog when it ends.
 */
package cn.zendavia.fanxian.myview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.biz.ActivityJumpControl;

public class MyQcodeDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private LinearLayout ll_qcode;
	private ImageView iv_qcode_ma, iv_qcode_sao;
	private RelativeLayout rl_qcode_cancel;

	public MyQcodeDialog(Activity activity) {
		super(activity, R.style.qcode_dialog);
		this.activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_qcode);
		// ll_qcode stays null until this lookup runs, and onAttachedToWindow animates it, so the
		// views must be found here in onCreate.
		ll_qcode = (LinearLayout) findViewById(R.id.ll_qcode);
		iv_qcode_ma = (ImageView) findViewById(R.id.icon_qcode_ma);
		iv_qcode_sao = (ImageView) findViewById(R.id.icon_qcode_sao);
		rl_qcode_cancel = (RelativeLayout) findViewById(R.id.rl_qcode_cancel);

		iv_qcode_ma.setOnClickListener(this);
		iv_qcode_sao.setOnClickListener(this);
		rl_qcode_cancel.setOnClickListener(this);

		// A back press or a touch outside does not close the dialog, so the two icons and
		// rl_qcode_cancel are the only ways out.
		this.setCancelable(false);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		// dis_anim is the window-level animation. The panel's enter and exit effects are separate
		// view animations on ll_qcode.
		window.setWindowAnimations(R.style.dis_anim);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.qcode_enter);
		animation.setInterpolator(new OvershootInterpolator());
		ll_qcode.startAnimation(animation);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.icon_qcode_ma:
			ActivityJumpControl.getInstance(activity).gotoUserQcode();
			cancel();
			break;
		case R.id.icon_qcode_sao:
			ActivityJumpControl.getInstance(activity).gotoQcodeActivity();
			cancel();
			break;
		case R.id.rl_qcode_cancel:
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.qcode_exit);
			ll_qcode.startAnimation(animation);
			// The isShowing check keeps cancel from running on a dialog that was already dismissed
			// while the exit animation played.
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					if (MyQcodeDialog.this.isShowing()) {
						MyQcodeDialog.this.cancel();
					}
				}

				@Override
				public void onAnimationRepeat(Animation anim) {

				}
			});
			break;
		default:
			break;
		}
	}
}

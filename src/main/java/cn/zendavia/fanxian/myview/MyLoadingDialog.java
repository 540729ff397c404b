/*
 * A centered loading dialog, styled by R.style.loading_dialog, that plays the frame animation held
 * by the ImageView in its layout. The constructor's flag decides whether a back press can cancel
 * it.
 */
package cn.zendavia.fanxian.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import cn.zendavia.fanxian.R;

public class MyLoadingDialog extends Dialog {

	private Context context;

	public MyLoadingDialog(Context context, boolean cancel) {
		super(context, R.style.loading_dialog);
		this.context = context;
		this.setCancelable(cancel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_loading);
		this.getWindow().setGravity(Gravity.CENTER);
		ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
		// The cast requires iv_loading's drawable in dialog_loading to be an AnimationDrawable;
		// any other drawable throws ClassCastException here.
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_loading.getDrawable();
		animationDrawable.start();
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

}

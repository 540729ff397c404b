/*
 * Shows a modal message without a title that cannot be cancelled. Its only button signs the user
 * out: it clears the local user data, closes every activity that ActivityJumpControl tracks, and
 * opens login.
 */
package cn.zendavia.fanxian.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;

public class KickOutDialog extends AlertDialog {

	public KickOutDialog(final Activity activity, String msg) {
		super(activity);

		// The constructor builds and shows a separate AlertDialog, so constructing a KickOutDialog
		// is enough to display it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new UserBusiness().clearLocalInfo();
				ActivityJumpControl.getInstance(activity).popAllActivity();
				ActivityJumpControl.getInstance(activity).gotoLogin();
			}
		});

		AlertDialog aDialog = builder.create();
		aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.setCancelable(false);
		aDialog.show();
	}

}

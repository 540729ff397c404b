/*
 * Shows a short toast centred on screen; the zero offsets place it exactly at the centre.
 */
package cn.zendavia.fanxian.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具
 */
public class T {

	// 屏幕中间显示
	public static void showCenterToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}

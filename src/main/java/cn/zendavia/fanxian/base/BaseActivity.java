/*
 * Base for activities: each instance is pushed onto ActivityJumpControl when created and popped
 * when destroyed, so that stack follows the live activities.
 */
package cn.zendavia.fanxian.base;

import android.app.Activity;
import android.os.Bundle;

import cn.zendavia.fanxian.biz.ActivityJumpControl;

/**
 * Activity的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityJumpControl.getInstance(this).pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityJumpControl.getInstance(this).popActivity(this);
		super.onDestroy();
	}
}

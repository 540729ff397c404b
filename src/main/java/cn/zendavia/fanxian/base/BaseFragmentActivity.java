/*
 * FragmentActivity counterpart of BaseActivity: it pushes itself onto ActivityJumpControl in
 * onCreate and pops itself in onDestroy, keeping its stack in step.
 */
package cn.zendavia.fanxian.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.zendavia.fanxian.biz.ActivityJumpControl;

/**
 * FragmentActivity的基类
 */
public class BaseFragmentActivity extends FragmentActivity {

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

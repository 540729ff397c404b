/*
 * ViewPager subclass that offers only the single-Context constructor and adds no behavior.
 */
package cn.zendavia.fanxian.base;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class BasePager extends ViewPager {
	public BasePager(Context context){
		super(context);
	}
}

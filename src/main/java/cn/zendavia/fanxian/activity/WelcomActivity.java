/*
 * Presents three welcome pages in a ViewPager before sending the user on to login or the main
 * screen. The skip button shows on the first two pages and the enter button on the last; both call
 * enter(), which picks the destination from the stored "islogin" flag.
 */
package cn.zendavia.fanxian.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.adapter.MyPagerAdapter;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.storages.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
public class WelcomActivity extends BaseActivity{

	private Button btn_enter;
	private Button btn_skip;

	private ViewPager viewpager_welcom;
	
	private PagerAdapter mPagerAdapter;
	private List<View> viewList;
	
	private LayoutInflater mInflater;
	
	private View layout1; 
	private View layout2; 
	private View layout3; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		// Translucent status and navigation bars let the pages draw behind the system bars.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
		initView();
	}
	
	void initView(){
		btn_skip = (Button) findViewById(R.id.btn_skip);
		btn_enter = (Button) findViewById(R.id.btn_enter);
		
		viewpager_welcom = (ViewPager) findViewById(R.id.viewpager_welcom);
		mInflater =getLayoutInflater();
		// Inflated with a null parent; the list order passed to MyPagerAdapter fixes the page
		// indices at 0 to 2.
		layout1 = mInflater.inflate(R.layout.pager_welcom1, null);
		layout2 = mInflater.inflate(R.layout.pager_welcom2, null);
		layout3 = mInflater.inflate(R.layout.pager_welcom3, null);
		
		viewList = new ArrayList<>();
		viewList.add(layout1);
		viewList.add(layout2);
		viewList.add(layout3);
		mPagerAdapter = new MyPagerAdapter(viewList);
		viewpager_welcom.setAdapter(mPagerAdapter);
		viewpager_welcom.setCurrentItem(0);
		
		viewpager_welcom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Index 2 is the third and last page, so this check must change if pages are added
				// or removed.
				if(viewpager_welcom.getCurrentItem() == 2){
					btn_enter.setVisibility(View.VISIBLE);
					btn_skip.setVisibility(View.GONE);
				}else{
					btn_enter.setVisibility(View.GONE);
					btn_skip.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		btn_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	public void enter() {
		// Defaults to false when the flag was never saved, so a first run goes to login.
		boolean islogin = PreferencesStore.getInstance().readBoolean("islogin", false);
		if (islogin) {
			ActivityJumpControl.getInstance(this).gotoMainActivity();
		} else {
			ActivityJumpControl.getInstance(this).gotoLogin();
		}
	}
}

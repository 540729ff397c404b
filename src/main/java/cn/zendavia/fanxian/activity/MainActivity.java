/*
 * Hosts the app's two main tabs, a shop list and a personal page, as fragments stacked in one
 * container. It switches tabs by showing one fragment and hiding the other, and it also offers a
 * QR code button. onCreate tints the status bar and may show a splash dialog. initView then wires
 * the tab buttons, adds or reuses the fragments and decides whether the first-run guide overlay
 * shows, and guideDeal arms the overlay's dismiss tap. onResume refreshes the login flag that the
 * QR button reads, a static badge view is reached through setRedDot and released in onDestroy, and
 * the back key asks for confirmation before finishing.
 */
package cn.zendavia.fanxian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseFragmentActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.fragment.MineFragment;
import cn.zendavia.fanxian.fragment.ShopFragment;
import cn.zendavia.fanxian.myview.MyQcodeDialog;
import cn.zendavia.fanxian.myview.SplashDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements	View.OnClickListener
{

	
	private RelativeLayout rl_shop_btn, rl_mine_btn,rl_fragment_container;
	private ImageView iv_shop, iv_mine;
	private TextView tv_shop, tv_mine;
	private Fragment shopFragment, mineFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ArrayList<Fragment> fragmentList;
	private Button btn_qcode;
	/**
	 * Shared by every instance; onDestroy clears it only when it still belongs to the activity
	 * being destroyed.
	 */
	private static ImageView iv_redDot;
	/**
	 * Cached copy of the stored login flag, read again in every onResume so a login finished in
	 * another activity is seen on return.
	 */
	private boolean islogin;
	private RelativeLayout rl_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Below API 21 Window.setStatusBarColor does not exist, so the tint library draws a
		// colored view behind the status bar instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.layout_header_color);// 通知栏所需颜色
		}else{
			getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
		}
		// 根据启动标志显示闪屏
		if(getIntent().getBooleanExtra("start", false))
			new SplashDialog(this).show();
		
		initView();
		guideDeal();
	}
	
	private void guideDeal(){
		// Tapping anywhere on the overlay hides it and saves the flag that initView reads, so the
		// guide stays hidden on later launches.
		rl_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_guide.setVisibility(View.GONE);
				//存入标志，不再显示引导图
				PreferencesStore.getInstance().save("hideguide", true);
			}
		});
	}

	public void initView()
	{
		rl_guide = (RelativeLayout) findViewById(R.id.rl_guide);
		rl_shop_btn = (RelativeLayout) findViewById(R.id.rl_shoplist_btn);
		rl_mine_btn = (RelativeLayout) findViewById(R.id.rl_mine_btn);
		iv_shop = (ImageView) findViewById(R.id.iv_shop);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		btn_qcode = (Button) findViewById(R.id.btn_qcode);
		rl_fragment_container = (RelativeLayout) findViewById(R.id.rl_fragment_container);
		iv_redDot = (ImageView) findViewById(R.id.iv_redDot);
		
		rl_shop_btn.setOnClickListener(this);
		rl_mine_btn.setOnClickListener(this);
		btn_qcode.setOnClickListener(this);

		fragmentList = new ArrayList<Fragment>();
		fragmentManager = getSupportFragmentManager();
		// 重建时沿用恢复的两个页面
		shopFragment = fragmentManager.findFragmentByTag("shop");
		mineFragment = fragmentManager.findFragmentByTag("mine");

		fragmentTransaction = fragmentManager.beginTransaction();
		// Both fragments are added in the same transaction, so a restored shop fragment implies a
		// restored mine fragment and only the shop one is checked. Reusing them keeps duplicate
		// copies from being stacked in the container after recreation.
		if (shopFragment == null) {
			shopFragment = new ShopFragment();
			mineFragment = new MineFragment();
			fragmentTransaction.add(R.id.rl_fragment_container, shopFragment, "shop");
			fragmentTransaction.add(R.id.rl_fragment_container, mineFragment, "mine");
		}
		// The shop tab is shown first whether the fragments are new or restored.
		fragmentTransaction.show(shopFragment).hide(mineFragment).commit();
		
		//根据标志位判断引导图是否显示
		if(PreferencesStore.getInstance().readBoolean("hideguide", false))
			rl_guide.setVisibility(View.GONE);
		else
			rl_guide.setVisibility(View.VISIBLE);
		
		//检查更新
		UmengUpdateAgent.update(this);  
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		islogin = PreferencesStore.getInstance().readBoolean("islogin", false);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		//商家列表
		case R.id.rl_shoplist_btn:
			iv_shop.setImageResource(R.drawable.icon_shop_on);
			tv_shop.setTextColor(getResources().getColor(R.color.blue_font));
			iv_mine.setImageResource(R.drawable.icon_mine_off);
			tv_mine.setTextColor(getResources().getColor(R.color.grey_font));

			// A committed transaction cannot be reused, so each tab switch begins a new one.
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(shopFragment).hide(mineFragment).commit();
			break;
		//个人中心
		case R.id.rl_mine_btn:
			// Opening the personal tab clears the badge.
			setRedDot(false);
			iv_mine.setImageResource(R.drawable.icon_mine_on);
			tv_mine.setTextColor(getResources().getColor(R.color.blue_font));
			iv_shop.setImageResource(R.drawable.icon_shop_off);
			tv_shop.setTextColor(getResources().getColor(R.color.grey_font));

			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(mineFragment).hide(shopFragment).commit();
			break;
		//二维码
		case R.id.btn_qcode:
			// Uses the flag refreshed in onResume; when it is false, gotoLoginCanBack(true) is
			// called instead of showing the code dialog.
			if(islogin)
				new MyQcodeDialog(this).show();
			else
				ActivityJumpControl.getInstance(MainActivity.this).gotoLoginCanBack(true);
			break;
		}
	}

	/**
	 * Static so other classes can toggle the badge; it writes to the view found by the latest
	 * initView, so calling it before any MainActivity has run initView, or after that activity is
	 * destroyed, throws a NullPointerException.
	 */
	public static void setRedDot(boolean b)
	{
		if (b)
			iv_redDot.setVisibility(View.VISIBLE);
		else
			iv_redDot.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy()
	{
		// Clears the static reference only if it still points at this activity's view, so
		// destroying an older instance does not wipe the badge of a newer one that already ran
		// initView.
		if (iv_redDot == findViewById(R.id.iv_redDot))
			iv_redDot = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the activity only finishes through the dialog's
		// positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{// 确认退出
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setMessage("是否确认退出?");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							MainActivity.this.finish();
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			AlertDialog aDialog = builder.create();
			aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			aDialog.show();

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}

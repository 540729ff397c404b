/*
 * Shows a search box with a saved, most-recent-first history list, and shows the results in a
 * WebView loaded from Urls.SEARCH with the region id and URL-encoded keyword. Searching updates
 * the history in memory, saves it through UserBusiness, refreshes the adapter, hides the history
 * panel and shows the result panel. Result links whose URL does not contain "search" open the shop
 * detail screen instead of loading in place. The page can call back into the app through a
 * JavaScript object built with this activity's handler and loading view.
 */
package cn.zendavia.fanxian.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.JsObject;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.MyWebChromeClient;
import cn.zendavia.fanxian.myview.MyWebViewClient;
import cn.zendavia.fanxian.util.T;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索商家
 */
public class SearchShopActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rl_titlebar_back;//标题栏返回按钮
	private TextView tv_title;//标题栏标题
	private EditText et_search;//搜索框
	private Button btn_search;//搜索按钮
	private LinearLayout ll_history;//搜索历史
	private ListView lv_history;
	private TextView tv_clear;//清空历史
	private RelativeLayout rl_result;//搜索结果
	private WebView mWebView;
	private ImageView iv_loading, iv_noNet;
	/**
	 * Public because it is handed to the JavaScript bridge object in initWeb.
	 */
	public Handler handler = new Handler();

	private int regionId;
	private UserBusiness userBusiness = new UserBusiness();
	/**
	 * Backing list of historyAdapter: change it, then call notifyDataSetChanged.
	 */
	private List<String> historyList = new ArrayList<String>();
	private ArrayAdapter<String> historyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.layout_header_color);
		} else {
			getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
		}
		// Uses 26 when the launching intent carries no "regionid" extra.
		regionId = getIntent().getIntExtra("regionid", 26);
		initView();
		// Must run after initView, which looks up the WebView and the loading and no-network
		// images used here.
		initWeb();
	}

	public void initView() {
		rl_titlebar_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
		rl_titlebar_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_title.setText("搜索");
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		lv_history = (ListView) findViewById(R.id.lv_history);
		tv_clear = (TextView) findViewById(R.id.tv_clear_history);
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		mWebView = (WebView) findViewById(R.id.wv_search);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		iv_noNet = (ImageView) findViewById(R.id.iv_noNet);

		rl_titlebar_back.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_clear.setOnClickListener(this);

		// 搜索历史，最新的在前
		historyList.addAll(userBusiness.getSearchHistory());
		historyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, historyList);
		lv_history.setAdapter(historyAdapter);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter wraps this same list, so the click position indexes it directly.
				String keyword = historyList.get(position);
				et_search.setText(keyword);
				search(keyword);
			}
		});
	}

	public void initWeb() {
		WebViewClient mWebViewClient = new MyWebViewClient(this, iv_noNet) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//非搜索页的链接打开商户详情
				if (!url.contains("search")) {
					// Returning true stops the WebView from loading the link itself.
					ActivityJumpControl.getInstance(SearchShopActivity.this).gotoShopInfo(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		WebViewSetting.setting(mWebView);
		// The title view is passed as null, so page titles never overwrite the "搜索" header.
		mWebView.setWebChromeClient(new MyWebChromeClient(this, null, iv_loading, iv_noNet));
		mWebView.setWebViewClient(mWebViewClient);
		//js交互接口
		mWebView.addJavascriptInterface(JsObject.getInstance(this, mWebView, iv_loading, handler), "ddf");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_titlebar_back:
			finish();
			break;
		case R.id.btn_search:
			// Trimmed here; an empty result is rejected inside search.
			search(et_search.getText().toString().trim());
			break;
		case R.id.tv_clear_history: // 清空搜索历史
			// Clears the saved history and the in-memory list, then redraws the empty list.
			userBusiness.clearSearchHistory();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			break;
		}
	}

	// 搜索关键字并记入历史
	private void search(String keyword) {
		// An empty keyword shows a toast and leaves the history and page unchanged.
		if (keyword.equals("")) {
			T.showCenterToast(this, "请输入搜索内容");
			return;
		}
		// 去掉重复的，放到最前
		historyList.remove(keyword);
		historyList.add(0, keyword);
		// The whole reordered list is saved. Example: with [a, b, c], searching b gives [b, a, c].
		userBusiness.addSearchHistory(historyList);
		historyAdapter.notifyDataSetChanged();

		ll_history.setVisibility(View.GONE);
		rl_result.setVisibility(View.VISIBLE);
		try {
			// The keyword is UTF-8 URL-encoded so spaces and Chinese text survive in the query
			// string, which is appended to Urls.SEARCH with "&".
			mWebView.loadUrl(Urls.SEARCH + "&regionid=" + regionId + "&keyword=" + URLEncoder.encode(keyword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}

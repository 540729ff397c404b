/*
 * Shows the shop list in a WebView with the chosen region id added to its URL. A popup grid of
 * regions from the server lets the user pick another region, which is saved to preferences and
 * reloads the list. On activity creation it reads the saved region, reports the saved location
 * when signed in (the reply may offer a region switch in a dialog), sets up the WebView and
 * fetches the regions. The region button stays unclickable until that fetch succeeds and initPopup
 * has built the popup. In-page links whose URL lacks "index" open the shop-detail screen.
 */
package cn.zendavia.fanxian.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.adapter.AreaListAdapter;
import cn.zendavia.fanxian.base.BaseFragment;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.JsObject;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.Region;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.MyGridLayoutManager;
import cn.zendavia.fanxian.myview.MyWebChromeClient;
import cn.zendavia.fanxian.myview.MyWebViewClient;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.T;
import cn.zendavia.fanxian.widgets.WebViewSetting;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopFragment extends BaseFragment implements View.OnClickListener, AreaListAdapter.OnRecyclerViewItemClickListener {
    private RelativeLayout rl_area;
    private RelativeLayout rl_refresh;
    private RelativeLayout rl_search;
    private TextView tv_area;
    private ImageView iv_area;
    private ImageView iv_refresh;
    private ImageView iv_loading;
    private ImageView iv_noNet;

    private PopupWindow popupWindow;
    private RelativeLayout rl_pophide;//边缘
    private RecyclerView rv_areaList;
    private AreaListAdapter mAdapter;
    /**
     * Replaced with a new list on each selection change. The new lists hold the same Region
     * objects, so selection flags set on them also change the objects the adapter was given.
     */
    private List<Region> shopAreaList = new ArrayList<>();

    private WebView mWebView;
    private WebViewClient mWebViewClient;//WebView代理类
    private WebChromeClient mChromeClient;//可以在这个类中设置进度条什么的
    /**
     * Each load adds "&regionid=" to this URL, so the base is expected to hold a query string
     * already.
     */
    private String url = Urls.SHOPLIST;
    /**
     * Handed to JsObject in initWebView. A Handler made with no arguments posts to the looper of
     * the thread that creates the fragment.
     */
    public Handler handler = new Handler();
    /**
     * Used as the default both here and when no "regionid" has been saved.
     */
    private int regionId = 26;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoplist, null);
        rl_area = (RelativeLayout) view.findViewById(R.id.rl_area);
        rl_refresh = (RelativeLayout) view.findViewById(R.id.rl_refresh);
        rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
        tv_area = (TextView) view.findViewById(R.id.tv_area);
        iv_area = (ImageView) view.findViewById(R.id.iv_area);

        iv_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
        rl_area.setOnClickListener(this);
        // popupWindow is null until initPopup runs, and initPopup makes this button clickable
        // again, so taps cannot reach the null popup.
        rl_area.setClickable(false);
        rl_refresh.setOnClickListener(this);
        rl_search.setOnClickListener(this);

        mWebView = (WebView) view.findViewById(R.id.wv_shoplist);//WebView
        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);//加载中图片
        iv_noNet = (ImageView) view.findViewById(R.id.iv_noNet);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved region must be read first: sendLocation, the WebView URL and the region
        // marking in getAreaInfo all use regionId.
        regionId = PreferencesStore.getInstance().readInt("regionid",26);
        sendLocation();
        initWebView();
        getAreaInfo();
    }

    void initPopup(){
        View contentView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_area, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background set closes on outside touches and on the back key.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.top_flit);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes what the region button did when opening: full window opacity, and the
                // arrow turned from 180 back to 0 degrees.
                backgroundAlpha(1f);
                //旋转
                RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                iv_area.startAnimation(rotateAnimation);
            }
        });

        rl_pophide = (RelativeLayout) contentView.findViewById(R.id.rl_pophide);
        rl_pophide.setOnClickListener(this);
        rv_areaList = (RecyclerView) contentView.findViewById(R.id.rv_areaList);
        //设置适配器
        mAdapter = new AreaListAdapter(shopAreaList);
        //设置监听事件
        mAdapter.setOnItemClickListener(this);
        //设置布局管理器（网格布局）
        GridLayoutManager gridLayoutManager = new MyGridLayoutManager(mAdapter,getActivity(),3);
        rv_areaList.setLayoutManager(gridLayoutManager);
        rv_areaList.setAdapter(mAdapter);
        rl_area.setClickable(true);

        // The label and saved name come from the region getAreaInfo marked as matching regionId;
        // if none matches, the label is left as it was.
        for(Region region:shopAreaList){
            if(region.getSelected() == 1){
                tv_area.setText(region.getTitle().replace("商区","").replace("商圈",""));
                PreferencesStore.getInstance().save("regionname",region.getTitle());
            }
        }
    }
    //加深背景 透明度
    public void backgroundAlpha(float bgAlpha)
    {
        // Changes the alpha of the whole activity window: 0.6 while the popup is open and 1 after
        // it closes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
    public void onClick(View view){
        switch (view.getId()){
            case R.id.rl_search:
                ActivityJumpControl.getInstance(getActivity()).gotoSearch(regionId);
                break;
            case R.id.rl_area:
                //点击商区按钮
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    //依附于xx下面
                    popupWindow.showAsDropDown(rl_area);
                    //设置遮罩
                    backgroundAlpha(0.6f);
                    //旋转
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(200);
                    rotateAnimation.setFillAfter(true);
                    iv_area.startAnimation(rotateAnimation);
                }
                break;
            case R.id.rl_refresh:
                //刷新页面
                mWebView.reload();
                break;
            case R.id.rl_pophide:
                //隐藏弹框
                popupWindow.dismiss();
                break;
            default:break;
        }
    }

    //地址列表
    @Override
    public void onItemClick(View view,int position) {
        // Only the tapped position is marked: position 2 of 5 gives flags 0,0,1,0,0. Dismissing
        // the popup triggers its dismiss listener before the switch.
        List<Region> regionList = new ArrayList<Region>();
        for (int index = 0; index < shopAreaList.size(); index++) {
            Region regi = shopAreaList.get(index);
            if (index == position) {
                regi.setSelected(1);
            } else {
                regi.setSelected(0);
            }
            regionList.add(regi);
        }
        shopAreaList = regionList;
        popupWindow.dismiss();
        changeArea(shopAreaList.get(position));
    }

    /**
     * Refreshes the grid, updates the label (without "地区"/"商区"/"商圈"), saves the id and name, and
     * reloads the list for that region.
     */
    public void changeArea(Region region){
                // mAdapter can still be null when this is reached from showChangeDialog before the
                // region list has arrived.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // The label drops the suffixes, e.g. "中心商圈" shows as "中心", while the saved name
                // keeps the full title.
                String areaString = region.getTitle().replace("地区","").replace("商区","").replace("商圈","");
                tv_area.setText(areaString);
                regionId = region.getId();
                // save returns the store, so both values are written in one chain.
                PreferencesStore.getInstance()
                        .save("regionid",region.getId())
                        .save("regionname",region.getTitle());
                mWebView.loadUrl(url+"&regionid="+regionId);
    }

    //请求区域信息
    public void getAreaInfo(){
        // An unauthenticated request with merchant=0. Each success rebuilds the region list and
        // the popup.
        new OkHttpRequest.Builder()
                .url(Urls.AREALIST+"?merchant=0")
                .get(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if(getActivity() == null){
                            return;
                        }
                        T.showCenterToast(getActivity(), "网络异常，请检查您的网络！");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        if(getActivity() == null){
                            return;
                        }
                        if (response.getCode() == 0) {
                            //商圈信息
                            Region[] regions = response.getData().getRegions();
                            // Arrays.asList gives a fixed-size view over the array; the loop
                            // copies its items into an ArrayList.
                            shopAreaList = Arrays.asList(regions);
                            List<Region> tmpList = new ArrayList<Region>();
                            for (Region region : shopAreaList) {
                                // Only the region whose id equals the saved regionId is selected;
                                // with no match, none is.
                                if (region.getId() == regionId) {
                                    region.setSelected(1);
                                } else {
                                    region.setSelected(0);
                                }
                                tmpList.add(region);
                            }
                            shopAreaList = tmpList;
                            // Builds a new popup with a new adapter from this list, and re-enables
                            // the region button.
                            initPopup();

                        } else {
                            T.showCenterToast(getContext(), response.getMsg());
                        }
                    }
                });
    }

    //发送定位信息
    public void sendLocation(){
        // Nothing is sent when signed out or when no location string has been saved.
        boolean islogin = PreferencesStore.getInstance().readBoolean("islogin",false);
        if(!islogin){
            return;
        }
        String locationStr = PreferencesStore.getInstance().readString("location","");
        if(locationStr.equals("")){
            return;
        }
        // The location and the current region go in as path segments, e.g. SENDLOCATION + "/" +
        // location + "/26".
        String url = Urls.SENDLOCATION+"/"+locationStr+"/"+regionId;
        new OkHttpRequest.Builder()
                .url(url)
                .headers(new UserBusiness().getHeaders())
                .get(new ResultCallback<BackString>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if(getActivity() == null){
                            return;
                        }
                        T.showCenterToast(getActivity(), "网络异常，请检查您的网络！");
                    }

                    @Override
                    public void onResponse(BackString response) {
                        if(getActivity() == null){
                            return;
                        }
                        if (response.getCode() == 0) {
                            // A success with no data shows nothing. Otherwise the server's region
                            // and tip are offered in the dialog.
                            if(response.getData() != null){
                                final Region region = response.getData().getRegion();
                                String tip = response.getData().getTip();
                                showChangeDialog(region,tip);
                            }
                        } else {
                            T.showCenterToast(getContext(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * Confirm marks the list entry with the same id as the suggested region and then switches to
     * that region; cancel only closes the dialog.
     */
    public void showChangeDialog(final Region region,String tip){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(tip);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                List<Region> regionList = new ArrayList<Region>();
                for (int index = 0; index < shopAreaList.size(); index++) {
                    Region regi = shopAreaList.get(index);
                    if (regi.getId() == region.getId()) {
                        regi.setSelected(1);
                    } else {
                        regi.setSelected(0);
                    }
                    regionList.add(regi);
                }
                shopAreaList = regionList;
                //可能shopAreaList里没有region的高亮，需要排除

                changeArea(region);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog aDialog = builder.create();
        // The title feature is set before show(), once the window has its content.
        aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aDialog.show();
    }

    public void initWebView(){
        // Any URL without "index" opens the shop-detail screen and returns true, so the WebView
        // does not load it. List URLs go to MyWebViewClient.
        mWebViewClient = new MyWebViewClient(getContext(), iv_noNet) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //非列表页的链接打开商户详情
                if(!url.contains("index")){
                    ActivityJumpControl.getInstance(getActivity()).gotoShopInfo(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        mChromeClient = new MyWebChromeClient(getActivity(),null,iv_loading,iv_noNet);
        WebViewSetting.setting(mWebView);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        //js交互接口
        mWebView.addJavascriptInterface(JsObject.getInstance(getActivity(),mWebView,iv_loading,handler),"ddf");
        // First load uses the region read in onActivityCreated.
        mWebView.loadUrl(url+"&regionid="+regionId);
    }

}

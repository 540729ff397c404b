/*
 * Shows the signed-in user's page: a saved login flag decides whether the user block or the login
 * prompt is shown, and when signed in the stored user is read locally and then refreshed from the
 * user-center request. That request sends the last acknowledged red-dot ids (grbid, prbid); a
 * successful reply updates the stored user, the visible fields, the service number and the red
 * dots. Taps go to other screens through ActivityJumpControl, or to login when signed out. The
 * red-bag and share taps record the reply's highest ids with writeSynId, so the next request sends
 * them.
 */
package cn.zendavia.fanxian.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.activity.MainActivity;
import cn.zendavia.fanxian.base.BaseFragment;
import cn.zendavia.fanxian.biz.ActivityJumpControl;
import cn.zendavia.fanxian.biz.UserBusiness;
import cn.zendavia.fanxian.entity.BackString;
import cn.zendavia.fanxian.entity.RedDot;
import cn.zendavia.fanxian.entity.User;
import cn.zendavia.fanxian.http.Urls;
import cn.zendavia.fanxian.myview.KickOutDialog;
import cn.zendavia.fanxian.storages.PreferencesStore;
import cn.zendavia.fanxian.util.Constants;
import cn.zendavia.fanxian.util.T;

import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

public class MineFragment extends BaseFragment implements View.OnClickListener{
  private TextView tv_title;//标题
  private ImageView iv_avatar;//头像
  private TextView tv_loginOrReg;//未登录显示文字
  private RelativeLayout rl_infoText;//已登录显示用户信息
  private TextView tv_nickname;//昵称
  private TextView tv_money1;//现金
  private TextView tv_money2;//零钱
  private TextView tv_moneyPoint;//分割点
  private RelativeLayout rl_red;//红包
  private TextView tv_redbag_count;//红包数量
  private RelativeLayout rl_order;//我的订单
  private RelativeLayout rl_setting;//设置
  private RelativeLayout rl_service;//服务电话
  private TextView tv_serviceMobile;
  private Button btn_share;//分享
  private ImageView iv_redDot_general;
  private Button iv_redDot_pull;

  private SharedPreferences sharedPreferences;
  private boolean islogin;
  private User user;
  private String serviceMobile = "";//客服电话
  //红点
  private RedDot redDot;
  /**
   * Highest general red-dot id already acknowledged; kept in preferences under "redsyngrbid" and
   * sent as grbid. synRedDotPrbid does the same for "redsynprbid"/prbid.
   */
  private int synRedDotGrbid;//同步红点id
  private int synRedDotPrbid;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mine,null);

      tv_title = (TextView) view.findViewById(R.id.tv_titlebar_title);
      iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);

      tv_loginOrReg = (TextView) view.findViewById(R.id.tv_loginOrReg);//未登录显示文字

      rl_infoText = (RelativeLayout) view.findViewById(R.id.rl_infoText);//已登录显示用户信息
      tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);//昵称

      tv_money1 = (TextView) view.findViewById(R.id.tv_money1);//现金
      tv_money2 = (TextView) view.findViewById(R.id.tv_money2);//零钱
      tv_moneyPoint = (TextView) view.findViewById(R.id.tv_moneyPoint);//分割点
      rl_red = (RelativeLayout) view.findViewById(R.id.rl_red);//红包
      tv_redbag_count = (TextView) view.findViewById(R.id.tv_redbag_count);//红包数量
      rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);//我的订单
      rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);//设置
      rl_service = (RelativeLayout) view.findViewById(R.id.rl_service);//客服电话
      tv_serviceMobile = (TextView) view.findViewById(R.id.tv_service);
      btn_share = (Button) view.findViewById(R.id.btn_shareApp);//分享
      iv_redDot_general = (ImageView) view.findViewById(R.id.iv_redDot_general);
      iv_redDot_pull = (Button) view.findViewById(R.id.iv_redDot_pull);

      tv_title.setText("我的");

      tv_loginOrReg.setOnClickListener(this);
      rl_red.setOnClickListener(this);
      rl_order.setOnClickListener(this);
      rl_setting.setOnClickListener(this);
      rl_service.setOnClickListener(this);
      btn_share.setOnClickListener(this);

      return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set to true here and set back to false only after a successful user-center reply in
    // getUserInfo.
    Constants.MINEINFO_REFRESH = true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so a login or logout made on another screen shows up when the user
    // returns here.
    setInfo();
}

  public void setInfo(){
    islogin = PreferencesStore.getInstance().readBoolean("islogin", false);//是否已登录
    // Both ids default to 0 until writeSynId has saved one, so the first request sends grbid=0 and
    // prbid=0.
    synRedDotGrbid = PreferencesStore.getInstance().readInt("redsyngrbid", 0);
    synRedDotPrbid = PreferencesStore.getInstance().readInt("redsynprbid", 0);
    if(islogin){
        rl_infoText.setVisibility(View.VISIBLE);
        // The prompt is only made INVISIBLE and keeps its space, while the info block is GONE when
        // signed out.
        tv_loginOrReg.setVisibility(View.INVISIBLE);
        //先读本地数据 再请求网络接口更新界面
        user = new UserBusiness().getLocalInfo();
        getUserInfo(user);
    }else{
      rl_infoText.setVisibility(View.GONE);
      tv_loginOrReg.setVisibility(View.VISIBLE);
    }
  }

  public void onClick(View view){
    // When signed out, any tap reaches the login screen, including tv_loginOrReg, which has no
    // case in the switch below.
    if(islogin){
      switch (view.getId()){
        case R.id.rl_red:
          //记录条目id
          writeSynId(1);
          iv_redDot_general.setVisibility(View.INVISIBLE);

          ActivityJumpControl.getInstance(getActivity()).gotoMyRedbags();
          break;
        case R.id.rl_order:
          ActivityJumpControl.getInstance(getActivity()).gotoMyOrders();
          break;
        case R.id.rl_setting:
          ActivityJumpControl.getInstance(getActivity()).gotoSetting();
          break;
        case R.id.rl_service:
          //调起拨号界面
          if(serviceMobile != null && !serviceMobile.equals("")){
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; the user
            // still places the call.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + serviceMobile));
            startActivity(intent);
          }else{
            T.showCenterToast(getContext(), "没能获取客服电话");
          }
          break;
        case R.id.btn_shareApp:
          //记录条目id
          writeSynId(2);
          iv_redDot_pull.setVisibility(View.INVISIBLE);

          ActivityJumpControl.getInstance(getActivity()).gotoShareApp();
          break;
        default:break;
      }
    }else{
      ActivityJumpControl.getInstance(getActivity()).gotoLoginCanBack(true);
    }
  }

  //获取用户信息
  public void getUserInfo(final User user){
    // Ids go as query strings, e.g. synRedDotGrbid 8 gives grbid=8. The auth headers come from
    // UserBusiness.
    new OkHttpRequest.Builder()
            .url(Urls.USERCENTER)
            .headers(new UserBusiness().getHeaders())
            .addParams("grbid",synRedDotGrbid+"")
            .addParams("prbid",synRedDotPrbid+"")
            .get(new ResultCallback<BackString>() {
              @Override
              public void onError(Request request, Exception e) {

              }

              @Override
              public void onResponse(BackString response) {
                // The reply can arrive after the fragment has left its activity; returning here
                // keeps it from touching views that are gone.
                if(getActivity() == null){
                  return;
                }
                // 0 is success, 403 opens KickOutDialog with the server message, and any other
                // code shows the message as a toast.
                if(response.getCode() == 0){
                  Constants.MINEINFO_REFRESH = false;
                  //成功：头像，昵称，现金，零钱，红包
                  //更新持久化数据
                  new UserBusiness().updateUserInfo(response.getData().getUser());
                  displayInfo(response.getData().getUser());
                  //存储服务电话
                  serviceMobile = response.getData().getServicetel();
                  if(serviceMobile != null && !serviceMobile.equals("")){
                    tv_serviceMobile.setText(serviceMobile);
                  }else{
                    tv_serviceMobile.setText("");
                  }
                  //更新红点
                  redDot = response.getData().getReddot();
                  setRedDot(redDot);
                }else if(response.getCode() == 403){
                  new KickOutDialog(getActivity(),response.getMsg());
                }else{
                  T.showCenterToast(getActivity(), response.getMsg());
                }
              }
            });
  }

  //显示用户信息
  public void displayInfo(User user){
    //昵称
    tv_nickname.setText(user.getNickname());
    //现金
    tv_money1.setText(user.getRebates().split("\\.")[0]);
    // Rebates is read as "whole.fraction", e.g. "12.50" gives "12" in tv_money1 and "50" in
    // tv_money2.
    tv_money2.setText(user.getRebates().split("\\.")[1]);

    //红包
    if(user.getRedbags() > 0){
      // The count is shown only above zero; INVISIBLE keeps the layout in place.
      tv_redbag_count.setVisibility(View.VISIBLE);
      tv_redbag_count.setText(String.valueOf(user.getRedbags()));
    }else{
      tv_redbag_count.setVisibility(View.INVISIBLE);
    }

    //头像
    getAvatar(user.getAvatar(), iv_avatar);
  }

  /**
   * A null or blank URL leaves the current image unchanged; a failed load shows the logo.
   */
  public void getAvatar(String imgUrl,ImageView imageView){
    if(imgUrl != null && !imgUrl.trim().equals("")){
      Picasso.with(getContext())
              .load(imgUrl)
              .error(R.mipmap.logo)
              .into(imageView);
    }
  }

  //红点
  public void setRedDot(RedDot redDot) {
    //底部按钮
    if ((redDot.getPull().getTotal() > 0
            || redDot.getGeneral().getTotal() > 0)
            && isHidden()) {
      // The bottom-tab dot is turned on only while this fragment is hidden and there is at least
      // one unseen pull or general item; while the page is visible its own dots show instead.
      MainActivity.setRedDot(true);
    }else{
      MainActivity.setRedDot(false);
    }
    //红包通知
    if(redDot.getPull().getTotal() > 0){
      iv_redDot_pull.setVisibility(View.VISIBLE);
    }else{
      iv_redDot_pull.setVisibility(View.INVISIBLE);
    }
    //一般通知
    if(redDot.getGeneral().getTotal() > 0){
      iv_redDot_general.setVisibility(View.VISIBLE);
    }else{
      iv_redDot_general.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 1 records the general id and 2 records the pull id; other numbers do nothing. A stored id only
   * moves up: saved 5 with maxId 8 saves 8, and saved 8 with maxId 6 keeps 8. If redDot is still
   * null because no successful reply has come yet, the exception is caught and nothing is saved.
   */
  public void writeSynId(int number){
    switch (number){
      case 1://记录一般
        try{
          if(redDot.getGeneral().getMaxId() > synRedDotGrbid){
            synRedDotGrbid = redDot.getGeneral().getMaxId();
            PreferencesStore.getInstance().save("redsyngrbid",synRedDotGrbid);
          }
        }catch (Exception e){
          e.printStackTrace();
        }
        break;
      case 2://记录红包提醒
        try{
          if(redDot.getPull().getMaxId() > synRedDotPrbid){
            synRedDotPrbid = redDot.getPull().getMaxId();
            PreferencesStore.getInstance().save("redsynprbid",synRedDotPrbid);
          }
        }catch (Exception e){
          e.printStackTrace();
        }
        break;
    }
  }
}

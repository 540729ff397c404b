/*
 * Lets the user pick red packets to apply to an order and returns the chosen positions to the
 * caller. The caller supplies the packet list, the already-selected positions, whether stacking is
 * allowed (usecoupons), the order amount as a string, and the daily usage limit. Each tap is first
 * checked by judgeSelectedRedBaoIsReasonable, and only accepted taps reach
 * RedbagAdapter.changeStyle. The selected-positions list is shared with the adapter and sent back
 * under positions with RESULT_OK when the commit button is pressed.
 */
package cn.zendavia.fanxian.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.adapter.RedbagAdapter;
import cn.zendavia.fanxian.base.BaseActivity;
import cn.zendavia.fanxian.entity.Redbag;
import cn.zendavia.fanxian.util.T;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RedbagListActivity
 * @Description:提交定单时点击红包时显示其所有的红包
 */
public class RedbagListActivity extends BaseActivity {

    private ListView lv_redbag;//listview
    private RedbagAdapter mAdapter;//适配器
    private List<Redbag> redbags; //传入所有redbag
    private ArrayList<Integer> selectedArrays;  //传入将要被选中的红包位置，显示为选中状态
    private RelativeLayout rl_back;//返回按钮
    private TextView tv_title;//标题
    private TextView tv_tip;//红包选择提示
    private Button btn_commit;//红包选择结束
    private int usecoupons;//是否支持红包叠加使用
    private float amount;//订单金额
    private int enableusenum;//当天最大限制使用红包的数量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbaglist);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.layout_header_color);
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.layout_header_color));
        }

        initView();
    }

    public void initView() {
        // Missing int extras default to -1: with enableusenum at -1 every new selection fails the
        // limit check, and a usecoupons of -1 is treated as no stacking. amount must be a numeric
        // string, since Float.parseFloat throws otherwise.
        redbags = getIntent().getParcelableArrayListExtra("redbags");
        selectedArrays = getIntent().getIntegerArrayListExtra("positions");
        usecoupons = getIntent().getIntExtra("usecoupons", -1);
        amount = Float.parseFloat(getIntent().getStringExtra("amount"));
        enableusenum = getIntent().getIntExtra("enableusenum", -1);

        lv_redbag = (ListView) findViewById(R.id.lv_redbag);
        tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
        tv_title.setText("我的红包");
        rl_back = (RelativeLayout) findViewById(R.id.rl_titlebar_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedbagListActivity.this.finish();
            }
        });
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        // The adapter receives the same selectedArrays list that commit returns; this activity
        // never adds or removes positions itself.
        mAdapter = new RedbagAdapter(this, redbags, selectedArrays);
        lv_redbag.setAdapter(mAdapter);
        lv_redbag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //修改选中样式
                if (judgeSelectedRedBaoIsReasonable(position)) {
                    mAdapter.changeStyle(position);
                    // Tip and button label are refreshed from selectedArrays after the adapter
                    // call: 确定 when anything is selected, 返回 when none is.
                    if (IsSelectedRedBao()) {
                        tv_tip.setText("已选择红包");
                        btn_commit.setText("确定");
                    } else {
                        tv_tip.setText("请选择红包");
                        btn_commit.setText("返回");
                    }
                }
            }
        });
        //提交
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commit always returns RESULT_OK, even with nothing selected, while the title-bar
                // back button finishes without setting a result.
                Intent data = new Intent();
                data.putIntegerArrayListExtra("positions", selectedArrays);
                setResult(RESULT_OK, data);
                RedbagListActivity.this.finish();
            }
        });

    }


    /**
     * @param position 即将选中的红包位置
     * @return boolean 是否允许选中
     * @Title: judgeSelectedRedBaoIsReasonable
     * @Description: 判断即将选中的红包是否合理
     */
    private boolean judgeSelectedRedBaoIsReasonable(int position) {
        // A position already selected passes unchecked, so tapping it again is always allowed. For
        // a new one the daily limit comes first: with enableusenum 2 and two selected, 2+1 > 2
        // rejects it. Then, with stacking on, the total discount must fit within amount; without
        // stacking, a new pick is refused once one is selected.
        boolean flag = true;
        //判断是否未选中
        if (!selectedArrays.contains(position)) {
            //判断选中的是否超过当天最大限制使用红包的数量
            if ((selectedArrays.size() + 1) > enableusenum) {
                T.showCenterToast(RedbagListActivity.this, "已经超出今日使用红包上限！");
                return false;
            } else {
                //判断是否支持红包叠加使用
                if (usecoupons == 1) {
                    flag = countSelectedRebBaoDiscount(position);
                    if (!flag) {
                        T.showCenterToast(RedbagListActivity.this, "不满足红包最低使用订单金额");
                    }
                } else if (selectedArrays.size() >= 1) {
                    T.showCenterToast(RedbagListActivity.this, "该商家不支持红包叠加使用，您只能选择其中一个");
                    return false;
                }
            }
        }
        return flag;
    }

    /**
     * @return boolean 返回类型
     * @Title: IsSelectedRedBao
     * @Description: 判断是否已经选择红包
     */
    public boolean IsSelectedRedBao() {
        return !selectedArrays.isEmpty();
    }

    /**
     * @param position 即将选中的红包位置
     * @return boolean 返回类型
     * @Title: countSelectedRebBaoDiscount
     * @Description: 计算选中的红包总额是否不超过订单金额
     */
    private boolean countSelectedRebBaoDiscount(int position) {
        // Sums the discounts of every selected packet plus the candidate. With amount 50 and
        // selected discounts 20 and 15, a candidate of 20 gives 55 > 50 and is refused, while a
        // total of exactly 50 is accepted.
        float countDiscount = 0;
        for (Integer selectedPosition : selectedArrays) {
            countDiscount += redbags.get(selectedPosition).getDiscount();
        }
        countDiscount += redbags.get(position).getDiscount();
        return countDiscount > amount ? false : true;
    }
}

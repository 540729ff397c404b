/*
 * Fills a ListView with red-packet rows, each showing the amount split at the decimal point into
 * whole and fraction parts, plus expiry, discount limit, an optional merchant limit and payment
 * type. Selection is a list of row positions owned by the caller and shared with this adapter.
 * changeStyle toggles a position in that list and redraws. getView paints selected rows with the
 * select background and white text, and other rows with the normal background and yellow or grey
 * text. Views are reused through a ViewHolder stored as the row's tag.
 */
package cn.zendavia.fanxian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.entity.Redbag;

import java.util.ArrayList;
import java.util.List;

public class RedbagAdapter extends BaseAdapter {

    private Context mContext;
    private List<Redbag> redbags;
    /**
     * Holds positions, not item objects, so the selection follows the row index and does not shift
     * if the red-packet list changes order or length.
     */
    private ArrayList<Integer> mSelectedArrays;

    public RedbagAdapter(Context context, List<Redbag> redbags, ArrayList<Integer> mSelectedArrays) {
        super();
        this.mContext = context;
        this.redbags = redbags;
        this.mSelectedArrays = mSelectedArrays;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return  redbags!=null?redbags.size():0;
    }

    @Override
    public Object getItem(int position) {
        return redbags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Redbag redbag = redbags.get(position);
        ViewHolder holder;
        // Child views are looked up only when a row is inflated; recycled rows get the cached
        // holder back from their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_redbag, parent,false);
            holder.rl_redbag_item       = (LinearLayout) convertView.findViewById(R.id.rl_redbag_item);
            holder.tv_money             = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_money_point       = (TextView) convertView.findViewById(R.id.tv_money_point);
            holder.tv_money1            = (TextView) convertView.findViewById(R.id.tv_redbag_money1);
            holder.tv_money2            = (TextView) convertView.findViewById(R.id.tv_redbag_money2);
            holder.tv_deadtime          = (TextView) convertView.findViewById(R.id.tv_deadtime);
            holder.tv_limitdiscount     = (TextView) convertView.findViewById(R.id.tv_limitdiscount);
            holder.tv_limitmerchant     = (TextView) convertView.findViewById(R.id.tv_limitmerchant);
            holder.tv_limitpaytype      = (TextView) convertView.findViewById(R.id.tv_limitpaytype);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Example: money 12.5 gives "12.5", so the first text is "12" and the second is "5".
            // If the string has no dot, index 1 throws, the catch below logs it, and the remaining
            // fields in this block keep whatever the recycled row showed.
            String moneyString =""+redbag.getMoney();
            holder.tv_money1.setText(moneyString.split("\\.")[0]);
            holder.tv_money2.setText(moneyString.split("\\.")[1]);
            holder.tv_deadtime.setText(redbag.getExpiredtime());
            holder.tv_limitdiscount.setText(redbag.getLimitdiscount());
            //若限制商户有值则显示，type为2的时候字体颜色为黄色；否则隐藏
            if(redbag.getLimitmerchant()!=null){
                holder.tv_limitmerchant.setVisibility(View.VISIBLE);
                // The type is trimmed before the comparison, so " 2 " also counts as type 2.
                if(redbag.getType().trim().equals("2")){
                    holder.tv_limitmerchant.setTextColor(mContext.getResources().getColor(R.color.yellow_font));
                }else{
                    holder.tv_limitmerchant.setTextColor(mContext.getResources().getColor(R.color.black_font));
                }
                holder.tv_limitmerchant.setText(redbag.getLimitmerchant());
            }else{
                holder.tv_limitmerchant.setVisibility(View.GONE);
            }
            //加粗
            holder.tv_limitmerchant.getPaint().setFakeBoldText(true);

            //显示支付类型
            holder.tv_limitpaytype.setText(redbag.getLimitpaytype());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 如果选中的integer数组包含当前位置，状态改为selected，否则是普通
        if (mSelectedArrays.contains(position)) {
            holder.rl_redbag_item.setBackgroundResource(R.drawable.bg_redbag_bl_select);
            holder.tv_money1.setTextColor(mContext.getResources().getColorStateList(R.color.white));
            holder.tv_money2.setTextColor(mContext.getResources().getColorStateList(R.color.white));
            holder.tv_money.setTextColor(mContext.getResources().getColorStateList(R.color.white));
            holder.tv_money_point.setTextColor(mContext.getResources().getColorStateList(R.color.white));
            holder.tv_limitdiscount.setTextColor(mContext.getResources().getColorStateList(R.color.white));
        } else {
            holder.rl_redbag_item.setBackgroundResource(R.drawable.bg_redbag_bl);
            holder.tv_money1.setTextColor(mContext.getResources().getColorStateList(R.color.yellow_font));
            holder.tv_money2.setTextColor(mContext.getResources().getColorStateList(R.color.yellow_font));
            holder.tv_money.setTextColor(mContext.getResources().getColorStateList(R.color.yellow_font));
            holder.tv_money_point.setTextColor(mContext.getResources().getColorStateList(R.color.yellow_font));
            holder.tv_limitdiscount.setTextColor(mContext.getResources().getColorStateList(R.color.grey_font));
        }
        return convertView;
    }

    /**
     * 改变当前被点击红包的状态
     * @param redPosition
     */
    public void changeStyle(Integer redPosition) {
        // The argument is an Integer, so remove here is remove(Object) and deletes the value, not
        // the element at that index. For example, with [3, 0], changeStyle(0) leaves [3]. Calling
        // it twice for the same position restores the original state.
        if (mSelectedArrays.contains(redPosition)) {
            mSelectedArrays.remove(redPosition);
        }else {
            mSelectedArrays.add(redPosition);
        }
        // The list is shared with the caller, so the change is visible there as well.
        notifyDataSetChanged();
    }

    class ViewHolder {
        LinearLayout rl_redbag_item;
        TextView tv_money;
        TextView tv_money_point;
        TextView tv_money1;
        TextView tv_money2;
        TextView tv_deadtime;
        TextView tv_limitdiscount;
        TextView tv_limitmerchant;
        TextView tv_limitpaytype;
    }
}

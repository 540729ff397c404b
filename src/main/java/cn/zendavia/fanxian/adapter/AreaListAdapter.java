/*
 * Renders a list of Region titles in a RecyclerView and marks regions whose selected flag is 1
 * with a highlighted background and white text. Each bound row stores its position as the view
 * tag. The adapter is the click listener of every row, so a tap reads that tag and passes the
 * position to the registered item listener. Holders also write the row height into a field shared
 * by the whole adapter once the row is first laid out.
 */
package cn.zendavia.fanxian.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.zendavia.fanxian.R;
import cn.zendavia.fanxian.entity.Region;

import java.util.List;

/**
 * 区域列表adapter
 */
public class AreaListAdapter extends RecyclerView.Adapter<AreaListAdapter.AreaViewHolder> implements View.OnClickListener{
    private List<Region> shopAreaList;
    /**
     * Stays 0 until some row has passed its first pre-draw; after that it holds the measured
     * height of the most recent holder to be drawn.
     */
    private int itemHeight;
    public int getItemHeight() {
        return itemHeight;
    }

    public AreaListAdapter(List<Region> shopAreaList) {
        this.shopAreaList = shopAreaList;
    }

    @Override
    public void onClick(View v) {
        // Clicks made before a listener is set are dropped; the cast to int relies on
        // onBindViewHolder having set an Integer tag.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    /**
     * A non-static inner class, so its pre-draw listener can write the adapter's itemHeight.
     */
    public class AreaViewHolder extends RecyclerView.ViewHolder{
        TextView tv_area;

        public AreaViewHolder(View itemView) {
            super(itemView);
            tv_area = (TextView) itemView.findViewById(R.id.tv_area_item);

            //获取item的高度
            ViewTreeObserver vto = itemView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Measured height is only valid after layout, which is why it is read here in
                    // pre-draw rather than in the constructor.
                    itemHeight = itemView.getMeasuredHeight();
                    // Removing the listener makes the measurement happen once per holder;
                    // returning true lets the frame draw.
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    //定义接口
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , int position);
    }

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
        AreaViewHolder vh = new AreaViewHolder(v);
        //绑定onClick
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position) {
        //绑定标记位置tag
        holder.itemView.setTag(position);
        holder.tv_area.setText(shopAreaList.get(position).getTitle());
        // Only the value 1 counts as selected; any other value gets the plain style. Both branches
        // set background and color because a recycled holder keeps the previous row's styling.
        if(shopAreaList.get(position).getSelected()==1){
            holder.tv_area.setBackgroundResource(R.drawable.item_area_on);
            holder.tv_area.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            holder.tv_area.setBackgroundResource(R.drawable.item_area);
            holder.tv_area.setTextColor(Color.parseColor("#282828"));
        }
    }


    @Override
    public int getItemCount() {
        return shopAreaList.size();
    }
}

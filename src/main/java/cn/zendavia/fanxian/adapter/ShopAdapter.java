/*
 * RecyclerView adapter that inflates one shop row layout for each entry of a string list and
 * reports taps by position. The list only sets the item count. Binding writes nothing but the
 * position tag. The adapter, as the click listener of every row, reads that tag back and passes it
 * to the registered item listener.
 */
package cn.zendavia.fanxian.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendavia.fanxian.R;

import java.util.List;

/**
 * 商户adapter
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> implements View.OnClickListener{
    private List<String> shopList;

    public ShopAdapter(List<String> shopList) {
        this.shopList = shopList;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored; the tag must already hold the Integer set at
        // bind time.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v,(int)v.getTag());
        }
    }

    public static class ShopViewHolder extends RecyclerView.ViewHolder{

        public ShopViewHolder(View itemView) {
            super(itemView);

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
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoplist, parent, false);
        ShopViewHolder vh = new ShopViewHolder(v);
        //绑定onClick
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        //绑定标记位置tag
        holder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, since size() is called on it
        // directly.
        return shopList.size();
    }
}

/*
 * Grid layout manager that sizes the RecyclerView to fit every row, using the adapter's item
 * height, and falls back to default measuring while that height is 0.
 */
package cn.zendavia.fanxian.myview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zendavia.fanxian.adapter.AreaListAdapter;

/**
 * 按行数计算高度的网格布局
 */
public class MyGridLayoutManager extends GridLayoutManager {
	private AreaListAdapter mAdapter;

	public MyGridLayoutManager(AreaListAdapter adapter, Context context, int spanCount) {
		super(context, spanCount);
		this.mAdapter = adapter;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int itemHeight = mAdapter.getItemHeight();
		// item高度未知时按默认测量
		if (itemHeight == 0) {
			super.onMeasure(recycler, state, widthSpec, heightSpec);
			return;
		}
		// Rounds up to whole rows: 7 items in 3 spans gives (7 + 2) / 3 = 3 rows, so the height is
		// 3 × itemHeight and the width is the spec's size.
		int rows = (mAdapter.getItemCount() + getSpanCount() - 1) / getSpanCount();
		setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), itemHeight * rows);
	}
}

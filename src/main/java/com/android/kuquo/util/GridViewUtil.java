package com.android.kuquo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 让放在ScrollView中的GridView显示全部行
 */
public class GridViewUtil {

	/**
	 * 按每行第一项的高度与行间距算出GridView的高度
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 测量一次，GridView才算出列数
		gridView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int columns = gridView.getNumColumns();
		int rows = (listAdapter.getCount() + columns - 1) / columns;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i += columns) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 0);
		gridView.setLayoutParams(params);
	}
}

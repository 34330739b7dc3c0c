/*
 * Caches each row's child views in a SparseArray kept as the row's tag, so each id is searched
 * once per row. The tag must not be used for anything else, or the cast fails.
 */
package com.android.kuquo.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器复用行：子控件按id缓存在行的tag中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}

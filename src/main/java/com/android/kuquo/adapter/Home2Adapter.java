/*
 * Reuses CategoryChildAdapter's binding for the home category grid, changing only the cell layout
 * and the placeholder shown for an empty picture URL.
 */
package com.android.kuquo.adapter;

import android.content.Context;

import com.android.kuquo.R;
import com.android.kuquo.entity.GoodType;

import java.util.List;

/**
 * 首页2 大分类表格adapter：每格一个分类的图标和名称，显示方式与分类子目录表格相同
 */
public class Home2Adapter extends CategoryChildAdapter {

	public Home2Adapter(Context context, List<GoodType> list) {
		super(context, list, R.layout.item_index_goodtype, R.drawable.eshop_home_icon_default);
	}
}

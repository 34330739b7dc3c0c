/*
 * Fills a grid of category cells, each showing a GoodType's name and its picture loaded through
 * the shared Universal Image Loader. The public constructor uses the default cell layout and
 * placeholder. Subclasses pass their own layout and empty-image resource to the protected
 * constructor, and getView binds the same two child ids in either case.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.entity.GoodType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类 子目录表格adapter：子分类的图片和名称
 */
public class CategoryChildAdapter extends BaseAdapter {

	private List<GoodType> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private int layout;

	public CategoryChildAdapter(Context context, List<GoodType> list) {
		this(context, list, R.layout.item_category_child, R.drawable.ic_empty);
	}

	/**
	 * layout：格子的布局（含iv_typeicon和tv_typename）；emptyImage：没有图片地址时的图片
	 */
	protected CategoryChildAdapter(Context context, List<GoodType> list, int layout, int emptyImage) {
		this.list = list;
		this.layout = layout;
		mInflater = LayoutInflater.from(context);
		// The options are built once per adapter and reused for every cell. A failed load falls
		// back to the same default icon whatever emptyImage was given.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(emptyImage)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid rather than throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodType item = list.get(position);
		if (convertView == null) {
			// Only a fresh cell is inflated; a recycled one keeps its cached child views and is
			// simply rebound to the new position's item.
			convertView = mInflater.inflate(layout, null);
		}
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_typeicon);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_typename);
		tv_name.setText(item.getName());
		imageLoader.displayImage(item.getPic(), iv_icon, options);
		return convertView;
	}
}

/*
 * Shows a grid of product images for one shop, one cell per image URL in the list, loaded through
 * the shared image loader with a placeholder for empty URLs and a default icon on failure.
 */
package com.android.kuquo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 店铺列表中每个店铺的商品图片表格adapter，每格一张图片
 */
public class GoodShopGridAdapter extends BaseAdapter {

	private List<String> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public GoodShopGridAdapter(Activity context, List<String> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		// A null list yields an empty grid.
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
		if (convertView == null) {
			// Only a fresh cell is inflated; a recycled one keeps its ImageView cached in the
			// ViewHolder tag.
			convertView = mInflater.inflate(R.layout.item_gridview, null);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.imageView);
		// Every bind reloads the cell from its current URL, so a recycled cell is repointed at the
		// new position's image.
		imageLoader.displayImage(list.get(position), imageView, options);
		return convertView;
	}
}

/*
 * Feeds the home banner Gallery with advertisement images and makes it seem endless: it reports a
 * huge count and maps each position back onto the first few ads. getView builds a full-size,
 * stretched ImageView the first time, reuses it afterwards, and loads the mapped ad's picture into
 * it.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.kuquo.R;
import com.android.kuquo.entity.Advertisement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页广告位adapter：Gallery可以一直向后滑动，位置按前min(size, 4)条广告循环
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<Advertisement> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ImageAdapter(Context context, List<Advertisement> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true).build();
	}

	// 只循环前四条广告，与指示点的个数一致
	private int getPicSize() {
		return list.size() < 4 ? list.size() : 4;
	}

	@Override
	public int getCount() {
		// 没有广告时不显示；有广告时无限循环
		return list == null || list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 6 ads only 4 are cycled, so position 9 gives 9 % 4 = 1, the second ad.
		// With 2 ads, position 9 also gives the second ad. This is reached only when getCount is
		// nonzero, so the list is non-empty here and the divisor is never zero.
		return list.get(position % getPicSize());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		Advertisement item = (Advertisement) getItem(position);
		imageLoader.displayImage(item.getPic(), imageView, options);
		return imageView;
	}
}

/*
 * Lists favorite goods in the product list layout, showing picture, name, price with a currency
 * prefix and count, while the second price field and the add-to-cart button stay hidden. Pictures
 * load through the image loader. A shared listener fades each picture in the first time its URI
 * finishes loading in the process, so later binds of the same URI show it at once.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.entity.Favorite;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

	private Context context;
	private List<Favorite> list;
	
	private LayoutInflater mInflater;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener mAnimateFirstListener;
	
	public FavoriteAdapter(Context context, List<Favorite> list) {
		this.context = context;
		this.list = list;
		this.mAnimateFirstListener = new AnimateFirstDisplayListener();
		mInflater = LayoutInflater.from(context);
		// An empty URI and a failed load both show the same default icon, and pictures are cached
		// only in memory.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
		.showImageOnFail(R.drawable.eshop_home_icon_default)
		.cacheInMemory(true)
		.build();
	}
	
	@Override
	public int getCount() {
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
		Favorite item = list.get(position);
		// Only new rows are inflated; a recycled row has every field set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.productlist_item, null);
		}
		ImageView produ_img = ViewHolder.get(convertView, R.id.produ_img);
		TextView produ_name = ViewHolder.get(convertView, R.id.produ_name);
		TextView produ_price = ViewHolder.get(convertView, R.id.produ_price);
		TextView produ_price1 = ViewHolder.get(convertView, R.id.produ_price1);
		TextView produ_buynum = ViewHolder.get(convertView, R.id.produ_buynum);
		Button produ_btn = ViewHolder.get(convertView, R.id.btn_productlist_tocar);
		
		produ_name.setText(item.getGoodName());
		produ_price.setText("￥:"+item.getGoodPrice());
		produ_price1.setText(item.getGoodPrice());;
		// produ_price1 holds the bare price but stays hidden, so only produ_price shows, as
		// "￥:9.9" for a price of 9.9.
		produ_price1.setVisibility(View.GONE);
		produ_buynum.setText(item.getCount());
		// Every \r\n pair is stripped from the picture URI before loading.
		imageLoader.displayImage(item.getGoodPic().replace("\r\n", ""), produ_img, options, mAnimateFirstListener);
		produ_btn.setVisibility(View.GONE);
		return convertView;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every adapter instance; each contains
		 * and add call is synchronized on the list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap skips the animation and leaves the URI unrecorded, so a later
			// successful load of it still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

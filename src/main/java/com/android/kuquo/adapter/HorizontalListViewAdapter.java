/*
 * Binds a list of Product items to rows that show the group-buy price, a fixed discount label, a
 * countdown to the product's end time and an image loaded asynchronously through Universal Image
 * Loader. getView reuses recycled rows and finds child views through ViewHolder.get. The loader
 * options show a default drawable for empty or failed URIs and cache bitmaps in memory. A static
 * listener fades an image in only the first time its URI is loaded, and it remembers URIs across
 * every adapter instance.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.entity.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter{
	
    private List<Product> list;
    private Context context;
    private LayoutInflater mInflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A single listener instance serves every row, so the first-display record in its static list
     * decides whether a fade runs.
     */
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;
	public HorizontalListViewAdapter(Context context, List<Product> list){
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
		// Empty and failed URIs both fall back to the same default icon. Loaded bitmaps stay in
		// memory so that scrolling back does not fetch them again.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
			.showImageOnFail(R.drawable.eshop_home_icon_default)
			.cacheInMemory(true)
			.build();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view never calls getView.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Both branches return the element itself, and a position outside the list throws.
		return list.get(position) == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product item = list.get(position);
			if (convertView == null) {
				// A row is inflated only when there is no recycled view. Otherwise the recycled
				// view is rebound below.
				convertView = mInflater.inflate(R.layout.item_sale_time, null);
			}
		Double price = item.getPriceGroupBuy();
		String pic = item.getPic();
		Date endDate = item.getEndTime();
		
		TextView tv_price = ViewHolder.get(convertView, R.id.iv_sale_price);
		ImageView iv_icon = ViewHolder.get(convertView, R.id.iv_sale_icon);
		TextView tv_discount = ViewHolder.get(convertView, R.id.iv_sale_discount);
		TextView tv_time = ViewHolder.get(convertView, R.id.iv_sele_time);
		
		tv_price.setText(new StringBuilder("￥").append(price).toString());
		tv_discount.setText("4.4折");
		Date nowDate = new Date();
		// The remaining time is measured from the moment of binding, so the text only changes when
		// the row is bound again.
		long diff = endDate.getTime() - nowDate.getTime();//差值为毫秒
		if(diff > 0){
			
			Date date = new Date();
	        // Each unit takes what is left after removing the larger units, and days is a long, so
	        // the products do not overflow int. For example, diff = 90,061,000 gives 1 day, 1
	        // hour, 1 minute and 1 second.
	        long days = diff / (1000 * 60 * 60 * 24);
	        long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
	        long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
	        // Seconds are computed from whole seconds, so leftover milliseconds are dropped.
	        long s = (diff/1000-days*24*60*60-hours*60*60-minutes*60);
			tv_time.setText(new StringBuilder(String.valueOf(days)).append("天").append(hours).append("小时").append(minutes).append("分钟").append(s).append("秒").toString());
		}else{
			
			// A zero or negative difference means the end time has passed, and the row shows the
			// ended text in place of a countdown.
			tv_time.setText("已结束");
		}
		// The display call runs on every bind, and the listener decides whether to animate.
		imageLoader.displayImage(pic, iv_icon, options, mAnimateFirstListener);
		return convertView;
	}
	 /**
	  * Tracks URIs that have already been shown, so a recycled row that reloads the same image
	  * appears without a fade.
	  */
	 private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	        /**
	         * The list is synchronized because loader callbacks can touch it. It is static, so it
	         * is shared by all adapters and never cleared.
	         */
	        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            // A null bitmap means the load failed, and then nothing is animated or recorded.
	            if (loadedImage != null) {
	                ImageView imageView = (ImageView) view;
	                boolean firstDisplay = !displayedImages.contains(imageUri);
	                if (firstDisplay) {
	                    // The fade lasts 500 ms, and the URI is recorded right after so that later
	                    // loads of it show at once.
	                    FadeInBitmapDisplayer.animate(imageView, 500);
	                    displayedImages.add(imageUri);
	                }
	            }
	        }
	    }

}

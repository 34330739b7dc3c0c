/*
 * Binds the home screen's list of goods categories, one row per category, to layouts that hold
 * zero to six product slots. getItemViewType and createViewByType map each category's product
 * count to a row layout, so ListView recycles a row only into a position with a matching layout.
 * getView fills the row's ViewHolder with the title, a random icon, each product's name and price
 * as HTML, and images loaded through the shared ImageLoader. Click listeners on the title and each
 * product slot capture that row's data and start the category or product detail activity.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.kuquo.GoodTypeCategoryActivity;
import com.android.kuquo.ProductDetailActivity;
import com.android.kuquo.R;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.entity.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports zero rows; the adapter reads it but never
	 * changes it.
	 */
	List<GoodType> list = null;
	LayoutInflater inflater = null;
	Context context;
	/**
	 * A singleton shared with the rest of the process, so its memory and disc caches serve every
	 * adapter that uses it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor: the default home icon shows while loading, for an empty URI
	 * and on failure, and loaded bitmaps are cached in memory and on disc.
	 */
	DisplayImageOptions options;
	/**
	 * Fades each image in only the first time its URI finishes loading.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Seven colour icons; getIcon picks one at random for each row's header.
	 */
	private int[] icons = {R.drawable.icon_blue_iv,R.drawable.icon_ching_iv,R.drawable.icon_grass_iv,
			R.drawable.icon_green_iv,R.drawable.icon_orange_iv,R.drawable.icon_red_iv,R.drawable.icon_yellow_iv};

	/**
	 * The caller's list is kept as given, not copied, so later changes to it show up on the next
	 * notifyDataSetChanged.
	 */
	public HomeAdapter(List<GoodType> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.eshop_home_icon_default)
		.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
		.showImageOnFail(R.drawable.eshop_home_icon_default).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	private int getIcon(){
		// Math.random() * icons.length lies in [0, 7), and the cast truncates it, so the index is 0
		// to 6. A new icon is drawn on every bind, so a row can change colour when it scrolls back
		// into view.
		return icons[(int) (Math.random() * icons.length)];
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay equal to the number of values getItemViewType can return (0 to 5), or ListView
		// can index past its recycler.
		return 6;
	}

	/**
	 * Counts 0 to 3 are types 0 to 3, 4 and 5 are type 4, six and more type 5: a recycled row
	 * always has the layout and slots that createViewByType gives its count.
	 */
	@Override
	public int getItemViewType(int position) {
		int count = list.get(position).getGoodlist().size();
		return count < 4 ? count : (count < 6 ? 4 : 5);
	}

	/**
	 * The count is the product count of the row. Counts 1 and 3 share item_goodlist, and 2, 4 and
	 * 5 share item_goodlist_4.
	 */
	private View createViewByType(int count, int pos) {
		View view = null;
		if (count == 0) {
			view = inflater.inflate(R.layout.item_goodlist_0, null);
		} else if (count == 1) {
			view = inflater.inflate(R.layout.item_goodlist, null);
		} else if (count == 2) {
			view = inflater.inflate(R.layout.item_goodlist_4, null);
		} else if (count == 3) {
			view = inflater.inflate(R.layout.item_goodlist, null);
		} else if (count == 4 || count == 5) {
			view = inflater.inflate(R.layout.item_goodlist_4, null);
		} else {
			view = inflater.inflate(R.layout.item_goodlist_6, null);
		}
		return view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The raw product count, not the view type: 4 and 5 share a type but are still told apart
		// below only by the shared branch.
		int type = list.get(position).getGoodlist().size();
		// A recycled view already carries the ViewHolder built for its layout in its tag, so
		// findViewById runs only once per inflated row.
		if (convertView == null) {
			convertView = createViewByType(type, position);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Held in final locals so the anonymous listeners below read this row's id and products,
		// not whatever the row shows after it is recycled.
		final String goodTypeid = list.get(position).getId();
		final List<Product> goodList = list.get(position).getGoodlist();
		// Resolves a fresh drawable from the resources on every bind.
		holder.iv_icon.setImageDrawable(context.getResources().getDrawable(getIcon()));
		holder.tv_title.setText(list.get(position).getName());
		// Setting the listener on every bind replaces the one left by the row's previous position.
		holder.tv_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodTypeCategoryActivity.class);
				intent.putExtra("TypeId", goodTypeid);
				context.startActivity(intent);
			}
		});
		if (type != 0) {
			if (type == 1) {
				// Renders the name, then a line break and the price with a currency sign in the
				// font colour given; for a name "Tea" and price "12" the slot shows "Tea" over
				// "￥12".
				holder.tv_text_1.setText(Html.fromHtml(goodList.get(0).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(0).getPrice() + "</br></font>"));
				// The image loader fetches asynchronously and first shows the default icon from
				// options, so binding returns before the picture is ready.
				imageLoader.displayImage(goodList.get(0).getPic(), holder.iv_iamge_1, options, mAnimateFirstListener);
				
			} else if (type == 2) {
				holder.tv_text_1.setText(Html.fromHtml(goodList.get(0).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(0).getPrice() + "</br></font>"));
				holder.tv_text_2.setText(Html.fromHtml(goodList.get(1).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(1).getPrice() + "</br></font>"));
				imageLoader.displayImage(goodList.get(0).getPic(), holder.iv_iamge_1, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(1).getPic(), holder.iv_iamge_2, options, mAnimateFirstListener);
			} else if (type == 3) {
				holder.tv_text_1.setText(Html.fromHtml(goodList.get(0).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(0).getPrice() + "</br></font>"));
				holder.tv_text_2.setText(Html.fromHtml(goodList.get(1).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(1).getPrice() + "</br></font>"));
				holder.tv_text_3.setText(Html.fromHtml(goodList.get(2).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(2).getPrice() + "</br></font>"));
				imageLoader.displayImage(goodList.get(0).getPic(), holder.iv_iamge_1, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(1).getPic(), holder.iv_iamge_2, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(2).getPic(), holder.iv_iamge_3, options, mAnimateFirstListener);
			} else if (type == 4 || type == 5) {
				// Rows with four or five products share the four-slot layout, so only the first
				// four products are shown and the fifth is never bound.
				holder.tv_text_1.setText(Html.fromHtml(goodList.get(0).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(0).getPrice() + "</br></font>"));
				holder.tv_text_2.setText(Html.fromHtml(goodList.get(1).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(1).getPrice() + "</br></font>"));
				holder.tv_text_3.setText(Html.fromHtml(goodList.get(2).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(2).getPrice() + "</br></font>"));
				holder.tv_text_4.setText(Html.fromHtml(goodList.get(3).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(3).getPrice() + "</br></font>"));
				imageLoader.displayImage(goodList.get(0).getPic(), holder.iv_iamge_1, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(1).getPic(), holder.iv_iamge_2, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(2).getPic(), holder.iv_iamge_3, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(3).getPic(), holder.iv_iamge_4, options, mAnimateFirstListener);
			} else if (type >= 6) {
				// For six or more products only the first six are shown; any further items in the
				// list are ignored.
				holder.tv_text_1.setText(Html.fromHtml(goodList.get(0).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(0).getPrice() + "</br></font>"));
				holder.tv_text_2.setText(Html.fromHtml(goodList.get(1).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(1).getPrice() + "</br></font>"));
				holder.tv_text_3.setText(Html.fromHtml(goodList.get(2).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(2).getPrice() + "</br></font>"));
				holder.tv_text_4.setText(Html.fromHtml(goodList.get(3).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(3).getPrice() + "</br></font>"));
				holder.tv_text_5.setText(Html.fromHtml(goodList.get(4).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(4).getPrice() + "</br></font>"));
				holder.tv_text_6.setText(Html.fromHtml(goodList.get(5).getName()
						+ "<font color='#ef5a63'><br>" + "￥"
						+ goodList.get(5).getPrice() + "</br></font>"));
				imageLoader.displayImage(goodList.get(0).getPic(), holder.iv_iamge_1, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(1).getPic(), holder.iv_iamge_2, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(2).getPic(), holder.iv_iamge_3, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(3).getPic(), holder.iv_iamge_4, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(4).getPic(), holder.iv_iamge_5, options, mAnimateFirstListener);
				imageLoader.displayImage(goodList.get(5).getPic(), holder.iv_iamge_6, options, mAnimateFirstListener);
			}
		}
		/** 每个点击事件 **/
		if (type >= 1) {
			holder.ll_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodId = goodList.get(0).getId();
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("goodId", goodId);
					context.startActivity(intent);
				}
			});
		}

		if (type >= 2) {
			holder.ll_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodId = goodList.get(1).getId();
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("goodId", goodId);
					context.startActivity(intent);
				}
			});
		}

		if (type >= 3) {
			holder.ll_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodId = goodList.get(2).getId();
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("goodId", goodId);
					context.startActivity(intent);
				}
			});
		}

		if (type >= 4) {
			holder.ll_4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodId = goodList.get(3).getId();
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("goodId", goodId);
					context.startActivity(intent);
				}
			});
		}

		// ll_5 exists only in item_goodlist_6, so only rows with six or more products get it.
		if (type >= 6) {
			holder.ll_5.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodId = goodList.get(4).getId();
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("goodId", goodId);
					context.startActivity(intent);
				}
			});
		}

		if (type >= 6) {
			holder.ll_6.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String goodId = goodList.get(5).getId();
					Intent intent = new Intent(context,
							ProductDetailActivity.class);
					intent.putExtra("goodId", goodId);
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Holds every view a row layout might contain; findViewById returns null for an id the
	 * inflated layout lacks, and getView only touches the slots up to the row's product count.
	 */
	private class ViewHolder {
		TextView tv_title;
		ImageView iv_icon;
		ImageView iv_iamge_1;
		ImageView iv_iamge_2;
		ImageView iv_iamge_3;
		ImageView iv_iamge_4;
		ImageView iv_iamge_5;
		ImageView iv_iamge_6;
		TextView tv_text_1;
		TextView tv_text_2;
		TextView tv_text_3;
		TextView tv_text_4;
		TextView tv_text_5;
		TextView tv_text_6;
		LinearLayout ll_1;
		LinearLayout ll_2;
		LinearLayout ll_3;
		LinearLayout ll_4;
		LinearLayout ll_5;
		LinearLayout ll_6;

		public ViewHolder(View v) {
			tv_title = (TextView) v.findViewById(R.id.tv_title);
			// The category icon beside the title, filled with the random colour from getIcon.
			iv_icon = (ImageView) v.findViewById(R.id.iv_goodlist_item);
			iv_iamge_1 = (ImageView) v.findViewById(R.id.iv_goodlist_1);
			iv_iamge_2 = (ImageView) v.findViewById(R.id.iv_goodlist_2);
			iv_iamge_3 = (ImageView) v.findViewById(R.id.iv_goodlist_3);
			iv_iamge_4 = (ImageView) v.findViewById(R.id.iv_goodlist_4);
			iv_iamge_5 = (ImageView) v.findViewById(R.id.iv_goodlist_5);
			iv_iamge_6 = (ImageView) v.findViewById(R.id.iv_goodlist_6);
			tv_text_1 = (TextView) v.findViewById(R.id.tv_goodtext_1);
			tv_text_2 = (TextView) v.findViewById(R.id.tv_goodtext_2);
			tv_text_3 = (TextView) v.findViewById(R.id.tv_goodtext_3);
			tv_text_4 = (TextView) v.findViewById(R.id.tv_goodtext_4);
			tv_text_5 = (TextView) v.findViewById(R.id.tv_goodtext_5);
			tv_text_6 = (TextView) v.findViewById(R.id.tv_goodtext_6);
			ll_1 = (LinearLayout) v.findViewById(R.id.ll_good_1);
			ll_2 = (LinearLayout) v.findViewById(R.id.ll_good_2);
			ll_3 = (LinearLayout) v.findViewById(R.id.ll_good_3);
			ll_4 = (LinearLayout) v.findViewById(R.id.ll_good_4);
			ll_5 = (LinearLayout) v.findViewById(R.id.ll_good_5);
			ll_6 = (LinearLayout) v.findViewById(R.id.ll_good_6);
		}
	}
	
	/**
	 * Static so one instance can be used without a reference to the adapter.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static and synchronized, so the set of already shown URIs is shared by every HomeAdapter
	     * and safe to touch from the loader's callback threads; it is never cleared.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        // A failed load passes a null bitmap, which gets no fade and is not recorded, so a
	        // later successful load still fades in.
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                // Fades the already set bitmap in over 500 ms, then records the URI so later
	                // binds of the same image appear at once.
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}

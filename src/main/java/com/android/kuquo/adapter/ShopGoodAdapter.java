/*
 * Lists shops, each row showing the shop's logo and name and, when the shop has goods, a grid of
 * their pictures plus two counters. getView builds a '#'-separated string from the goods pictures
 * and hands it to initInfoImages. That method splits it back into a list, sets the grid's column
 * count and installs a new GoodShopGridAdapter on the grid. Tapping the logo or any grid cell
 * opens GoodGridActivity with the shop's id, name and logo as the extras "shopid", "shopName" and
 * "shopLogo".
 */
package com.android.kuquo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.kuquo.GoodGridActivity;
import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.entity.Shop;
import com.android.kuquo.util.SysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺商品信息adapter
 */
public class ShopGoodAdapter extends BaseAdapter {

	private List<Shop> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private Activity context;
	private int wh;
	/**
	 * Replaced by a new adapter each time initInfoImages runs, so it refers to the grid of the row
	 * bound most recently.
	 */
	private GoodShopGridAdapter mGridAdapter;

	public ShopGoodAdapter(Activity context, List<Shop> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		wh = (SysUtils.getScreenWidth(context) - SysUtils.Dp2Px(context, 99)) / 3;

		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(1)).build();// 设置图片加圆角，参数表示圆角半径
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The shop's getGoodlists() must not be null, since its size is read to decide whether the
		// grid part is shown.
		final Shop item = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goodshop, null);
		}

		final ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_goodshop_logo);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_goodshop_name);
		RelativeLayout rl_grid = ViewHolder.get(convertView, R.id.rl_gridview);
		LinearLayout ll_message = ViewHolder.get(convertView, R.id.ll_message);
		TextView tv_news = ViewHolder.get(convertView, R.id.tv_news);
		TextView tv_hot = ViewHolder.get(convertView, R.id.tv_hot);

		imageLoader.displayImage(item.getShoplogo(), iv_logo, options);
		// A listener is set on every bind, replacing the one from the product this recycled view
		// showed before.
		iv_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentToGoodGrid = new Intent(context,GoodGridActivity.class);
				intentToGoodGrid.putExtra("shopid", item.getId());
				intentToGoodGrid.putExtra("shopName", item.getName());
				intentToGoodGrid.putExtra("shopLogo", item.getShoplogo());
				context.startActivity(intentToGoodGrid);

			}
		});

		tv_name.setText(item.getName());
		// With no goods both the grid and the counters are hidden; the else branch makes them
		// visible again because a recycled row may have hidden them.
		if (item.getGoodlists().size() == 0) {
			rl_grid.setVisibility(View.GONE);
			ll_message.setVisibility(View.GONE);
		} else {
			rl_grid.setVisibility(View.VISIBLE);
			ll_message.setVisibility(View.VISIBLE);
			GridView gv_images = ViewHolder.get(convertView, R.id.gv_images);
			String s = "";
			// Puts '#' between neighbouring pictures: for a, b, c the steps give "a", then "a#b#",
			// then "a#b#c"; for a, b, c, d the result is "a#b#c#d".
			for (int i = 0; i < item.getGoodlists().size(); i++) {

				if (i % 2 == 0) {
					s += item.getGoodlists().get(i).getPic();
				} else if (i % 2 != 0 && i + 1 != item.getGoodlists().size()) {
					s += "#" + item.getGoodlists().get(i).getPic() + "#";
				} else if (i % 2 != 0 && (i + 1) == item.getGoodlists().size()) {
					s += "#" + item.getGoodlists().get(i).getPic();
				}
			}
			initInfoImages(gv_images, s,item.getId(),item.getName(),item.getShoplogo());
			// Both counters show the number of goods in the shop's list.
			tv_news.setText("上新\n" + item.getGoodlists().size());
			tv_hot.setText("促销\n" + item.getGoodlists().size());
		}

		return convertView;
	}

	/**
	 * 初始化info里的图片组
	 * 
	 * @param gv_images
	 * @param s
	 * @param id
	 * @param name
	 * @param logo
	 */
	private void initInfoImages(GridView gv_images, String s,final String id,final String name,final String logo) {
		String thumbimage = s;
		// An empty string means there are no picture paths, and the method returns without
		// touching the grid.
		if (null == thumbimage || thumbimage.equals("")) {
			return;
		}
		// Each '#' separates one picture path, so "a#b#c" yields three entries.
		String[] images = thumbimage.split("#");
		ArrayList<String> imagesList = new ArrayList<String>();
		for (int i = 0; i < images.length; i++) {
			imagesList.add(images[i]);
		}

		// One image gets a single full-width column. Two or more images get three columns, the
		// layout's count.
		switch (images.length) {
		case 1:
			gv_images.setNumColumns(1);
			break;
		case 2:
			gv_images.setNumColumns(3);
			break;
		case 3:
			gv_images.setNumColumns(3);
			break;
		default:
			gv_images.setNumColumns(3);
			break;
		}
		// Width fills the parent and height wraps the cells, replacing the grid's earlier layout
		// params.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		gv_images.setLayoutParams(lp);
		mGridAdapter = new GoodShopGridAdapter(context, imagesList);

		gv_images.setAdapter(mGridAdapter);

		// The clicked position is not used: every cell opens the same shop screen with the id,
		// name and logo passed in.
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intentToGoodGrid = new Intent(context,GoodGridActivity.class);
				intentToGoodGrid.putExtra("shopid",id);
				intentToGoodGrid.putExtra("shopName", name);
				intentToGoodGrid.putExtra("shopLogo", logo);
				context.startActivity(intentToGoodGrid);
			}
		});

	}
}

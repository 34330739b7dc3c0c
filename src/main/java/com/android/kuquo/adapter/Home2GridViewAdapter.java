/*
 * Binds the home page's newest-product grid: each cell shows an IndexGood's name, its price behind
 * a yuan sign, and its picture loaded through the shared image loader. The same default icon
 * stands in for both a missing picture URL and a failed load. Cells are recycled, and their child
 * views are looked up once and then cached through ViewHolder.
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
import com.android.kuquo.entity.IndexGood;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页2 最新上架商品表格adapter：图片、名称、价格
 */
public class Home2GridViewAdapter extends BaseAdapter {

	private List<IndexGood> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public Home2GridViewAdapter(Context context, List<IndexGood> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		// An unset list gives zero cells.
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
		IndexGood item = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_index_new_good, null);
		}
		ImageView iv_pic = ViewHolder.get(convertView, R.id.index_newGood_image);
		TextView tv_name = ViewHolder.get(convertView, R.id.index_newGood_name);
		TextView tv_price = ViewHolder.get(convertView, R.id.index_newGood_price);
		tv_name.setText(item.getName());
		// The price string is shown as received, so "12.50" becomes "￥12.50"; no number formatting
		// is applied.
		tv_price.setText("￥" + item.getPrice());
		imageLoader.displayImage(item.getPic(), iv_pic, options);
		return convertView;
	}
}

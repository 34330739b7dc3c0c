/*
 * Shows OrderInfo rows with the order code, the amount, and text for the review, delivery and
 * payment state codes, plus an order image. Each row keeps its child views in the inner
 * ViewHolder, stored as the row's tag, so findViewById runs once per inflated row. getCount caps
 * the visible rows at the public count field once the list holds more than ten orders, so a caller
 * can raise count to show more.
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
import com.android.kuquo.entity.OrderInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderListviewAdapter extends BaseAdapter {
	List<OrderInfo> list = null;
	Context context;
	LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Read by getCount only when the list has more than ten entries. Because getView indexes the
	 * list with positions below getCount, count must not exceed list.size().
	 */
	public int count = 10;
	public MyOrderListviewAdapter(Context context, List<OrderInfo> list) {

		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows a stub image while loading and an empty-image drawable for empty URIs, and caches
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.logoblack1)
				.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// A list of 7 gives 7 rows. A list of 25 gives count rows, which is 10 until a caller
		// changes it.
		return 
				list.size()>10 ? count : list.size(); 
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the order, so callers must read the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The first bind inflates the row and resolves its views into a new holder. Later binds
		// reuse the holder from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.myorder_listitem, null,
					false);
			viewHolder.imgOrderIcon = (ImageView) convertView
					.findViewById(R.id.imgOrderIcon);
			viewHolder.orderId_text = (TextView) convertView
					.findViewById(R.id.orderId_text);
			viewHolder.orderPrice_text = (TextView) convertView
					.findViewById(R.id.orderPrice_text);
			viewHolder.orderState_text = (TextView) convertView
					.findViewById(R.id.orderState_text);
			viewHolder.deliveryState_text = (TextView) convertView
					.findViewById(R.id.deliveryState_text);
			viewHolder.payState_text = (TextView) convertView
					.findViewById(R.id.payState_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.orderId_text.setText(list.get(position).getCode());
		viewHolder.orderPrice_text.setText(list.get(position).getMoney());
		// State "0" or "1" sets the review text. Any other value leaves the text the recycled row
		// already had.
		if (list.get(position).getState().equals("0")) {

			viewHolder.orderState_text.setText("未审核");

		}
		if (list.get(position).getState().equals("1")) {

			viewHolder.orderState_text.setText("已审核");

		}
		// Delivery codes 0, 1 and 2 map to not shipped, shipped and received.
		if (list.get(position).getDeliveryState().equals("0")) {

			viewHolder.deliveryState_text.setText("未发货");

		} else if (list.get(position).getDeliveryState().equals("1")) {

			viewHolder.deliveryState_text.setText("已发货");

		}else if (list.get(position).getDeliveryState().equals("2")) {

			viewHolder.deliveryState_text.setText("已收货");

		}

		// Payment codes 0 and 1 map to unpaid and paid.
		if (list.get(position).getPaymentState().equals("0")) {

			viewHolder.payState_text.setText("未付款");

		} else if (list.get(position).getPaymentState().equals("1")) {

			viewHolder.payState_text.setText("已付款");

		}

		// No listener is passed here, so images appear without the first-display fade.
		imageLoader.displayImage(list.get(position).getPic(),
				viewHolder.imgOrderIcon, options);
		return convertView;
	}

	/**
	 * Holds one row's child views so a rebind can skip the lookups.
	 */
	public class ViewHolder {

		ImageView imgOrderIcon;// 订单封面
		TextView orderId_text;// 订单编号
		TextView orderPrice_text;// 订单价格
		TextView orderState_text;// 订单状态
		TextView deliveryState_text;// 发货状态
		TextView payState_text;// 付款状态
	}

}

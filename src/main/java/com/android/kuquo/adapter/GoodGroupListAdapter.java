/*
 * Lists group-buy products, each row showing name, original price, group price, buyer count and
 * image, plus a buy button. Tapping buy adds one unit at the group price to the shared cart in
 * Constance.user and shows a dialog whose confirm button opens CarActivity. The cart is changed at
 * once, before the user answers, so cancelling the dialog leaves the item in the cart.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.android.kuquo.CarActivity;
import com.android.kuquo.R;
import com.android.kuquo.base.ViewHolder;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.entity.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 团购商品列表adapter：原价划线、团购价、已团人数，购买按钮按团购价加入购物车
 */
public class GoodGroupListAdapter extends BaseAdapter {

	private Context context;
	private List<Product> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public GoodGroupListAdapter(Context context, List<Product> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true).build();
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
		// Declared final so the click listener below can capture it.
		final Product item = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.product_group_list_item, null);
		}
		ImageView good_img = ViewHolder.get(convertView, R.id.good_img);
		TextView tv_name = ViewHolder.get(convertView, R.id.name_text);
		TextView tv_price = ViewHolder.get(convertView, R.id.price_text);
		TextView tv_groupprice = ViewHolder.get(convertView, R.id.groupprice_text);
		TextView tv_num = ViewHolder.get(convertView, R.id.num_text);
		Button buy_btn = ViewHolder.get(convertView, R.id.buy_btn);

		tv_name.setText(item.getName());
		tv_price.setText(item.getPrice());
		// 原价划线，突出团购价
		tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_groupprice.setText("" + item.getPriceGroupBuy());
		// A missing buyer count is shown as 0.
		tv_num.setText((item.getGroupNumber() == null ? 0 : item.getGroupNumber()) + " 人已团");
		imageLoader.displayImage(item.getPic(), good_img, options);

		// A new listener is set on every bind, so a recycled row always buys the product it now
		// shows, not the one it showed before.
		buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("去结算？")
				.setContentText("已经成功加入购物车")
				.setCancelText("再看看")
				.setConfirmText("确定")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
						Intent intent = new Intent(context, CarActivity.class);
						context.startActivity(intent);
					}
				}).show();
				// Runs right after show() returns, not on confirm, so the cart already holds the
				// item while the dialog says it has been added.
				addGoodCar(item);
			}
		});
		return convertView;
	}

	/**
	 * 按团购价加入一件；购物车中已有同一商品(goodId相同)时只累加数量和金额
	 */
	private void addGoodCar(Product item) {
		// Constance.init must have run so that Constance.user exists. The list returned is the
		// user's own cart and is edited in place.
		List<GoodsInCar> carList = Constance.user.getGoodsInCar();
		GoodsInCar goodsInCar = new GoodsInCar();
		goodsInCar.setId("0");
		goodsInCar.setGoodId(item.getId());
		goodsInCar.setName(item.getName());
		goodsInCar.setPrice(item.getPriceGroupBuy().toString());
		goodsInCar.setPic(item.getPic());
		goodsInCar.setSpecificationVal("");
		goodsInCar.setCount(1);
		goodsInCar.setTotalMoney(item.getPriceGroupBuy());
		goodsInCar.setTotlaCount(10000);
		goodsInCar.setIsChoice(true);
		for (int i = 0; i < carList.size(); i++) {
			GoodsInCar car = carList.get(i);
			// Matching is by goodId only. Example: an existing line with count 2 and totalMoney
			// 40.0, bought again at a group price of 20.0, becomes count 3 and totalMoney 60.0,
			// and the freshly built entry is discarded.
			if (car != null && goodsInCar.getGoodId().equals(car.getGoodId())) {
				car.setCount(car.getCount() + 1);
				car.setTotalMoney(car.getTotalMoney() + goodsInCar.getTotalMoney());
				Constance.user.setGoodsInCar(carList);
				return;
			}
		}
		carList.add(goodsInCar);
		Constance.user.setGoodsInCar(carList);
	}
}

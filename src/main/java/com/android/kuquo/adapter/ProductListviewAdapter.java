/*
 * Lists Product rows with the name, the price, the market price struck through, the sales count
 * and a rounded image. Tapping a row's buy button adds the product to the cart held on
 * Constance.user. carList is read from the user once, when the adapter is built. Each tap either
 * raises the count and total of the cart entry with the same good id or appends a new entry, then
 * writes the list back to the user. A dialog opens at the same time and lets the user stay or go
 * to CarActivity. getCount caps rows at count once the list has more than ten products.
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
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.entity.Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductListviewAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater layoutInflater;
	private List<Product> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Read when the adapter is constructed, so Constance.user must already be set. Taps update
	 * this same list object.
	 */
	List<GoodsInCar> carList = Constance.user.getGoodsInCar();

	/**
	 * Its values are joined with commas into the specification string of each new cart entry.
	 */
	Map<String,String>  specificationValIds = new HashMap<String,String>();
	
	DisplayImageOptions options;
	/**
	 * Read by getCount only when the list has more than ten products. It must not exceed
	 * list.size() because getView indexes the list.
	 */
	public int count = 10;
	public ProductListviewAdapter(Context context, List<Product> list) {
		mContext = context;
		this.list = list;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The image corners are rounded with radius 5, and images are cached in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.logoblack1)
				.showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5))
				.build();
	}

	@Override
	public int getCount() {
		
		// A list of 7 gives 7 rows, and 25 gives count rows.
		return 
				list.size()>10 ? count : list.size(); 
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Views are looked up once per inflated row and kept in the tag holder for rebinds.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.productlist_item,
					null, false);
			viewHolder.produ_img = (ImageView) convertView
					.findViewById(R.id.produ_img);
			viewHolder.produ_name = (TextView) convertView
					.findViewById(R.id.produ_name);
			viewHolder.produ_price = (TextView) convertView
					.findViewById(R.id.produ_price);
			viewHolder.produ_price1 = (TextView) convertView
					.findViewById(R.id.produ_price1);
			viewHolder.produ_buynum = (TextView) convertView
					.findViewById(R.id.produ_buynum);
			viewHolder.produ_btn_buy = (Button) convertView
					.findViewById(R.id.btn_productlist_tocar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// These are final so the click listener below can capture this row's values.
		final String id = list.get(position).getId();
		final String name = list.get(position).getName();
		final String price = list.get(position).getPrice();
		final String PriceMarket = list.get(position).getPriceMarket();
		final String path = list.get(position).getPic();
		
		viewHolder.produ_name.setText(name);
		viewHolder.produ_price.setText("￥ " + price);
		viewHolder.produ_price1.setText(PriceMarket);
		// ORs in the strike-through flag, which keeps the paint's other flags. Repeating it on
		// each bind has no further effect.
		viewHolder.produ_price1.getPaint().setFlags(
				viewHolder.produ_price1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
		// The sales field may hold the text "null", which is shown as 0.
		if (list.get(position).getTotalSales().equals("null")) {
			viewHolder.produ_buynum.setText("0");
		} else {
			viewHolder.produ_buynum.setText(list.get(position).getTotalSales());
		}
		// The URI is trimmed before loading, and the method throws if getPic returns null.
		imageLoader.displayImage(list.get(position).getPic().trim(),
				viewHolder.produ_img, options);
		// Each bind sets a new listener, so a recycled row adds its current product and not the
		// earlier one.
		viewHolder.produ_btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is shown before the cart changes, but both happen in the same tap.
				// Cancel only closes the dialog, and confirm closes it and opens CarActivity.
				SweetAlertDialog pDialog = new SweetAlertDialog(mContext,
						SweetAlertDialog.WARNING_TYPE);
				pDialog.setTitleText("去结算？").setContentText("已经成功加入购物车")
						.setCancelText("再看看").setConfirmText("确定")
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
								Intent mIntent = new Intent(mContext,
										CarActivity.class);
								mContext.startActivity(mIntent);
							}
						}).show();

				GoodsInCar goodsInCar = new GoodsInCar();
				goodsInCar.setId("0");
				goodsInCar.setName(name);
				goodsInCar.setPrice(price);
				goodsInCar.setPic(path);
				goodsInCar.setGoodId(id);
				// The map values are joined with a trailing comma, which is then cut at the last
				// comma. For example, {a, b} gives "a,b," and then "a,b", while an empty map stays
				// "".
				String specificationVals = "";
				for (Iterator iterator = specificationValIds.keySet()
						.iterator(); iterator.hasNext();) {
					String key = (String) iterator.next();
					specificationVals += specificationValIds.get(key) + ",";
				}
				if (specificationVals != null) {
					if (!specificationVals.equals("")) {
						specificationVals = specificationVals.substring(0,
								specificationVals.lastIndexOf(","));
					}
					
				}
				
				goodsInCar.setSpecificationVal(specificationVals);
				// A new entry has a count of 1, and its total is price times 1. A price such as
				// "12.5" gives 12.5, and a price that is not numeric throws NumberFormatException
				// before anything is added.
				goodsInCar.setCount(Integer.parseInt("1"));
				goodsInCar.setTotalMoney(Double.parseDouble(price) * Integer.parseInt("1"));
				goodsInCar.setTotlaCount(10000);
				goodsInCar.setIsChoice(true);
				// The first non-null entry with the same good id absorbs the tap. For example,
				// count 2 and total 25.0 plus a price of 12.5 give count 3 and total 37.5. The
				// return skips the append.
				for (int i = 0; i < carList.size(); i++) {
					if (carList.get(i) != null ) {
						if (goodsInCar.getGoodId() != null){
							if (carList.get(i).getGoodId().equals(goodsInCar.getGoodId())) {
								int goods_count = carList.get(i).getCount() + goodsInCar.getCount();
								Double goods_price = carList.get(i).getTotalMoney() + goodsInCar.getTotalMoney();
								carList.get(i).setCount(goods_count);
								carList.get(i).setTotalMoney(goods_price);
								Constance.user.setGoodsInCar(carList);
								return;
							}
						}
						
					}
					
				}
				// With no matching entry, the new item is appended and the list is stored back on
				// the user.
				carList.add(goodsInCar);
				Constance.user.setGoodsInCar(carList);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches one row's child views so that rebinding skips findViewById.
	 */
	public static class ViewHolder {

		ImageView produ_img;
		TextView produ_name;
		TextView produ_price;
		TextView produ_price1;
		TextView produ_buynum;
		Button produ_btn_buy;
	}

}

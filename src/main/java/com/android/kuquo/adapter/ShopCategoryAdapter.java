/*
 * Shows a list of products, each row with price, name, image and a buy button, and puts a product
 * into the cart list held on Constance.user when its button is pressed. The constructor keeps the
 * product list and builds the image options, and getView binds each row and attaches the click
 * handler. A click shows a confirm dialog that can open CarActivity, then merges the product into
 * carList. An entry with the same goods id gets one more unit; otherwise a new one-unit entry is
 * appended, and the list is written back to the user.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.content.Intent;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<Product> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions options;
	/**
	 * Taken once from Constance.user when the adapter is created; clicks change this list in place
	 * and then hand it back through setGoodsInCar, so it must be non-null and must accept add.
	 */
	List<GoodsInCar> carList = Constance.user.getGoodsInCar();
	/**
	 * Joined into the cart entry's specification text on each click; while the map is empty that
	 * text stays the empty string.
	 */
	Map<String, String> specificationValIds = new HashMap<String, String>(); // 商品选择的规格属性值集合
	
	public ShopCategoryAdapter(Context context, List<Product> list) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.del_btn).cacheInMemory(true)
		.build();//设置图片加载/解码过程中错误时候显示的图片
		
	}
	
	@Override
	public int getCount() {
		return list.size();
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
		Product item = list.get(position);
		// Rows are reused, so a recycled view keeps its widgets, and every text, image and click
		// listener below is set again so nothing from an earlier product remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goodlistall_item, null);
		}
		// Held as finals so the click handler works with this row's product values.
		final String price = item.getPrice();
		final String name =  item.getName();
		final String path = item.getPic();
		final String id = item.getId();
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_shop_good_price);
		TextView tv_name= ViewHolder.get(convertView, R.id.tv_shop_good_name);
		ImageView iv_shop=ViewHolder.get(convertView, R.id.iv_shop_good_image);
		tv_price.setText(price);
		tv_name.setText(name);
		imageLoader.displayImage(path, iv_shop,
				options);
		Button btn_buy=ViewHolder.get(convertView, R.id.btn_shop_tocar);
		btn_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// show() does not wait for a button, so the cart update below runs at once; the
				// confirm button only leads on to CarActivity.
				new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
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
						Intent intent=new Intent(mContext, CarActivity.class);
						mContext.startActivity(intent);
						
					}
				}).show();
				
				GoodsInCar goodsInCar = new GoodsInCar();
				goodsInCar.setId("0");
				goodsInCar.setName(name);
				goodsInCar.setPrice(price);
				goodsInCar.setPic(path);
				goodsInCar.setGoodId(id);
				// Joins the values with commas and then cuts the last comma, so values A and B
				// give "A,B", in the map's iteration order.
				Iterator<String> itentor1 = specificationValIds.keySet().iterator();
				String specificationVals = "";
				while (itentor1.hasNext()) {
					String key = itentor1.next();
					specificationVals += specificationValIds.get(key) + ",";
				}

				if (specificationVals != null && !specificationVals.equals("")) {
					specificationVals = specificationVals
							.substring(0, specificationVals.lastIndexOf(","));
				}
				goodsInCar.setSpecificationVal(specificationVals);
				goodsInCar.setCount(Integer.parseInt("1"));
				// One unit, so the total equals the price; a price that is not a number makes
				// parseDouble throw NumberFormatException and nothing is added.
				goodsInCar.setTotalMoney(Double.parseDouble(price)
						* Integer.parseInt("1"));
				goodsInCar.setTotlaCount(10000);
				goodsInCar.setIsChoice(true);
				// Null entries are skipped. The first entry with the same goods id gets one more
				// unit, so count 2 and total 20.0 with price "10" become 3 and 30.0, and the
				// handler returns without appending.
				for (int i = 0; i < carList.size(); i++) {
					if (carList.get(i) == null || goodsInCar.getGoodId() == null) {
						continue;
					} else {
						if (carList.get(i).getGoodId().equals(goodsInCar.getGoodId())) {
							int counth = carList.get(i).getCount()
									+ goodsInCar.getCount();
							Double totalMonerh = carList.get(i)
									.getTotalMoney() + goodsInCar.getTotalMoney();
							
							carList.get(i).setCount(counth);
							carList.get(i).setTotalMoney(totalMonerh);
							Constance.user.setGoodsInCar(carList);
							return;
						}
					}
				}
				// Reached only when no entry shares the goods id; the list is written back so the
				// user object holds the change.
				carList.add(goodsInCar);
				Constance.user.setGoodsInCar(carList);
			}
		});
		
		
		
		return convertView;
	}
}

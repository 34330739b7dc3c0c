/*
 * Lists time-limited group-buy products, each row showing name, regular price, group-buy price,
 * group number, time left and an image, with a buy button that puts the product in the cart held
 * on Constance.user. getView works out the remaining time once from the product's end date and
 * wires the buy button. It loads the image through AnimateFirstDisplayListener, so each picture
 * fades in only the first time it is shown. The button shows a confirm dialog that can open
 * CarActivity. It then merges a one-unit entry at the group-buy price into carList, adding to an
 * entry with the same goods id or appending a new one.
 */
package com.android.kuquo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 限时团购商品列表adapter
 */
public class TimeListAdapter extends BaseAdapter {

	private Context context;
	private List<Product> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	com.nostra13.universalimageloader.core.DisplayImageOptions options;
	/**
	 * One listener serves every row; the record of images already shown that it checks is static
	 * and shared by all adapters.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Taken once from Constance.user when the adapter is created; clicks change this list in place
	 * and hand it back through setGoodsInCar, so it must be non-null and must accept add.
	 */
	List<GoodsInCar> carList = Constance.user.getGoodsInCar();
	Map<String, String> specificationValIds = new HashMap<String, String>(); // 商品选择的规格属性值集合
	
	public TimeListAdapter(Context context, List<Product> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(true).build();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Both branches return the same element; an index out of range throws rather than giving
		// null.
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
			convertView = mInflater.inflate(R.layout.product_time_list_item, null);
		}
		ImageView good_img = ViewHolder.get(convertView, R.id.good_img);
		TextView produ_name = ViewHolder.get(convertView, R.id.name_text);
		TextView produ_price = ViewHolder.get(convertView, R.id.price_tv_2);		
		TextView produ_timeprice = ViewHolder.get(convertView, R.id.priceGroupBuy_tv);
		TextView produ_buynum = ViewHolder.get(convertView, R.id.num_tv);
		TextView endTime = ViewHolder.get(convertView, R.id.time_tv);
		Button buy_btn = ViewHolder.get(convertView, R.id.buy_btn);
		final String pic = item.getPic();
		final String name = item.getName();
		final String price = item.getPrice();
		// Built by string concatenation, so a null value becomes the text "null"; this text is
		// also the price the cart entry uses.
		final String timeprice = item.getPriceGroupBuy()+"";
		final String buynum = item.getGroupNumber() + "";
		final String id = item.getId();

		produ_name.setText(name);
		produ_price.setText(price);
		produ_timeprice.setText(timeprice);
		produ_buynum.setText(buynum);
		Date endDate = item.getEndTime();
		Date nowDate = new Date();
		// Milliseconds left until the end time; zero or less means the sale is over.
		long date =endDate.getTime() - nowDate.getTime();
		if(date > 0 ){
			Date today = new Date();
			// Splits the milliseconds into parts: 90061000 gives day 1, hour 25-24=1, min
			// 1501-1440-60=1 and s 90061-86400-3600-60=1, shown as 1天1小时1分钟1秒.
			long day = date / (1000 * 60 * 60 * 24);
			long hour = (date / (60 * 60 * 1000)-day*24);
			long min = (date / (60 * 1000) - day * 24 * 60 - hour * 60);
			long s = (date/1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			// Worked out only when the row is bound, so the text does not count down until the row
			// is bound again.
			String endTimeStr = day+"天"+hour+"小时"+min+"分钟"+s+"秒";
			endTime.setText(endTimeStr);
		}else{
			endTime.setText("已结束");
		}
		
		
		
		imageLoader.displayImage(pic, good_img, options, mAnimateFirstListener);
		buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// show() does not wait for a button, so the cart update below runs at once; the
				// confirm button only leads on to CarActivity.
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
						Intent intent=new Intent(context, CarActivity.class);
						context.startActivity(intent);
						
					}
				}).show();
				
				GoodsInCar goodsInCar = new GoodsInCar();
				goodsInCar.setId("0");
				goodsInCar.setName(name);
				// The cart takes the group-buy price, not the regular price shown in produ_price.
				goodsInCar.setPrice(timeprice);
				goodsInCar.setPic(pic);
				goodsInCar.setGoodId(id);
				// Joins the values with commas and cuts the last comma, so values A and B give
				// "A,B"; an empty map leaves the empty string.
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
				// One unit, so the total equals the group-buy price; text that is not a number
				// makes parseDouble throw NumberFormatException and nothing is added.
				goodsInCar.setTotalMoney(Double.parseDouble(timeprice)
						* Integer.parseInt("1"));
				goodsInCar.setTotlaCount(10000);
				goodsInCar.setIsChoice(true);
				// Null entries are skipped. The first entry with the same goods id gets one more
				// unit, so count 1 and total 9.9 with price "9.9" become 2 and 19.8, and the
				// handler returns without appending.
				for (int i = 0; i < carList.size(); i++) {
					if (carList.get(i) == null || goodsInCar.getGoodId() == null) {
						continue;
					} else {
						if (carList.get(i).getGoodId().equals(
								goodsInCar.getGoodId())) {
							int counth = carList.get(i).getCount()
									+ goodsInCar.getCount();
							Double totalMonerh = carList.get(i)
									.getTotalMoney()
									+ goodsInCar.getTotalMoney();
							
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

	

	/**
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance and any loading thread share one
		 * record of URIs already faded in; this code never removes entries, so the list grows with
		 * each new URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives a null bitmap and no animation; the first successful load of a
			// URI fades in over 500 ms, and later loads of it show at once.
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

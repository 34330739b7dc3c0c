/*
 * Loads one product by the goodId extra in a background task. The task stores the Product, shop
 * data, comment count, inventory and picture list in fields that the UI then reads. Until that
 * load succeeds, product stays null and only the back and cart buttons respond. Adding to the cart
 * edits Constance.user's cart list and broadcasts carListChange; buying now adds the item, then
 * opens order confirmation, logging in first when needed. For flash-sale items a Handler ticks a
 * countdown every second until the end time passes. onDestroy stops the countdown and cancels any
 * pending favorite request.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.entity.Product;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：图片、价格（goodType为1时显示抢购价和倒计时）、店铺、评论数；加入购物车、立即购买、收藏
 */
public class ProductDetailActivity extends Activity implements View.OnClickListener {

	private Gallery productdetail_gellery;
	private TextView productname_tv, productnum_tv;
	private View ll_price, llyout_group;
	private TextView eprice_tv, sprice_tv, tprice_tv, yprice_tv, timer_tv;
	private TextView shopname_tv, shopaddress_tv, ProductCommentNum_tv, car_num;
	private EditText prodNumValue_edit;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	CustomProgressDialog dialog = null;
	/**
	 * Holds the in-flight favorite request so onDestroy can cancel it; cleared on both success and
	 * error.
	 */
	private LoadControler mLoadControler = null;

	private String goodId;
	private int goodType = 0; // 1：抢购商品
	private Product product;
	// 商品详情里Product之外的字段
	private String shopId, shopName, shopLogo, shopAddress;
	private int commentCount, inventory;
	/**
	 * Filled by the load task on its background thread. PicAdapter is created only in
	 * onPostExecute, by which time the list is complete.
	 */
	private List<String> pics = new ArrayList<String>();

	/**
	 * Created with the activity, so the countdown runnable runs on the same thread that updates
	 * the views.
	 */
	private Handler timerHandler = new Handler();
	// 每秒刷新一次抢购倒计时，结束后停止
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (showTimer()) {
				timerHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetails_activity);
		ExitManager.getInstance().addActivity(this);

		// goodId keys both the detail request and the cart entry; goodType defaults to 0, the
		// normal price layout.
		goodId = getIntent().getStringExtra("goodId");
		goodType = getIntent().getIntExtra("goodType", 0);
		// Missing and failing images both fall back to the same placeholder, and loaded images are
		// cached in memory.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.nophoto1)
				.showImageOnFail(R.drawable.nophoto1).cacheInMemory(true).build();
		findViewById();
		new LoadDataAsyn().execute(goodId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recounts the cart on every return, because another screen, such as the cart, may have
		// changed it.
		showCarNum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the countdown runnable would keep reposting itself after the activity is
		// gone.
		timerHandler.removeCallbacks(timerRunnable);
		if (mLoadControler != null) {
			mLoadControler.cancel();
		}
	}

	private void findViewById() {
		productdetail_gellery = (Gallery) findViewById(R.id.productdetail_gellery);
		productname_tv = (TextView) findViewById(R.id.productname_tv);
		productnum_tv = (TextView) findViewById(R.id.productnum_tv);
		ll_price = findViewById(R.id.ll_price);
		eprice_tv = (TextView) findViewById(R.id.eprice_tv);
		sprice_tv = (TextView) findViewById(R.id.sprice_tv);
		llyout_group = findViewById(R.id.llyout_group);
		tprice_tv = (TextView) findViewById(R.id.tprice_tv);
		yprice_tv = (TextView) findViewById(R.id.yprice_tv);
		timer_tv = (TextView) findViewById(R.id.timer_tv);
		shopname_tv = (TextView) findViewById(R.id.shopname_tv);
		shopaddress_tv = (TextView) findViewById(R.id.shopaddress_tv);
		ProductCommentNum_tv = (TextView) findViewById(R.id.ProductCommentNum_tv);
		prodNumValue_edit = (EditText) findViewById(R.id.prodNumValue_edit);
		car_num = (TextView) findViewById(R.id.car_num);
		// 原价划线
		sprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		yprice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// Every listed view must exist in the layout, since setOnClickListener is called on each
		// without a null check.
		int[] ids = { R.id.btn_back, R.id.goodextand, R.id.layout_shopname, R.id.buy_ware,
				R.id.BuyNow_btn, R.id.PutIntoShopcar_btn, R.id.collection_btn, R.id.car_btn };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		if (v.getId() == R.id.car_btn) {
			startActivity(new Intent(this, CarActivity.class));
			return;
		}
		// 商品还没加载成功
		if (product == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.goodextand:// 商品详情
			intent = new Intent(this, GoodExtandActivity.class);
			intent.putExtra("id", goodId);
			intent.putExtra("name", product.getName());
			intent.putExtra("code", product.getCode());
			// The detail screen gets the price actually charged plus a comparison price: the
			// normal price for a flash sale, otherwise the market price.
			intent.putExtra("price", getSalePrice());
			intent.putExtra("price1", goodType == 1 ? product.getPrice() : product.getPriceMarket());
			startActivity(intent);
			break;
		case R.id.layout_shopname:// 进入店铺
			intent = new Intent(this, GoodGridActivity.class);
			intent.putExtra("shopid", shopId);
			intent.putExtra("shopName", shopName);
			intent.putExtra("shopLogo", shopLogo);
			startActivity(intent);
			break;
		case R.id.buy_ware:// 商品评论
			intent = new Intent(this, WareCommentActivity.class);
			intent.putExtra("gooId", goodId);
			intent.putExtra("shopid", shopId);
			startActivity(intent);
			break;
		case R.id.PutIntoShopcar_btn:
			// addGoodCar shows its own toast for an invalid quantity, so only success is reported
			// here.
			if (addGoodCar()) {
				Toast.makeText(this, "已经成功加入购物车", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.BuyNow_btn:
			// 本商品成为购物车最后一条，订单确认页type为1时只结算它
			if (addGoodCar()) {
				if (Constance.user.getLoginstate() == 1) {
					toOrderConfirmation();
				} else {
					// Request code 1 matches the check in onActivityResult. The item is already in
					// the cart when login starts, so a cancelled login leaves it there.
					startActivityForResult(new Intent(this, LoginActivity.class), 1);
				}
			}
			break;
		case R.id.collection_btn:// 收藏
			if (Constance.user.getLoginstate() == 1) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("customerId", Constance.user.getId());
				map.put("goodId", goodId);
				map.put("type", "0");
				// The reply is handled by requestListener, which shows and later cancels its own
				// progress dialog.
				mLoadControler = RequestManager.getInstance().post(
						getResources().getString(R.string.addFavorite_url), map, requestListener, 0);
			} else {
				Toast.makeText(this, "请先登录再收藏", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 立即购买时先登录，登录成功返回1后去确认订单
		if (requestCode == 1 && resultCode == 1) {
			toOrderConfirmation();
		}
	}

	private void toOrderConfirmation() {
		Intent intent = new Intent(this, OrderConfirmationActivity.class);
		// addGoodCar has just moved this product to the end of the cart, which type 1 relies on.
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	/**
	 * 抢购商品按抢购价卖，其他按价格
	 */
	private String getSalePrice() {
		// For a flash sale the group-buy price is turned into text, so it must be non-null.
		return goodType == 1 ? product.getPriceGroupBuy().toString() : product.getPrice();
	}

	/**
	 * 按输入的数量加入购物车。已有同一商品时数量和小计累加，这一条移到最后
	 */
	private boolean addGoodCar() {
		String num = prodNumValue_edit.getText().toString().trim();
		// Empty input counts as zero and is rejected below; non-numeric text makes
		// Integer.parseInt throw, and nothing here catches it.
		int count = num.isEmpty() ? 0 : Integer.parseInt(num);
		if (count < 1) {
			Toast.makeText(this, "请输入购买数量", Toast.LENGTH_SHORT).show();
			return false;
		}
		String price = getSalePrice();
		List<GoodsInCar> carList = Constance.user.getGoodsInCar();
		GoodsInCar goodsInCar = null;
		// Example: the cart holds this product with count 2 and the input is 3. The old entry is
		// removed, count becomes 5, and the same object is re-added at the end.
		for (int i = 0; i < carList.size(); i++) {
			if (goodId.equals(carList.get(i).getGoodId())) {
				goodsInCar = carList.remove(i);
				count += goodsInCar.getCount();
				break;
			}
		}
		// A new entry uses goodId as its own id as well, and starts out selected.
		if (goodsInCar == null) {
			goodsInCar = new GoodsInCar();
			goodsInCar.setId(goodId);
			goodsInCar.setGoodId(goodId);
			goodsInCar.setCode(product.getCode());
			goodsInCar.setName(product.getName());
			goodsInCar.setPic(product.getPic());
			goodsInCar.setIsChoice(true);
		}
		// Price and count are overwritten on every add, so an existing entry takes the current
		// sale price; a price of "12.5" with count 5 gives a total of 62.5.
		goodsInCar.setPrice(price);
		goodsInCar.setCount(count);
		goodsInCar.setTotalMoney(Double.parseDouble(price) * count);
		// Records the inventory from the latest detail load on the entry.
		goodsInCar.setTotlaCount(inventory);
		carList.add(goodsInCar);
		Constance.user.setGoodsInCar(carList);
		// Screens listening for carListChange can refresh their cart display.
		sendBroadcast(new Intent("carListChange"));
		showCarNum();
		return true;
	}

	/**
	 * 购物车角标：商品件数之和，空时隐藏
	 */
	private void showCarNum() {
		int count = 0;
		// Sums counts, not entries: two products with counts 2 and 3 show 5.
		for (GoodsInCar goodsInCar : Constance.user.getGoodsInCar()) {
			count += goodsInCar.getCount();
		}
		car_num.setText(String.valueOf(count));
		car_num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示抢购剩余时间（例：90061000毫秒显示1天1小时1分钟1秒），返回抢购是否还没结束
	 */
	private boolean showTimer() {
		Date endDate = product.getEndTime();
		// A null end time counts as already ended.
		long date = endDate == null ? 0 : endDate.getTime() - new Date().getTime();
		if (date > 0) {
			// Each unit subtracts the larger units already taken. For 90061000 ms, one day
			// (86400000) leaves 3661000, which splits into 1 hour, 1 minute and 1 second.
			long day = date / (24 * 60 * 60 * 1000);
			long hour = date / (60 * 60 * 1000) - day * 24;
			long min = date / (60 * 1000) - day * 24 * 60 - hour * 60;
			long s = date / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
			timer_tv.setText(day + "天" + hour + "小时" + min + "分钟" + s + "秒");
		} else {
			timer_tv.setText("已结束");
		}
		// This return value decides whether timerRunnable reposts, so the countdown stops once
		// time is up.
		return date > 0;
	}

	private void showProduct() {
		productname_tv.setText(product.getName());
		productnum_tv.setText(product.getCode());
		// A flash sale swaps the normal price row for the group row and starts the countdown; post
		// runs the first tick on the next pass of the message loop.
		if (goodType == 1) {
			ll_price.setVisibility(View.GONE);
			llyout_group.setVisibility(View.VISIBLE);
			tprice_tv.setText("\uffe5" + product.getPriceGroupBuy());
			yprice_tv.setText("\uffe5" + product.getPrice());
			timerHandler.post(timerRunnable);
		} else {
			eprice_tv.setText("\uffe5" + product.getPrice());
			sprice_tv.setText("\uffe5" + product.getPriceMarket());
		}
		shopname_tv.setText(shopName);
		shopaddress_tv.setText(shopAddress);
		ProductCommentNum_tv.setText(commentCount + "条");
		// The adapter is set only here, after pics has been fully filled.
		productdetail_gellery.setAdapter(new PicAdapter());
	}

	/**
	 * 商品图片
	 */
	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public Object getItem(int position) {
			return pics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled ImageView when one is given, and creates and sizes one only the
			// first time.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(ProductDetailActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// Empty or failing URLs show the placeholder configured in options.
			imageLoader.displayImage(pics.get(position), imageView, options);
			return imageView;
		}
	}

	/**
	 * 加载商品详情，登录用户带上会员代码（服务器记入浏览记录）
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog field is shared with requestListener, which replaces it with its own
			// dialog.
			dialog = new CustomProgressDialog(ProductDetailActivity.this, "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("goodId", params[0]));
			if (Constance.user.getLoginstate() == 1) {
				data.add(new BasicNameValuePair("code", Constance.user.getCode()));
			}
			try {
				json = HttpUtils.postRequest(getResources().getString(R.string.GoodDetailURL), data);
				if (json != null) {
					// The Product comes from FastJsonTools, while the other fields are read from
					// the same JSON by hand. The opt methods yield an empty string or 0 when a key
					// is missing.
					product = FastJsonTools.parseGoodDetail(json);
					JSONObject obj = new JSONObject(json);
					shopId = obj.optString("shopId");
					shopName = obj.optString("shopName");
					shopLogo = obj.optString("shopLogo");
					commentCount = obj.optInt("commentCount");
					inventory = obj.optInt("inventory");
					shopAddress = obj.optString("shopAddress");
					JSONArray array = obj.optJSONArray("pics");
					// A missing pics array leaves the list empty.
					for (int i = 0; array != null && i < array.length(); i++) {
						pics.add(array.getString(i));
					}
				}
			} catch (Exception e) {
				Log.e("ProductDetail", "load", e);
				// Any failure, including a parse error after product was set, resets product to
				// null. onPostExecute then reports an error, and the screen stays inert.
				product = null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			// Success is judged by product alone, not by the returned JSON.
			if (product == null) {
				Toast.makeText(ProductDetailActivity.this, "连接服务器出错", Toast.LENGTH_SHORT).show();
			} else {
				showProduct();
			}
		}
	}

	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
			// Shown while the favorite request runs; onSuccess and onError both cancel it.
			dialog = new CustomProgressDialog(ProductDetailActivity.this, "", 2);
			dialog.show();
		}

		@Override
		public void onSuccess(String resultString, String url, int actionId) {
			dialog.cancel();
			mLoadControler = null;
			try {
				// Only "true0" counts as success and "error" as already favorited. Any other
				// value, or a reply without a result field, shows failure.
				String result = new JSONObject(resultString).getString("result");
				if (result.equals("true0")) {
					Toast.makeText(ProductDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else if (result.equals("error")) {
					Toast.makeText(ProductDetailActivity.this, "该商品已经收藏，不用再收藏！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProductDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(ProductDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(String errorMsg, String url, int actionId) {
			dialog.cancel();
			mLoadControler = null;
			Toast.makeText(ProductDetailActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
		}
	};
}

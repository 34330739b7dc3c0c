/*
 * Builds a shopping home screen from four server replies. onCreate finds the views and checks
 * connectivity, and only when a network is connected does it start firstLoadData. That task posts
 * to four resource URLs in the background, then on the UI thread parses each non-null reply and
 * fills the banner gallery, the category grid, the promotion strip, the newest-goods grid and one
 * ad image. timerRunnable redraws the promotion strip every second until onDestroy removes it and
 * cancels the load. Buttons open other screens, sending users who are not logged in to
 * LoginActivity first; onActivityResult resumes those flows and turns a scan result into a product
 * or shop page.
 */
package com.android.kuquo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.kuquo.adapter.Home2Adapter;
import com.android.kuquo.adapter.Home2GridViewAdapter;
import com.android.kuquo.adapter.HorizontalListViewAdapter;
import com.android.kuquo.adapter.ImageAdapter;
import com.android.kuquo.base.BaseActivity;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Advertisement;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.entity.IndexAdv;
import com.android.kuquo.entity.IndexGood;
import com.android.kuquo.entity.Product;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.DESMode;
import com.android.kuquo.util.GridViewUtil;
import com.android.kuquo.view.HorizontalListView;
import com.android.kuquo.view.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own button clicks go through onClick and category grid clicks through onItemClick; every
 * other list gets an anonymous listener.
 */
public class HomeActivity2 extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout ll_focus_indicator_container = null;
	private List<Advertisement> advertiList = null;
	private List<Product> list = null;
	private List<IndexGood> indexGood = null;
	private List<IndexAdv> indexAdv = null;
	private MyGallery gallery = null;
	/**
	 * Id of the indicator dot that is currently highlighted. Dots are created with ids 0 to n-1,
	 * so it starts at the first dot.
	 */
	private int preSelImgIndex = 0;
	private String myhomeGoodUrl = ""; // 获取首页显示的商品和广告的地址
	private Button btn_sys, btn_message;
	private Button btn_commodities, btn_egou, btn_sale, btn_groupon;
	private CustomProgressDialog dialog;
	private GridView mGridView, mGridView2;
	private EditText editText = null; // 屏幕上的搜索框
	private HorizontalListViewAdapter horizontalListViewAdapter;
	private HorizontalListView mListView;
	private LinearLayout ll_sale_time;

	private ImageView iv_adv;

	/**
	 * Built with the activity on the main thread, so its posted runnables run on the main looper
	 * and may touch the list adapter.
	 */
	private Handler timerHandler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	private List<GoodType> goodTypeList; // 大分类列表
	private Home2Adapter adapter; // 大分类表格适配器
	private Home2GridViewAdapter home2GridViewAdapter;
	private ImageAdapter imageAdapter; // 广告适配器
	private firstLoadData loadTask; // cancelled in onDestroy, so a late result posts no countdown

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initView();
		// Must come after initView, because the task's onPostExecute writes into the views found
		// there.
		NetworkState();
		initData();
	}

	// 初始化数据
	private void initData() {
	}

	private void initView() {
		gallery = (MyGallery) findViewById(R.id.banner_gallery);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		myhomeGoodUrl = getResources().getString(R.string.Home_good_URL);
		btn_sys = (Button) findViewById(R.id.btn_sys);
		btn_message = (Button) findViewById(R.id.btn_home_message);
		btn_commodities = (Button) findViewById(R.id.home2_commodities_btn);
		btn_egou = (Button) findViewById(R.id.home2_egou_btn);
		btn_groupon = (Button) findViewById(R.id.home2_groupon_btn);
		btn_sale = (Button) findViewById(R.id.home2_sale_btn);
		editText = (EditText) findViewById(R.id.home_editSearch);
		ll_sale_time = (LinearLayout) findViewById(R.id.ll_sale_time);
		btn_commodities.setOnClickListener(this);
		btn_egou.setOnClickListener(this);
		btn_groupon.setOnClickListener(this);
		btn_sale.setOnClickListener(this);
		btn_sys.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		mGridView = (GridView) findViewById(R.id.gridView_home);
		mGridView2 = (GridView) findViewById(R.id.gridView_home2);
		iv_adv = (ImageView) findViewById(R.id.index_image);
		mListView = (HorizontalListView) findViewById(R.id.listview_home);

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Dropping focus at once means the field never keeps focus, so the next tap is
					// a new focus gain and opens the search screen again.
					editText.clearFocus();
					// 点击进入SearchActivity
					Intent intent = new Intent(HomeActivity2.this,
							SearchActivity.class);
					HomeActivity2.this.startActivity(intent);
				}

			}
		});

		initImageLoading();
	}

	// 图片显示
	private void initImageLoading() {
		// An empty URI or a failed download shows the default home icon, and images are not kept
		// in the memory cache.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eshop_home_icon_default)
				.showImageOnFail(R.drawable.eshop_home_icon_default)
				.cacheInMemory(false)
				.build();
	}

	// 图片首次显示时渐显
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of URIs that have already faded in is shared by every listener
		 * instance and lasts as long as the process. contains scans the list one entry at a time.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Only the first completed load of a URI fades in over 500 ms; later loads of
					// the same URI appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the first run ("isFrist" is false), the goods URL gets the stored area id, which
		// defaults to 1006, giving for example "...?areaId=1006".
		if (!Constance.sharedPreferences.getBoolean("isFrist", true)) {
			myhomeGoodUrl = getResources().getString(R.string.Home_good_URL) + "?areaId="
					+ Constance.sharedPreferences.getString("areaId", "1006");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the timer here stops the one-second redraw from running against a finished
		// activity.
		gallery.destroy();
		timerHandler.removeCallbacks(timerRunnable);
		if (loadTask != null) {
			loadTask.cancel(false);
		}
	}

	/**
	 * 初始化焦点指示器容器的子元素-焦点图片
	 * 
	 * @param totalCount
	 *            存放创建的焦点元素的总数
	 */
	private void InitFocusIndicatorContainer(int totalCount) {
		// Does nothing when there are no ads. Otherwise it clears the old dots first, so a second
		// load does not add a second row. Each dot is 24x24 pixels, and its view id equals its
		// index so the selection listener can find it with findViewById.
		if (advertiList.size() > 0) {
			ll_focus_indicator_container.removeAllViews();
			for (int i = 0; i < totalCount; i++) {
				ImageView localImageView = new ImageView(this);
				localImageView.setId(i);
				localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				localImageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
				localImageView.setPadding(5, 5, 5, 5);
				localImageView.setImageResource(R.drawable.ic_focus);
				ll_focus_indicator_container.addView(localImageView);
			}
		}
	}

	/**
	 * Gallery控件的监听：选中时切换焦点指示器，点击时打开广告地址。
	 */
	private void setGalleryListener() {
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				if (advertiList != null && advertiList.size() > 0) {
					int picSize = 0;
					// At most four ads get dots, so the selected position is folded into
					// 0..picSize-1. For example, six ads and position 5 give picSize 4 and dot 1.
					if (advertiList.size() < 4) {
						picSize = advertiList.size();
					} else {
						picSize = 4;
					}
					selIndex = selIndex % picSize;
					// 取消之前选中的focus
					ImageView preSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(preSelImgIndex);
					// The previous dot is reset before the new one is lit. When both have the same
					// index, the dot ends up showing the selected icon.
					preSelImg.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_focus));
					// focus当前页对应的view
					ImageView curSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(selIndex);
					curSelImg.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_focus_select));
					preSelImgIndex = selIndex;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (advertiList == null) {

				} else {
					int picsize = 0;
					// Uses the same folding as the indicator. With six ads, a click at position 5
					// opens advertiList.get(1), so only the first four ads are ever opened.
					if (advertiList.size() < 4) {
						picsize = advertiList.size();
					} else {
						picsize = 4;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = advertiList.get(arg2 % picsize).getUrl();
					if (url == null) {
						Toast.makeText(HomeActivity2.this, "访问地址不存在",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							// Building a URL only validates the text. A string without a known
							// scheme throws MalformedURLException and shows the format toast
							// instead of launching a viewer.
							new URL(url);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							startActivity(intent);
						} catch (MalformedURLException e) {
							Toast.makeText(HomeActivity2.this, "Url格式不正确",
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			}

		});
	}

	// 网络状态检测
	private void NetworkState() {
		// 判断是否有网络连接
		ConnectivityManager con = (ConnectivityManager) getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network. In that case no task starts
		// and loadTask stays null, which is why onDestroy checks it.
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		if (workinfo == null || !workinfo.isConnected()) {
			Toast.makeText(getApplicationContext(), "没有开启网络连接或者网络繁忙",
					Toast.LENGTH_SHORT).show();
		} else {
			loadTask = new firstLoadData();
			loadTask.execute();
		}
	}

	/**
	 * Does the same banner setup as onPostExecute, but does not attach the gallery listeners.
	 */
	private void loadImg() {
		int picsize;
		if (advertiList.size() < 4) {
			picsize = advertiList.size();
		} else {
			picsize = 4;
		}
		InitFocusIndicatorContainer(picsize);
		imageAdapter = new ImageAdapter(this, advertiList);
		gallery.setAdapter(imageAdapter);
		gallery.setFocusable(true);

	}

	class firstLoadData extends AsyncTask<String, String, String> {
		/**
		 * Replies are stored in request order: 0 holds banner ads, 1 categories, 2 promotions, and
		 * 3 newest goods plus index ads. A null slot causes that section's parsing to be skipped.
		 */
		final String[] jsons = new String[4];
		/**
		 * Copied when the task is constructed in onCreate, which runs before onResume can append
		 * the area id.
		 */
		String homeGoodUrl = myhomeGoodUrl;

		@Override
		protected String doInBackground(String... params) {
			// 获取广告
			jsons[0] = HttpUtils.postRequest(getResources().getString(
					R.string.Home_advertise_URL));
			jsons[1] = HttpUtils.postRequest(getResources().getString(
					R.string.GoodTypeURL));
			jsons[2] = HttpUtils.postRequest(getResources().getString(
					R.string.GoodTimeListURL));
			jsons[3] = HttpUtils.postRequest(getResources().getString(
					R.string.index_url));
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on the UI thread before loading, so a section whose reply is null sees an
			// empty list rather than data from an earlier load.
			advertiList = new ArrayList<Advertisement>();
			goodTypeList = new ArrayList<GoodType>();
			list = new ArrayList<Product>();
			// 生成动画dialog
			dialog = new CustomProgressDialog(HomeActivity2.this, "", 2);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 判断服务器是否正常
			if (jsons[0] == null && jsons[1] == null) {
				Toast.makeText(getApplicationContext(), "连接服务器出错",
						Toast.LENGTH_SHORT).show();
				dialog.cancel();
			} else {
				try {

					if (jsons[0] != null) {
						// 首页广告
						Log.e("kuquo", "首页广告--->" + jsons[0]);
						advertiList = FastJsonTools.parseAdvertisement(jsons[0]);
					}
					if (jsons[1] != null) {
						// 大分类
						goodTypeList = FastJsonTools.parseGoodType(jsons[1]);
					}
					if (jsons[2] != null) {
						// 当天促销商品
						list = FastJsonTools.parseProduct(jsons[2]);
					}
					if (jsons[3] != null) {
						// 最新商品分类和首页广告
						JSONObject object = new JSONObject(jsons[3]);
						// getString throws JSONException if either key is missing. That catch only
						// prints the trace, and the view setup below still runs; for example, a
						// missing advList leaves indexAdv as it was.
						String zuixinshangjiaGood = object
								.getString("zuixinshangjiaGood");
						indexGood = FastJsonTools
								.parsePGoods(zuixinshangjiaGood);
						String advList = object.getString("advList");
						Log.e("kuquo", "advList-->" + advList);
						indexAdv = FastJsonTools.parseAdvs(advList);
					}
				} catch (NullPointerException e) {
					// Shows a toast and closes the dialog, then falls through to the section
					// setup, which uses whatever lists were parsed before the exception.
					Toast.makeText(getApplicationContext(), "数据解析出错",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 设置广告
				if (advertiList != null && advertiList.size() > 0) {
					int picsize;
					if (advertiList.size() < 4) {
						picsize = advertiList.size();
					} else {
						picsize = 4;
					}
					InitFocusIndicatorContainer(picsize);

					imageAdapter = new ImageAdapter(HomeActivity2.this,
							advertiList);
					gallery.setAdapter(imageAdapter);
					gallery.setFocusable(true);
					setGalleryListener();
				}

				// 设置大分类
				if (goodTypeList != null && goodTypeList.size() > 0) {
					Log.e("kuquo", "-->" + goodTypeList.size());
					adapter = new Home2Adapter(HomeActivity2.this, goodTypeList);
					mGridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					GridViewUtil.setGridViewHeightBasedOnChildren(mGridView);
					mGridView.setOnItemClickListener(HomeActivity2.this);
				}

				// 促销商品
				if (list != null) {
					horizontalListViewAdapter = new HorizontalListViewAdapter(
							HomeActivity2.this, list);
					mListView.setAdapter(horizontalListViewAdapter);
					horizontalListViewAdapter.notifyDataSetChanged();
					ViewUtil.setListViewHeightBasedOnChildren2(mListView);
					ll_sale_time.setVisibility(View.VISIBLE);
					// Starts a loop that redraws the promotion list every second. The adapter
					// exists before the first run, and onDestroy removes the loop (and cancels a
					// load still running, so none is posted after it).
					timerHandler.postDelayed(timerRunnable, 1000);
					mListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The position indexes list directly. goodType 1 is sent only
									// for promotion items; newest-goods clicks send no goodType.
									String goodId = list.get(position).getId();
									Intent intent = new Intent(
											HomeActivity2.this,
											ProductDetailActivity.class);
									intent.putExtra("goodId", goodId);
									intent.putExtra("goodType", 1);
									HomeActivity2.this.startActivity(intent);
								}
							});
				}
				
				//最新商家商品
				if(indexGood !=null){
					home2GridViewAdapter = new Home2GridViewAdapter(HomeActivity2.this, indexGood);
					mGridView2.setAdapter(home2GridViewAdapter);
					home2GridViewAdapter.notifyDataSetChanged();
					GridViewUtil.setGridViewHeightBasedOnChildren(mGridView2);
					mGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(HomeActivity2.this, ProductDetailActivity.class);
							intent.putExtra("goodId", indexGood.get(position).getId());
							HomeActivity2.this.startActivity(intent);
						}
					});
				}
				// 设置广告
				if(indexAdv !=null && indexAdv.size() > 0){
					iv_adv.setVisibility(View.VISIBLE);
					// Only the first index ad is shown. CRLF pairs are removed from the picture
					// path before it is joined to the base of index_url (the shop server's address).
					imageLoader.displayImage(getResources().getString(R.string.index_url).replaceFirst("/[^/]*$", "")+indexAdv.get(0).getPic().replace("\r\n", ""), iv_adv, options,mAnimateFirstListener);
				}
				// Closes the dialog once every section has been set up.
				dialog.cancel();
			}
		}
	}

	/**
	 * Reschedules itself after each redraw, so it runs once a second from its first post until
	 * removeCallbacks in onDestroy.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			horizontalListViewAdapter.notifyDataSetChanged();
			timerHandler.postDelayed(this, 1000);

		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.home2_commodities_btn: { // 全部商家
			Intent intent = new Intent(this,GreateShopActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.home2_egou_btn: { // 个人中心，未登录时先登录
			// Login state 1 opens the account screen directly. Otherwise LoginActivity starts with
			// request code 1, and onActivityResult opens AccountActivity only when the login
			// screen returns result code 1.
			if (Constance.user.getLoginstate() == 1) {
				Intent intent = new Intent(this, AccountActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
		}
			break;
		case R.id.home2_groupon_btn: { // 团购列表
			Intent intent = new Intent(this, GoodTypeCategoryActivity.class);
			// The group-buy and sale buttons both open GoodTypeCategoryActivity with an empty
			// TypeId, using ShowType 2 and 1 respectively. Category grid clicks use ShowType 0
			// with a real type id.
			intent.putExtra("TypeId", "");
			intent.putExtra("ShowType", 2);
			startActivity(intent);
		}
			break;
		case R.id.home2_sale_btn: { // 促销列表
			Intent intent = new Intent(this, GoodTypeCategoryActivity.class);
			intent.putExtra("TypeId", "");
			intent.putExtra("ShowType", 1);
			startActivity(intent);
		}
			break;
		case R.id.btn_sys: { // 扫描
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// If the capture screen is already in the task, the activities above it are cleared.
			// Its result comes back under SCANNIN_GREQUEST_CODE.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		}
			break;
		case R.id.btn_home_message: { // 消息列表
			if (Constance.user.getLoginstate() == 1) {
				Intent i = new Intent(this, MessageActivity.class);
				this.startActivity(i);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// Request code 4 pairs with the case in onActivityResult that opens
				// MessageActivity on result code 1.
				startActivityForResult(intent, 4);
			}
		}
			break;
		default:
			break;
		}
	}

	private static final int SCANNIN_GREQUEST_CODE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			// A login screen started with request code 1 must return result code 1 to open the
			// account screen. Any other result leaves the user on this screen.
			if (resultCode == 1) {
				Intent intent = new Intent(HomeActivity2.this,
						AccountActivity.class);
				startActivity(intent);
			}
		}
			break;
		case SCANNIN_GREQUEST_CODE: // 二维码
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// 显示扫描到的内容
				Log.e("kuquo", "ewm-->" + bundle.getString("result"));
				try{
					// The scanned text goes through DESMode.decrypt and is then split on ':'. For
					// example, "goodId:123" opens ProductDetailActivity with goodId "123", and
					// "shopId:9" opens GoodGridActivity with shopid "9". Any other prefix shows
					// the wrong-code toast.
					String decryptData = DESMode.decrypt(bundle.getString("result"));
					Log.e("kuquo", "decryptData-->" + decryptData);
					String[] idStr = new String(decryptData).split(":");
					if (idStr[0] == "goodId" || idStr[0].equals("goodId")) { //商品ID
						Intent dintent = new Intent(HomeActivity2.this, ProductDetailActivity.class);
						dintent.putExtra("goodId", idStr[1]);
						startActivity(dintent);
					} else if (idStr[0] == "shopId" || idStr[0].equals("shopId")) { //商家ID
						Intent dintent = new Intent(HomeActivity2.this, GoodGridActivity.class);
						dintent.putExtra("shopid", idStr[1]);
						startActivity(dintent);
					}else{
						Toast.makeText(
								HomeActivity2.this,
								"这个不是酷趣商城的二维码，请确认后再扫描！",
								Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					// Any exception lands here and shows the same toast as an unknown prefix.
					// Examples are a decrypt failure, or "goodId:", whose split drops the empty
					// tail and leaves no second element.
					Toast.makeText(HomeActivity2.this,
							"这个不是酷趣商城的二维码，请确认后再扫描！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		// 我的消息
		case 4: {
			// Request code 4 comes from the message button's login detour. Only result code 1 goes
			// on to the message list.
			if (resultCode == 1) {
				Intent intent = new Intent(this, MessageActivity.class);
				startActivity(intent);
			}

		}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
			long arg3) {
		// The grid position maps straight into goodTypeList, the list given to Home2Adapter in
		// onPostExecute. ShowType 0 marks a normal category listing.
		String goodTypeid = goodTypeList.get(postion).getId();
		Intent intent = new Intent(this, GoodTypeCategoryActivity.class);
		intent.putExtra("TypeId", goodTypeid);
		intent.putExtra("ShowType", 0);
		startActivity(intent);
	}
}

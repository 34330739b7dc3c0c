/*
 * Shows timed group-buy products in four tabbed lists, each row counting down to the product's end
 * time. A tab switch or a re-tap of the current tab calls loadData, which starts a LoadDataAsyn
 * task to POST a sort key (plus the search string once one is set) and parse the reply into
 * products. On the UI thread onPostExecute replaces the shared `list` and attaches a new Adapter
 * to the ListView named by the task's flag. Item taps, the scroll listener and the buy button act
 * on whichever list the last finished load left. A Handler redraws the newest adapter every second
 * so the countdowns tick, and Back closes the search panel before leaving.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodTimeListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private TabHost mTabHost;
	private ListView listView1, listView2, listView3, listView4;
	private LinearLayout layout1, layout2;
	private Button Search_btn, Screening_btn;
	private EditText searchProdu_edit, search_edit;
	/**
	 * Each load's onPreExecute replaces this field, and onPostExecute or a failed request cancels
	 * whatever dialog it holds at that moment.
	 */
	CustomProgressDialog dialog = null;
	/**
	 * Null selects the plain list URL; once a search is submitted it stays set for every later
	 * load, so tab switches and re-sorts apply to the search results.
	 */
	String searchString = null;
	/**
	 * Null until the first load finishes, then replaced as a whole by each load; setAdapter,
	 * onItemClick and the scroll listener all read it.
	 */
	private List<Product> list;
	/**
	 * Cached in each row's tag so a recycled row reuses its views instead of looking them up
	 * again.
	 */
	public static class ViewHolder {
		ImageView good_img;
		TextView produ_name;
		TextView produ_price;
		TextView produ_timeprice;
		TextView produ_buynum;
		TextView endTime;
		Button buy_btn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist_activity);
		ExitManager.getInstance().addActivity(this);

		// Must run before the listener setup below, because it assigns mTabHost and creates the
		// tab indicator children those listeners attach to.
		findViewById();
		setTabChangeListenenr();

		/** index:0排序0-1 1-0 */
		setTabWidgetChildClickListener(0, "tab01", "compDESC", "compASC", "listview1");
		setTabWidgetChildClickListener(1, "tab02", "sort", "sortAsc", "listview2");
		setTabWidgetChildClickListener(2, "tab03", "salesVolume",
				"salesVolumeAsc", "listview3");
		// For tab04 the re-tap alternates between the keys recommend and ascPrice.
		setTabWidgetChildClickListener(3, "tab04", "recommend", "ascPrice",
				"listview4");
		// Tab 0 is selected before any tab-change listener exists, so no onTabChanged fires for it
		// and the first load is started here.
		loadData("listview1", "compASC");
	}

	private void findViewById() {
		layout1 = (LinearLayout) findViewById(R.id.Layout1);
		layout2 = (LinearLayout) findViewById(R.id.Layout2);
		searchProdu_edit = (EditText) findViewById(R.id.searchProdu_edit);

		/** 搜索控件 */
		search_edit = (EditText) findViewById(R.id.search_edit);
		Search_btn = (Button) findViewById(R.id.Search_btn);
		Search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank or whitespace-only input does nothing and leaves the search panel open.
				if (searchProdu_edit.getText().toString().trim().length() >= 1) {
					searchString = searchProdu_edit.getText().toString().trim();
					// A search shows its results on 综合 (listview1) in compASC order; switching
					// to that tab loads them.
					if (mTabHost.getCurrentTab() != 0) {
						mTabHost.setCurrentTab(0);
					} else {
						loadData("listview1", "compASC");
					}
					// Clears the query box and returns from the search panel (layout2) to the list
					// panel (layout1).
					searchProdu_edit.setText("");
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				}
			}
		});
		setEditTextFocusListener();
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is needed before addTab because the TabHost is found in a plain Activity's
		// layout.
		mTabHost.setup();

		mTabHost.addTab(mTabHost.newTabSpec("tab01").setIndicator("综合")
				.setContent(R.id.tab01));
		mTabHost.addTab(mTabHost.newTabSpec("tab02").setIndicator("人气")
				.setContent(R.id.tab02));
		mTabHost.addTab(mTabHost.newTabSpec("tab03").setIndicator("销量")
				.setContent(R.id.tab03));
		mTabHost.addTab(mTabHost.newTabSpec("tab04").setIndicator("价格")
				.setContent(R.id.tab04));

		/** 设置Tab宽和选中状态 */
		mTabHost.setCurrentTab(0);

		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.widget_btn);
			// Layout params are in pixels, so each indicator is 65 by 65 pixels on every screen
			// density.
			tabWidget.getChildAt(i).getLayoutParams().height = 65;
			tabWidget.getChildAt(i).getLayoutParams().width = 65;

			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.black));
		}

		/** 列表商品 */
		listView1 = (ListView) findViewById(R.id.listview1);
		listView2 = (ListView) findViewById(R.id.listview2);
		listView3 = (ListView) findViewById(R.id.listview3);
		listView4 = (ListView) findViewById(R.id.listview4);

		/** listView ItemOnClick */
		setListItemOnClickListener();

	}

	/**
	 * editText 焦点改变监听
	 */
	private void setEditTextFocusListener() {
		// Tapping search_edit never edits it: focus moves to searchProdu_edit in the search panel,
		// so a later tap regains focus and reopens the panel.
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 获取系统的输入法服务
				InputMethodManager imm = (InputMethodManager) searchProdu_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);

				if (hasFocus) {// 获取焦点
					search_edit.clearFocus();
					layout1.setVisibility(View.GONE);
					layout2.setVisibility(View.VISIBLE);
					searchProdu_edit.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		});
	}

	/**
	 * TabHost 改变选项
	 */
	private void setTabChangeListenenr() {
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// A tab change always loads that tab's ascending key; it fires from a tab tap,
				// from the search button and from setCurrentTabByTag in the tab click handler.
				if (tabId.equals("tab01")) {
					loadData("listview1", "compASC");
				}
				if (tabId.equals("tab02")) {
					loadData("listview2", "sortAsc");
				}
				if (tabId.equals("tab03")) {
					loadData("listview3", "salesVolumeAsc");
				}
				if (tabId.equals("tab04")) {
					loadData("listview4", "ascPrice");
				}
			}
		});
	}

	/**
	 * TabHost 点击监听
	 * 
	 * @param tab
	 * @param tabTag
	 * @param DESC
	 *            降序
	 * @param ASC
	 *            升序
	 * @param listview
	 */
	private void setTabWidgetChildClickListener(int tab,
			final String tabTag, final String DESC, final String ASC,
			final String listview) {
		// Replacing the indicator's click listener lets this handler decide between switching tabs
		// and re-sorting the current one.
		mTabHost.getTabWidget().getChildAt(tab).setOnClickListener(
				new View.OnClickListener() {
					// Each tab keeps its own toggle. The first re-tap of the current tab loads
					// DESC and the next loads ASC, alternating. Switching to the tab loads ASC and
					// starts the toggle again.
					int index = 0;

					@Override
					public void onClick(View v) {
						if (!mTabHost.getCurrentTabTag().equals(tabTag)) {
							// Switching fires onTabChanged, which does the ASC load, so this
							// branch starts no load itself.
							mTabHost.setCurrentTabByTag(tabTag);
							index = 0;
						} else {
							if (index == 0) {
								loadData(listview, DESC);
								Toast.makeText(GoodTimeListActivity.this,
										"降序", Toast.LENGTH_SHORT).show();
								index = 1;
							} else if (index == 1) {
								loadData(listview, ASC);
								index = 0;
							}
						}
					}
				});
	}

	/**
	 * 设置listView 的点击监听
	 */
	private void setListItemOnClickListener() {
		// All four lists share onItemClick, which tells them apart by parent id.
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);
		listView4.setOnItemClickListener(this);
	}
	
	/**
	 * The most recently created adapter; the timer and the scroll listeners use this field, so
	 * they act on whichever ListView got the newest adapter.
	 */
	Adapter  adapter;
	/**
	 * A new Adapter starts with count 10, so every load shows its first ten rows again.
	 */
	private void setAdapter(ListView listView) {
		 adapter = new Adapter(this, list);
		listView.setAdapter(adapter);
		// 每隔1秒刷新一次数据: a pending refresh is replaced, so one refresh runs however many
		// loads finish.
		timerHandler.removeCallbacks(timerRunnable);
		timerHandler.postDelayed(timerRunnable, 1000);

	}

	/**
	 * 设置加载更多
	 * 
	 * @param listView
	 */
	private void setOnScrollListener(ListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Rows are revealed only once scrolling stops on the last visible row.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// Example: with 35 products count goes 10, 20, 30 (35−20=15 > 10), then 35
					// (35−30=5), and later scrolls leave it at 35.
					if (list.size() - adapter.count > 10) {
						adapter.count += 10;
					} else {
						adapter.count = list.size();
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Row count comes from getCount, which caps long lists at count; getView fills each row from
	 * the list passed in.
	 */
	public class Adapter extends BaseAdapter {
		Context context;
		private List<Product> list;
		/**
		 * Used only when the list has more than ten products; the scroll listener raises it.
		 */
		public int count = 10;
		LayoutInflater layoutInflater;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		public Adapter(Context context, List<Product> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.logoblack1)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_empty)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.nophoto)
					// 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.build();// 构建完成
		}

		@Override
		public int getCount() {
			// Example: 7 products give 7 rows; 35 products give count rows, starting at 10.
			return list.size() > 10 ? count : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int index = position;
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.product_time_list_item, null, false);
				viewHolder.good_img = (ImageView) convertView
						.findViewById(R.id.good_img);
				viewHolder.produ_name = (TextView) convertView
						.findViewById(R.id.name_text);
				viewHolder.produ_price = (TextView) convertView
						.findViewById(R.id.price_tv);
				viewHolder.produ_timeprice = (TextView) convertView
						.findViewById(R.id.priceGroupBuy_tv);
				viewHolder.produ_buynum = (TextView) convertView
						.findViewById(R.id.num_tv);
				viewHolder.endTime = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.buy_btn = (Button) convertView
						.findViewById(R.id.buy_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reads the adapter's own list reference, so rows keep showing the products the
			// adapter was built with even after the activity's `list` is replaced.
			viewHolder.produ_name.setText(list.get(position).getName());
			viewHolder.produ_price.setText(list.get(position).getPrice());
			// Strikes through the original price shown next to the group-buy price, keeping the
			// paint's other flags.
			viewHolder.produ_price.getPaint().setFlags(
					viewHolder.produ_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.produ_timeprice.setText(new StringBuilder().append(
					list.get(position).getPriceGroupBuy()).toString());

			// StringBuilder.append turns a null group number into the text "null", which this
			// branch shows as 0.
			if (new StringBuilder().append(list.get(position).getGroupNumber())
					.toString().equals("null")) {// 判定null不能相等
				viewHolder.produ_buynum.setText("0");
			} else {
				viewHolder.produ_buynum.setText(new StringBuilder().append(
						list.get(position).getGroupNumber()).toString());
			}

			// The countdown is recomputed from the current time on every redraw, which the
			// one-second timer triggers.
			Date endDate = list.get(position).getEndTime();
			Date nowDate = new Date();
			long date = endDate.getTime() - nowDate.getTime();
			if (date > 0) {
				Date d = new Date();
				// Example: 90,061,000 ms left gives day 1, hour 25−24=1, min 1501−1440−60=1, s
				// 90061−86400−3600−60=1, shown as 1天1小时1分钟1秒.
				long day = date / (24 * 60 * 60 * 1000);
				long hour = (date / (60 * 60 * 1000) - day * 24);
				long min = ((date / (60 * 1000)) - day * 24 * 60 - hour * 60);
				long s = (date / 1000 - day * 24 * 60 * 60 - hour * 60 * 60
						- min * 60);
				viewHolder.endTime.setText(new StringBuilder().append(day)
						.append("天").append(hour).append("小时").append(min)
						.append("分钟").append(s).append("秒").toString());
			} else {
				viewHolder.endTime.setText("已结束");
			}

			// Loaded once per product shown in the row, not again on each countdown refresh.
			if(viewHolder.good_img.getTag()!=list.get(position)){
				viewHolder.good_img.setTag(list.get(position));
				imageLoader.displayImage(list.get(position).getPic(),viewHolder.good_img, options);

			}
			// 购买
			viewHolder.buy_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addGoodCar(index);

					Intent intent = new Intent(GoodTimeListActivity.this,
							CarActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * 将商品添加进购物车list
		 * 
		 * @param index
		 */
		public void addGoodCar(int index) {
			// The cart is the list held by Constance.user; a product already in it, matched by id,
			// gets one more unit and its price added instead of a second entry.
			List<GoodsInCar> carList = Constance.user.getGoodsInCar();
			GoodsInCar goodsInCar = new GoodsInCar();
			goodsInCar.setId(list.get(index).getId());
			goodsInCar.setGoodId(list.get(index).getId());
			goodsInCar.setCode(list.get(index).getCode());
			goodsInCar.setName(list.get(index).getName());
			goodsInCar.setPrice(list.get(index).getPriceGroupBuy().toString());
			goodsInCar.setPic(list.get(index).getPic());
			goodsInCar.setCount(1);
			goodsInCar.setTotlaCount(10000);
			goodsInCar.setIsChoice(true);
			// Double.parseDouble throws if the group-buy price text is not a number.
			goodsInCar.setTotalMoney(Double.parseDouble(list.get(index)
					.getPriceGroupBuy().toString()));
			// 如果已添加，则添加数量和金额
			for (int i = 0; i < carList.size(); i++) {
				if (carList.get(i).getId().equals(goodsInCar.getId())) {
					// Example: an entry with count 2 and total 40.0 plus one unit at 20.0 becomes
					// count 3, total 60.0.
					int count = carList.get(i).getCount() + goodsInCar.getCount();
					Double total = carList.get(i).getTotalMoney()
							+ goodsInCar.getTotalMoney();
					carList.get(i).setCount(count);
					carList.get(i).setTotalMoney(total);
					Constance.user.setGoodsInCar(carList);
					return;
				}
			}
			carList.add(goodsInCar);
			Constance.user.setGoodsInCar(carList);

		}
	}

	/**
	 * 
	 * @param flag
	 *            listview标记
	 * @param sort
	 *            排序
	 */
	private void loadData(String flag, String sort) {
		// Each known flag starts its own task with (sort, flag), read back as parms[0] and
		// parms[1]; an unknown flag starts nothing.
		if (flag.equals("listview1")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(sort, flag);
		}
		if (flag.equals("listview2")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(sort, flag);
		}
		if (flag.equals("listview3")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(sort, flag);
		}
		if (flag.equals("listview4")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(sort, flag);
		}
	}

	private class LoadDataAsyn extends AsyncTask<String, String, String> {
		// This load's products; onPostExecute hands them to `list` on the UI thread, so the shown
		// rows and taps keep reading the previous list while the load runs.
		private List<Product> result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(GoodTimeListActivity.this, "",
					2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... parms) {
			String json = null;
			String flag = "";
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			String urlPath;
			// searchString chooses between the list URL and the search URL with its extra fields.
			if (searchString == null) {
				urlPath = getResources().getString(R.string.GoodTimeListURL);
			} else {
				// 搜索
				urlPath = getResources().getString(R.string.SearchURL);
				data.add(new BasicNameValuePair("searchString", searchString));
				data.add(new BasicNameValuePair("isInventory", "2"));
			}
			// Sent on every request, search or not.
			data.add(new BasicNameValuePair("Sort", parms[0]));
			try {
				// When the request throws, json stays null and the task returns the empty flag.
				json = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
			}
			// The flag stays empty when there is no reply or parsing returns null; a non-null
			// empty list still returns the list's flag and shows an empty list without the toast.
			result = new ArrayList<Product>();
			if (json != null) {
				result = FastJsonTools.parseProduct(json);
				if (result != null) {
					flag = parms[1];
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String flag) {
			super.onPostExecute(flag);
			dialog.cancel();
			// Set even on failure, so result may be null here; the empty-flag branch replaces null
			// with an empty list before any adapter reads it.
			list = result;
			if (flag.equals("listview1")) {
				setAdapter(listView1);
				setOnScrollListener(listView1);
			}
			// On failure every ListView gets a new adapter over the same list, and no scroll
			// listener is added.
			if (flag.equals("")) {
				Toast.makeText(GoodTimeListActivity.this, "没有商品",
						Toast.LENGTH_SHORT).show();
				if (list == null) {
					list = new ArrayList<Product>();
				}
				setAdapter(listView1);
				setAdapter(listView2);
				setAdapter(listView3);
				setAdapter(listView4);
			}
			if (flag.equals("listview2")) {
				setAdapter(listView2);
				setOnScrollListener(listView2);
			}
			if (flag.equals("listview3")) {
				setAdapter(listView3);
				setOnScrollListener(listView3);
			}
			if (flag.equals("listview4")) {
				setAdapter(listView4);
				setOnScrollListener(listView4);
			}
		}
	}


	//高实时
		final Handler timerHandler = new Handler();
		/**
		 * Reschedules itself every second once setAdapter first posts it, and each run redraws the
		 * newest adapter so countdowns update.
		 */
		Runnable timerRunnable = new Runnable() {
	        @Override
	        public void run() {
	            // 更新ListView的数据
				 adapter.notifyDataSetChanged();
	            // 每隔1秒去循环执行run方法
	            timerHandler.postDelayed(this, 1000);
	        }
	    };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The product is read from the shared list by row position, whichever ListView was tapped.
		String goodId = list.get(position).getId();
		Intent intent = new Intent(GoodTimeListActivity.this,
				ProductDetailActivity.class);
		intent.putExtra("goodId", goodId);
		// Each list id opens the same detail screen; taps from any other parent open nothing.
		switch (parent.getId()) {
		case R.id.listview1:
			startActivity(intent);
			break;

		case R.id.listview2:
			startActivity(intent);
			break;
		case R.id.listview3:
			startActivity(intent);
			break;

		case R.id.listview4:
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown refresh stops with the screen.
		timerHandler.removeCallbacks(timerRunnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the search panel is open, Back closes it and clears the query instead of
			// leaving the screen.
			if (layout1.getVisibility() == View.GONE) {
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				searchProdu_edit.setText("");
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		// Keys other than Back return false.
		return false;
	}

}

/*
 * Shows products in four tabbed lists, one per sort (综合, 人气, 销量, 价格), fetched for an optional type
 * id and search text taken from the launching intent. Every load goes through loadData, which
 * starts a LoadDataAsyn task. Its background step posts the sort key to the list or search URL and
 * parses the JSON; its onPostExecute stores the products in the shared list and binds a new
 * adapter to the list view named by the returned flag. Tab changes load ascending order, taps on
 * the current tab alternate descending and ascending, and scrolling to the bottom reveals more
 * rows of the list already loaded. Item taps and paging read the shared list, so they follow the
 * most recent finished load.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kuquo.adapter.ProductListviewAdapter;
import com.android.kuquo.entity.Product;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 商品列表
public class ProductListActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Set in findViewById; setTabChangeListenenr and setTabWidgetChildClickListener both use it,
	 * so findViewById must run before them.
	 */
	private TabHost mTabHost;
	/**
	 * Products of the most recent finished load, shared by all four list views; onItemClick and
	 * paging index into it whichever tab they come from.
	 */
	private List<Product> list;
	private Button Search_btn;
	private EditText searchProdu_edit, search_edit;
	private LinearLayout layout1, layout2;
	private Button Screening_btn;
	private ListView listView1, listView2, listView3, listView4;
	/**
	 * Adapter of the last bound list view; the scroll listener grows its count field to show more
	 * rows.
	 */
	ProductListviewAdapter adapter;
	/**
	 * Progress dialog of the most recently started load; each onPreExecute replaces it, and each
	 * onPostExecute cancels whatever it holds at that moment.
	 */
	CustomProgressDialog dialog = null;
	/**
	 * True when the launching intent carried any extras; only then is TypeId added to each
	 * request.
	 */
	boolean haveData = false;
	/**
	 * When non-null, requests go to the search URL; it is set from the intent or by the search
	 * button and is not cleared in this class.
	 */
	String searchString = null;
	String goodTypeId = null;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist_activity);

		// 添加到退出管理类
		ExitManager.getInstance().addActivity(this);

		findViewById();

		setTabChangeListenenr();

		Intent intent = this.getIntent();
		// Any extras set haveData, whether or not they include GoodTypeId.
		if (intent.getExtras() != null) {
			goodTypeId = intent.getStringExtra("GoodTypeId");
			Log.i("dev1", "productListactivity==" + goodTypeId);
			haveData = true;
			searchString = intent.getStringExtra("searchString");// 搜索框数据
		}

		// 设置tabwidget点击事件(传入几个变量)
		setTabWidgetChildClickListener(0, "tab01", "compDESC", "compASC",
				"listview1");
		// Each call passes the tab index, its tag, the descending and ascending sort keys and the
		// list view flag; the index must match the order in which findViewById adds the tabs.
		setTabWidgetChildClickListener(1, "tab02", "sort", "sortAsc",
				"listview2");
		setTabWidgetChildClickListener(2, "tab03", "salesVolume",
				"salesVolumeAsc", "listview3");
		setTabWidgetChildClickListener(3, "tab04", "recommend", "ascPrice",
				"listview4");
		// The first load is started here because the tab-change listener fires only on a change,
		// and tab 0 is already current.
		loadData("listview1", "compASC");
	}

	private void findViewById() {
		layout1 = (LinearLayout) this.findViewById(R.id.Layout1);
		layout2 = (LinearLayout) this.findViewById(R.id.Layout2);
		searchProdu_edit = (EditText) findViewById(R.id.searchProdu_edit);
		search_edit = (EditText) findViewById(R.id.search_edit);
		Search_btn = (Button) findViewById(R.id.Search_btn);
		Search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当搜索内容有意义时才进行搜索
				if (searchProdu_edit.getText().toString().trim().length() >= 1) {
					// A search shows its results on 综合 (listview1) in ascending order; switching
					// to that tab loads them. The search text also stays in effect for all later
					// tab loads.
					searchString = searchProdu_edit.getText().toString().trim();// 当前搜索内容
					if (mTabHost.getCurrentTab() != 0) {
						mTabHost.setCurrentTab(0);
					} else {
						loadData("listview1", "compASC");// 加载搜索结果
					}
					// Clears the entry and swaps back from layout2 to layout1, the same reset the
					// back key performs.
					searchProdu_edit.setText("");
					layout1.setVisibility(LinearLayout.VISIBLE);
					layout2.setVisibility(LinearLayout.GONE);
				}
			}
		});
		setEditTextFocusListener();
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("tab01").setIndicator("综合")
				.setContent(R.id.tab01));
		mTabHost.addTab(mTabHost.newTabSpec("tab02").setIndicator("人气")
				.setContent(R.id.tab02));
		mTabHost.addTab(mTabHost.newTabSpec("tab03").setIndicator("销量")
				.setContent(R.id.tab03));
		mTabHost.addTab(mTabHost.newTabSpec("tab04").setIndicator("价格")
				.setContent(R.id.tab04));
		// onCreate attaches the tab-change listener only after this method returns, so this
		// selection starts no load.
		mTabHost.setCurrentTab(0);

		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.widget_btn);
			// These sizes are raw layout values in pixels and are not scaled for screen density.
			tabWidget.getChildAt(i).getLayoutParams().height = 65;
			tabWidget.getChildAt(i).getLayoutParams().width = 65;
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.black));
		}

		listView1 = (ListView) findViewById(R.id.listview1);
		listView2 = (ListView) findViewById(R.id.listview2);
		listView3 = (ListView) findViewById(R.id.listview3);
		listView4 = (ListView) findViewById(R.id.listview4);
		// The item listeners need the four list views found just above.
		setListItemOnClickListener();
	}

	/** searchEdit焦点改变监听事件 */
	private void setEditTextFocusListener() {
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) searchProdu_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// search_edit only serves as an entry point: when it gains focus it gives that
				// focus away, hides layout1, shows layout2 and moves input to searchProdu_edit,
				// the field the search button reads.
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					search_edit.clearFocus();
					layout1.setVisibility(LinearLayout.GONE);
					layout2.setVisibility(LinearLayout.VISIBLE);
					searchProdu_edit.requestFocus();
					// 切换软键盘的显示状态
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
	}

	/** tabhost改变监听事件 */
	private void setTabChangeListenenr() {
		// Runs on every tab change, whether it comes from setCurrentTabByTag in the widget
		// listeners or from setCurrentTab in the search button, and always loads the ascending
		// key.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 选择当前标签时加载数据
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

	/** tabWidgetChild点击事件 */
	private void setTabWidgetChildClickListener(int tab, final String tabTag,
			final String DESC, final String ASC, final String listview) {
		// This listener replaces the indicator's default click handling, so taps on another tab
		// switch tabs here by hand, and the switch then loads through onTabChanged.
		mTabHost.getTabWidget().getChildAt(tab)
				.setOnClickListener(new View.OnClickListener() {
					// Each tab keeps its own toggle. While the tab is current, the first tap loads
					// DESC and the next tap loads ASC, then it repeats. Switching to the tab
					// starts the toggle again.
					int index = 0;

					@Override
					public void onClick(View v) {
						// 一进入界面这里没有得到焦点所以得手动判断点击执行的那个tabWidget
						if (!mTabHost.getCurrentTabTag().equals(tabTag)) {// 点击Tabwidget其他控件时
																			// 被点击控件失去焦点
							mTabHost.setCurrentTabByTag(tabTag);
							// Resetting here makes the first tap after a switch load DESC; e.g.
							// switch, tap, tap loads the ascending key, then DESC, then ASC.
							index = 0;
						} else if (index == 0) {
							loadData(listview, DESC);
							Toast.makeText(ProductListActivity.this, "降序", Toast.LENGTH_SHORT)
									.show();
							index = 1;
						} else if (index == 1) {
							loadData(listview, ASC);
							index = 0;
						}
					}
				});
	}

	/** 为listView列表项设置点击监听事件 */
	private void setListItemOnClickListener() {
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);
		listView4.setOnItemClickListener(this);
	}

	/** 设置Adapter */
	private void setAdapter(ListView listView) {
		// Every load creates a new adapter over the shared list, so paging starts again from the
		// adapter's own initial count.
		adapter = new ProductListviewAdapter(this, list);
		listView.setAdapter(adapter);
	}

	/** 设置滑动监听事件 */
	private void setOnScrollListener(ListView listView) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// This only fires once scrolling stops with the last adapter row on screen.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// With 35 products and count at 10, successive stops at the bottom set
						// count to 20, then 30, then 35, because the last remainder of 5 is not
						// above 10.
						if ((list.size() - adapter.count) > 10) {
							adapter.count += 10;
						} else {
							adapter.count = list.size();
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// 加载数据
	private void loadData(String flag, String sort) {
		// All four flags start the same task; the flag travels as params[2] so onPostExecute knows
		// which view to bind, and any other flag loads nothing.
		if (flag.equals("listview1")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(goodTypeId, sort, flag);
		}
		if (flag.equals("listview2")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(goodTypeId, sort, flag);
		}
		if (flag.equals("listview3")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(goodTypeId, sort, flag);
		}
		if (flag.equals("listview4")) {
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(goodTypeId, sort, flag);
		}
	}

	/** 异步网络连接 */
	private class LoadDataAsyn extends AsyncTask<String, String, String> {
		// This load's products; onPostExecute hands them to `list` on the UI thread, so the shown
		// rows, taps and paging keep reading the previous list while the load runs.
		private List<Product> products;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(ProductListActivity.this, "",
					2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			String flag = "";
			String urlPath = "";
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// Search text takes precedence: when it is present the search URL is used, otherwise
			// the plain list URL.
			if (searchString == null) {
				urlPath = getResources().getString(R.string.GoodListURL);
			} else {
				urlPath = getResources().getString(R.string.SearchURL);
				data.add(new BasicNameValuePair("searchString", searchString));
			}
			if (haveData)
				data.add(new BasicNameValuePair("TypeId", params[0]));
			data.add(new BasicNameValuePair("Sort", params[1]));
			try {
				json = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
				// Toast只能在UI线程中显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ProductListActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
					}
				});
			}
			if (json != null)
				System.out.println("------" + json);
			// The result is reset before parsing. If parsing returns null, it stays null and flag
			// stays empty.
			products = new ArrayList<Product>();
			if (json != null) {
				// An empty parsed list still sets the flag, so the tab shows no rows without the
				// 没有商品 toast.
				products = FastJsonTools.parseProduct(json);
				if (products != null) {
					flag = params[2];
				}
			}
			return flag;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			// The shared list is replaced only here, on the UI thread.
			list = products;
			String flag = result;

			// 通过flag标识判断是那个tabHost
			if (flag.equals("listview1")) {
				setAdapter(listView1);
				setOnScrollListener(listView1);
			}
			// An empty flag means no usable response: every list view is bound to the same list,
			// which is empty when parsing gave null, and no scroll listener is set.
			if (flag.equals("")) {
				Toast.makeText(ProductListActivity.this, "没有商品", Toast.LENGTH_SHORT).show();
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

	/** 退出事件处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back return false without reaching super; back first closes the search
		// panel, and only when layout1 is already visible does it fall through to the default
		// handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout1.getVisibility() == LinearLayout.GONE) {
				layout1.setVisibility(LinearLayout.VISIBLE);
				layout2.setVisibility(LinearLayout.GONE);
				searchProdu_edit.setText("");
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	/** 列表项点击事件 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes the shared list, which holds the latest load whichever view was tapped.
		String goodId = list.get(position).getId();
		Intent intent = new Intent(this, ProductDetailActivity.class);
		intent.putExtra("goodId", goodId);
		// All four view ids start the same detail screen with goodId; taps from any other view
		// start nothing.
		switch (arg0.getId()) {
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
}

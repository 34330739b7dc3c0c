/*
 * Shows group-buy products in four tabs (综合, 人气, 销量, 价格), each backed by its own ListView. Tab
 * switches and clicks on the selected tab call loadData with a list-view name and a sort key.
 * LoadDataAsyn posts that key, plus the search text once one is set, to a URL from resources,
 * parses the products and replaces the shared list. It then gives the matching ListView a new
 * Adapter, which shows ten rows at a time and grows as the user scrolls to the end. A row's buy
 * button adds the product to Constance.user's cart and opens CarActivity, and tapping a row opens
 * ProductDetailActivity; a search panel swaps in for the list panel when search_edit gains focus.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodGroupListActivity extends Activity implements OnItemClickListener
{
	/**
	 * One list view per tab; loadData and LoadDataAsyn name them by the strings "listview1" to
	 * "listview4".
	 */
	private ListView listView1, listView2, listView3, listView4;
	private EditText search_edit;
	private TabHost mTabHost;
	private Button Search_btn;
	private EditText searchProdu_edit;
	private Button Screening_btn;
	/**
	 * layout1 holds the tabs and lists, layout2 the search panel; the focus listener, the search
	 * button and the back key each show one and hide the other.
	 */
	private LinearLayout layout1, layout2;

	/**
	 * Adapter most recently made by setAdapter; every scroll listener reads and grows this one
	 * field's count, whichever list view it was made for.
	 */
	Adapter adapter;
	/**
	 * Products of the latest finished load; every adapter is built on it, and onItemClick reads
	 * from it for all four list views.
	 */
	private List<Product> list;
	/**
	 * Progress dialog of the latest load, replaced in each onPreExecute.
	 */
	CustomProgressDialog dialog = null;

	/**
	 * Null selects the GoodGroupListURL request; any other value switches loads to SearchURL with
	 * this text.
	 */
	String searchString = null;

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder
	{
		ImageView produ_img;
		TextView produ_name, produ_price, produ_groupprice, produ_buynum;
		Button buy_btn;
	}

	public class Adapter extends BaseAdapter
	{
		/**
		 * Rows exposed once the list holds more than ten; starts at 10 for each new adapter and is
		 * raised by the scroll listener.
		 */
		public int count = 10;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;

		Context context;
		LayoutInflater layoutInflater;
		private List<Product> list;

		public Adapter(Context context, List<Product> list)
		{
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Stub logo while loading, ic_empty for an empty URI, nophoto on failure; images are
			// cached in memory and on disc.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.logoblack1).showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.nophoto).cacheInMemory(true).cacheOnDisc(true).build();
		}

		public int getCount()
		{
			// With 25 products this returns count (10 at first); with 7 it returns 7, so short
			// lists are shown whole.
			return list.size() > 10 ? count : list.size();
		}

		public Object getItem(int position)
		{
			// Returns the position, not the product; callers read the list directly.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Copied to a final local so the buy button's anonymous listener can use it.
			final int index = position;
			ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.product_group_list_item, null, false);
				viewHolder.produ_img = (ImageView) convertView.findViewById(R.id.good_img);
				viewHolder.produ_name = (TextView) convertView.findViewById(R.id.name_text);
				viewHolder.produ_price = (TextView) convertView.findViewById(R.id.price_text);
				viewHolder.produ_groupprice = (TextView) convertView.findViewById(R.id.groupprice_text);
				viewHolder.produ_buynum = (TextView) convertView.findViewById(R.id.num_text);
				viewHolder.buy_btn = (Button) convertView.findViewById(R.id.buy_btn);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.produ_name.setText(list.get(position).getName());
			viewHolder.produ_price.setText(list.get(position).getPrice());
			// The original price is struck through; the flag is OR-ed in, so setting it again on a
			// recycled row changes nothing.
			viewHolder.produ_price.getPaint().setFlags(viewHolder.produ_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.produ_groupprice.setText("" + list.get(position).getPriceGroupBuy());
			// Concatenating with "" turns a null group number into the text "null", which is shown
			// as 0.
			if (("" + list.get(position).getGroupNumber()).equals("null"))
				viewHolder.produ_buynum.setText("0 人已团");
			else
				viewHolder.produ_buynum.setText(list.get(position).getGroupNumber() + " 人已团");
			imageLoader.displayImage(list.get(position).getPic(), viewHolder.produ_img, options);
			viewHolder.buy_btn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Adds one unit to the cart before opening the cart screen, so the cart shows
					// it.
					addGoodCar(index);
					Intent intent = new Intent(GoodGroupListActivity.this, CarActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Builds a cart entry priced at the group-buy price with count 1. If the cart already
		 * holds an entry with the same id, count and money are merged into it instead: an entry at
		 * count 2 and 30.0 plus a 15.0 product becomes count 3 and 45.0. A group price that is not
		 * a number makes Double.parseDouble throw.
		 */
		public void addGoodCar(int index)
		{

			// The user's cart list is changed in place and then set back on the user.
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
			goodsInCar.setTotalMoney(Double.parseDouble(list.get(index).getPriceGroupBuy().toString()));
			for (int i = 0; i < carList.size(); i++)
			{
				// The entry id is the product id, so each product has at most one line added here.
				if (carList.get(i).getId().equals(goodsInCar.getId()))
				{
					int count = carList.get(i).getCount() + goodsInCar.getCount();
					Double total = carList.get(i).getTotalMoney() + goodsInCar.getTotalMoney();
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
	 * findViewById runs first because the tab and list fields it fills are used by every later
	 * step. The tab change listener is attached only after the tabs exist, so the first load is
	 * the explicit one at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productlist_activity);
		findViewById();

		ExitManager.getInstance().addActivity(this);// 退出

		setTabChangeListenenr();

		// Arguments are tab index, tab tag, descending sort key, ascending sort key and the list
		// view to fill.
		setTabWidgetChildClickListener(0, "tab01", "compDESC", "compASC", "listview1");
		setTabWidgetChildClickListener(1, "tab02", "sort", "sortAsc", "listview2");
		setTabWidgetChildClickListener(2, "tab03", "salesVolume", "salesVolumeAsc", "listview3");
		setTabWidgetChildClickListener(3, "tab04", "recommend", "ascPrice", "listview4");

		loadData("listview1", "compASC");
	}

	/**
	 * Looks up the views and wires the search button, the focus listener, the four tabs and the
	 * item clicks.
	 */
	private void findViewById()
	{
		layout1 = (LinearLayout) this.findViewById(R.id.Layout1);
		layout2 = (LinearLayout) this.findViewById(R.id.Layout2);

		searchProdu_edit = (EditText) this.findViewById(R.id.searchProdu_edit);
		search_edit = (EditText) this.findViewById(R.id.search_edit);
		Search_btn = (Button) this.findViewById(R.id.Search_btn);
		Search_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Blank or whitespace-only input is ignored. Once set, searchString stays in
				// effect for every later load, including tab switches and sort clicks. The
				// results show on 综合: switching to that tab loads them.
				if (searchProdu_edit.getText().toString().trim().length() >= 1)
				{
					searchString = searchProdu_edit.getText().toString().trim();
					// On another tab, setCurrentTab fires onTabChanged, which does the load; on
					// tab 0 no change event fires, so the load is called here.
					if (mTabHost.getCurrentTab() != 0)
					{
						mTabHost.setCurrentTab(0);
					}
					else
					{
						loadData("listview1", "compASC");
					}
					searchProdu_edit.setText("");
					// The list panel is shown again and the search panel is hidden.
					layout1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.GONE);
				}
			}
		});
		setEditTextFocusListener();

		mTabHost = (TabHost) this.findViewById(R.id.tabhost);
		// A TabHost found by id needs setup() before tabs can be added.
		mTabHost.setup();

		mTabHost.addTab(mTabHost.newTabSpec("tab01").setIndicator("综合").setContent(R.id.tab01));
		mTabHost.addTab(mTabHost.newTabSpec("tab02").setIndicator("人气").setContent(R.id.tab02));
		mTabHost.addTab(mTabHost.newTabSpec("tab03").setIndicator("销量").setContent(R.id.tab03));
		mTabHost.addTab(mTabHost.newTabSpec("tab04").setIndicator("价格").setContent(R.id.tab04));
		mTabHost.setCurrentTab(0);
		TabWidget tabWidget = mTabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++)
		{
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.widget_btn);
			tabWidget.getChildAt(i).getLayoutParams().height = 65;
			tabWidget.getChildAt(i).getLayoutParams().width = 65;
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(this.getResources().getColorStateList(android.R.color.black));
		}

		listView1 = (ListView) this.findViewById(R.id.listview1);
		listView2 = (ListView) this.findViewById(R.id.listview2);
		listView3 = (ListView) this.findViewById(R.id.listview3);
		listView4 = (ListView) this.findViewById(R.id.listview4);

		setListItemOnClickListener();
	}

	/**
	 * 改变焦点
	 * */
	private void setEditTextFocusListener()
	{
		search_edit.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				InputMethodManager imm = (InputMethodManager) searchProdu_edit.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (hasFocus)
				{
					// search_edit only opens the search panel: its focus is dropped at once, focus
					// moves to searchProdu_edit and the soft keyboard is toggled.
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
	 * TABHOST切换事件监听
	 * */
	private void setTabChangeListenenr()
	{
		// Every tab switch reloads that tab with its ascending sort key.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				if (tabId.equals("tab01"))
				{
					loadData("listview1", "compASC");
				}
				if (tabId.equals("tab02"))
				{
					loadData("listview2", "sortAsc");
				}
				if (tabId.equals("tab03"))
				{
					loadData("listview3", "salesVolumeAsc");
				}
				if (tabId.equals("tab04"))
				{
					loadData("listview4", "ascPrice");
				}
			}
		});
	}

	/**
	 * TABHOST点击事件监听
	 * */
	private void setTabWidgetChildClickListener(int tab, final String tabTag, final String DESC, final String ASC,
			final String listview)
	{
		mTabHost.getTabWidget().getChildAt(tab).setOnClickListener(new OnClickListener()
		{
			// Per-tab state. The first click on an already selected tab loads descending, the next
			// loads ascending, and so on, starting again each time the tab is switched to.
			int index = 0;

			@Override
			public void onClick(View v)
			{
				if (!mTabHost.getCurrentTabTag().equals(tabTag))
				{
					// Setting the tab fires onTabChanged, which does the ascending load, so this
					// branch loads nothing itself; this listener replaces the widget's own click
					// handling, so the switch happens only here.
					mTabHost.setCurrentTabByTag(tabTag);
					index = 0;
				}
				else
				{
					if (index == 0)
					{
						// First click on the selected tab loads its descending key, such as "sort"
						// on tab02, and shows 降序.
						loadData(listview, DESC);
						Toast.makeText(GoodGroupListActivity.this, "降序", Toast.LENGTH_SHORT).show();
						index = 1;
					}
					else if (index == 1)
					{
						loadData(listview, ASC);
						index = 0;
					}
				}
			}
		});
	}

	/**
	 * 选项点击事件监听
	 * */
	private void setListItemOnClickListener()
	{
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		listView3.setOnItemClickListener(this);
		listView4.setOnItemClickListener(this);
	}

	/**
	 * 设置适配器
	 * */
	private void setAdapter(ListView listView)
	{
		// A new adapter per load resets count to 10, so paging starts again on each load.
		adapter = new Adapter(this, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 设置listview上拉加载更多
	 * */
	private void setOnScrollListener(ListView listView)
	{
		// Replaces any earlier scroll listener on this view. When scrolling stops on the last
		// shown row, ten more rows are exposed, or all that remain: with 25 products count goes 10
		// to 20 (25 − 10 = 15 > 10), then to 25 (25 − 20 = 5).
		listView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						if (list.size() - adapter.count > 10)
						{
							adapter.count += 10;
						}
						else
						{
							adapter.count = list.size();
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	/**
	 * 数据加载
	 * */
	private void loadData(String flag, String sort)
	{
		// Each of the four list-view names starts a task with the sort key and the name; any other
		// flag starts nothing.
		if (flag.equals("listview1"))
		{
			// 起线程
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			// doInBackground reads the sort key as params[0] and the list-view name as params[1].
			loadDataAsyn.execute(new String[] { sort, flag });
		}
		if (flag.equals("listview2"))
		{
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(new String[] { sort, flag });
		}
		if (flag.equals("listview3"))
		{
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(new String[] { sort, flag });
		}
		if (flag.equals("listview4"))
		{
			LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
			loadDataAsyn.execute(new String[] { sort, flag });
		}
	}

	private class LoadDataAsyn extends AsyncTask<String, String, String>
	{
		// This load's products; onPostExecute hands them to the activity's list on the UI thread,
		// so the shown rows and taps keep reading the previous list while the load runs.
		private List<Product> result;

		@Override
		protected void onPreExecute()
		{
			// 显示对话框
			super.onPreExecute();
			dialog = new CustomProgressDialog(GoodGroupListActivity.this, "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The returned flag is the list-view name on success, or "" when the request fails or
			// parsing gives null.
			String json = null;
			String flag = "";
			String urlPath;
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// 向后台发送消息进行数据加载
			if (searchString == null)
				urlPath = getResources().getString(R.string.GoodGroupListURL);
			else
			{
				urlPath = getResources().getString(R.string.SearchURL);
				data.add(new BasicNameValuePair("searchString", searchString));
				data.add(new BasicNameValuePair("isInventory", "1"));
			}
			data.add(new BasicNameValuePair("Sort", params[0]));
			try
			{
				// 得到json格式的数据
				json = HttpUtils.postRequest(urlPath, data);
			}
			catch (Exception e)
			{
				// json stays null here, so the flag stays "" and onPostExecute takes the no-goods
				// path.
				dialog.cancel();
			}
			// A failed request leaves the result empty, and a failed parse may leave it null.
			result = new ArrayList<Product>();
			if (json != null)
			{
				result = FastJsonTools.parseProduct(json);
				if (result != null)
				{
					flag = params[1];
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String flag)
		{
			// 设置适配器
			super.onPostExecute(flag);
			dialog.cancel();
			// list is replaced here, on the UI thread, before any adapter is built from it.
			list = result;
			if (flag.equals("listview1"))
			{
				setAdapter(listView1);
				setOnScrollListener(listView1);
			}
			// On the "" flag a toast reports no goods, a null list becomes empty so the adapters
			// and onItemClick never read null, and all four list views get adapters over it; no
			// scroll listener is added on this path. A parse that returns an empty but non-null
			// list takes its tab's branch instead, without the toast.
			if (flag.equals(""))
			{
				Toast.makeText(GoodGroupListActivity.this, "没有商品", Toast.LENGTH_SHORT).show();
				if (list == null)
				{
					list = new ArrayList<Product>();
				}
				setAdapter(listView1);
				setAdapter(listView2);
				setAdapter(listView3);
				setAdapter(listView4);
			}
			if (flag.equals("listview2"))
			{
				setAdapter(listView2);
				setOnScrollListener(listView2);
			}
			if (flag.equals("listview3"))
			{
				setAdapter(listView3);
				setOnScrollListener(listView3);
			}
			if (flag.equals("listview4"))
			{
				setAdapter(listView4);
				setOnScrollListener(listView4);
			}
		}
	}

	/**
	 * Back while the search panel is shown returns to the list panel and clears the search text
	 * without leaving the screen. Other keys return false without reaching the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// 监听键盘上的返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (layout1.getVisibility() == View.GONE)
			{
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				searchProdu_edit.setText("");
			}
			else
			{
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The product comes from the shared list by position, read before the switch; a parent
		// with any other id starts nothing.
		String goodId = list.get(position).getId();
		Intent intent1 = new Intent(GoodGroupListActivity.this, ProductDetailActivity.class);
		intent1.putExtra("goodId", goodId);
		switch (parent.getId())
		{
		case R.id.listview1:
			startActivity(intent1);
			break;
		case R.id.listview2:
			startActivity(intent1);
			break;
		case R.id.listview3:
			startActivity(intent1);
			break;
		case R.id.listview4:
			startActivity(intent1);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the signed-in customer's orders on three swipeable fragment pages, with a tab indicator
 * kept in step both ways: tapping a tab moves the ViewPager, and a page change redraws the tabs.
 * It also holds a list-based loader. An AsyncTask posts the customer code and a time range to the
 * order query URL and parses the JSON reply into OrderInfo objects. The result fills a ListView
 * adapter that reveals ten more rows each time it is scrolled to the bottom, and that opens the
 * order detail screen when a row is tapped.
 */
package com.android.kuquo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.kuquo.adapter.FragmentViewPagerAdapter;
import com.android.kuquo.adapter.MyOrderListviewAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.OrderInfo;
import com.android.kuquo.fragment.MyOrder_1;
import com.android.kuquo.fragment.MyOrder_2;
import com.android.kuquo.fragment.MyOrder_3;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.pager.OrderIndicator;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderActivity extends FragmentActivity implements View.OnClickListener,OrderIndicator.OnTopIndicatorListener{
	TextView my_order_month = null;
	TextView my_order_all = null;
	TextView my_order_inthreemonths = null;
	ListView listView1 = null;
	MyOrderListviewAdapter adapter = null;
	CustomProgressDialog dialog = null;//progressDialog
	List<OrderInfo> list;
	/**
	 * Read from Constance.user in onCreate and sent as the "code" request parameter.
	 */
	String code = null;//客户code
	
	/*fragment实现*/
	private ViewPager mViewPager;
	private FragmentViewPagerAdapter mAdapter;
	/*指示器定义*/
	private OrderIndicator orderIndicator;
	//fragment集合
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_activity);
		ExitManager.getInstance().addActivity(this);//赋给activity的退出方法
		
		// Constance.user must already be set when this screen opens, because its code is read
		// before any view is built.
		code = Constance.user.getCode();//取得客户code	
		initView();//初始化控件
	}	
	/**
	 * fragment实现
	 * 初始化控件
	 */
	private void initView() {
		// 初始化Fragment
		fragments.add(new MyOrder_1());
		fragments.add(new MyOrder_2());
		fragments.add(new MyOrder_3());

		Button back = (Button) findViewById(R.id.about_backhome);
		back.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp_order);
		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				mViewPager, fragments);
		
		// This listener, together with onIndicatorSelected, keeps the pager and the indicator in
		// step in both directions.
		mAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				super.onExtraPageSelected(i);
				orderIndicator.setTabsDisplay(MyOrderActivity.this, i);
			}
		});
		
		// The page listener above reads orderIndicator only when a page is selected, so initTab
		// just has to assign it before the user can swipe.
		initTab();
	}
	
	/**
	 * 初始化viewpager指示器
	 */
	private void initTab() {
		orderIndicator = (OrderIndicator) findViewById(R.id.order_indicator);
		orderIndicator.setOnTopIndicatorListener(this);
	}
	
	/**
	 * 滚动到底部自动加载数据
	 */
	private void setListener() {
		// 滚动监听
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only acts once scrolling has stopped and the last row is on screen, so each
				// fling adds at most one more batch.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// --主模块，最后一条数据的位置
						if (list.size() - adapter.count > 10) {
							adapter.count += 10;
						} else {
							adapter.count = list.size();
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
				
		//点击查看详情
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
				// The row position indexes list directly, and the order id travels as the "id"
				// extra that OrderDetailActivity reads.
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
	}
	

	
	/**
	 * 异步获取数据 
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String>{
		/**
		 * Remembered from params[1] so onPostExecute knows which of the three count labels to
		 * update.
		 */
		String timeRange="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			dialog = new CustomProgressDialog(MyOrderActivity.this,"",2);
			dialog.show();//开始旋转
		}
		protected String doInBackground(String... params) {
			// params[0] is the customer code and params[1] the time range: "ThisMonths",
			// "ThreeMonths" or "ALL".
			timeRange = params[1];
			//得到http数据
			String json = null;		
			String urlPath =	getResources().getString(R.string.QueryOrderURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("code", params[0]));
			data.add(new BasicNameValuePair("Time", params[1]));
			try {
				json = HttpUtils.postRequest(urlPath,data);			
			} catch (Exception e) {
				dialog.cancel();//停止旋转
				Toast.makeText(MyOrderActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();		
			}
			String flag="";
			if (json != null) {					
				Log.e("kuquo", "myOrder--->"+ json);
				try {
					list = JSON.parseObject(json, new TypeReference<List<OrderInfo>>() {});
				} catch (NullPointerException e) {
					Toast.makeText(MyOrderActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
					dialog.cancel();//停止旋转
				}
				// The flag is set only for a non-empty parsed list, so an empty string stands for
				// a failed request, a failed parse or no orders at all.
				if (list != null && list.size() > 0) {
					flag = "upDateUI";//更新mainview模块
				}
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(String flag) {
			super.onPostExecute(flag);
			dialog.cancel();
			// The label for the requested range shows the order count, for example "本月(12)" for
			// twelve orders this month.
			if (flag.equals("upDateUI")) {
				adapter = new MyOrderListviewAdapter(MyOrderActivity.this, list);
				listView1.setAdapter(adapter);
				if(timeRange.equals("ThisMonths")){
				my_order_month.setText("本月(" + list.size() + ")");
				}
				if(timeRange.equals("ThreeMonths")){
				my_order_inthreemonths.setText("三个月内("+list.size()+")");
				}
				if(timeRange.equals("ALL")){
				my_order_all.setText("所有订单("+list.size()+")");
				}
				
			}
			// Every case that leaves the flag empty ends in this same no-orders message.
			if (flag.equals("")) {
				Toast.makeText(MyOrderActivity.this, "亲,你没有过单哟.赶快去购物吧!", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * 从服务端加载数据 
	 */
	private void loadData() {
		// Starts from an empty list; doInBackground replaces it with the parsed one.
		list = new ArrayList<OrderInfo>();
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(code,"ThisMonths");
	}
	
	/**
	 * 指示器选中监听
	 */
	@Override
	public void onIndicatorSelected(int index) {
		// The indicator index matches the fragment order set up in initView.
		mViewPager.setCurrentItem(index);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_backhome://点击返回
			finish();
			break;
		default:
			break;
		}
	}
	
}

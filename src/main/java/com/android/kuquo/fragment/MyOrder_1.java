/*
 * Loads the current user's orders for the "ThisMonths" range and lists them. onActivityCreated
 * finds the ListView and starts LoadDataAsyn. The task posts the code of Constance.user together
 * with the range, and parses the JSON reply into the list field. If the list holds orders,
 * onPostExecute builds a MyOrderListviewAdapter and attaches the scroll and click listeners. The
 * scroll listener reveals orders in steps of ten by raising the adapter's count.
 */
package com.android.kuquo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.kuquo.OrderDetailActivity;
import com.android.kuquo.R;
import com.android.kuquo.adapter.MyOrderListviewAdapter;
import com.android.kuquo.base.BaseFragment;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.OrderInfo;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrder_1 extends BaseFragment {
	
	private ListView mListView;
	private MyOrderListviewAdapter adapter = null;
	private List<OrderInfo> list;
	private CustomProgressDialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mInflater.inflate(R.layout.fragment_order, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// initView has to run first so that mListView exists when onPostExecute sets the adapter.
		initView();
		
		loadData();
		
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.order_list);
		
		
	}

	private void loadData() {
		// Starting from an empty list keeps list non-null for the size check in doInBackground
		// when the request or the parse fails; the flag then stays empty and the no-orders message
		// appears.
		list = new ArrayList<OrderInfo>();
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(Constance.user.getCode(), "ThisMonths");
	}

	/**
	 * This is called only after the adapter is set, since the scroll handler reads adapter.count.
	 */
	private void setListViewListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE){
		            // 滚动到底部时每次多显示10条
		            if(view.getLastVisiblePosition()==view.getCount()-1){
		            	// count grows by 10 while more than 10 orders are hidden, and otherwise
		            	// jumps to the full size. Example: with 25 orders and count 10, the first
		            	// scroll to the bottom gives 20, the next gives 25, and later scrolls keep
		            	// it at 25.
		            	if(list.size() - adapter.count > 10) {
		            		adapter.count += 10;
		            	}else {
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
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
				// position indexes list, the list the adapter was built on, and that order's id
				// goes to OrderDetailActivity as "id".
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	private class LoadDataAsyn extends AsyncTask<String, String, String> {
		
		
		String timeRange = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(getActivity(), "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			timeRange = params[1];
			String result = null; 
			String urlPath = getResources().getString(R.string.QueryOrderURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("code", params[0]));
			data.add(new BasicNameValuePair("Time", params[1]));
            try {
				result = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "服务器繁忙", Toast.LENGTH_SHORT).show();
					}
				});
			}
			String flag = "";
			if(result != null) {
				Log.e("kuquo", "myOrder-->" + result);
				try {
					// If parsing throws, list keeps its earlier value, the empty list from
					// loadData, so the flag below stays "".
					list = JSON.parseObject(result, new TypeReference<List<OrderInfo>>(){});
				} catch (Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity() , "解析失败", Toast.LENGTH_SHORT).show();
						}
					});
					dialog.cancel();
				}
				// Only a non-empty order list sets "upDateUI". An empty reply, a null parse or a
				// failed request all return "", which shows the no-orders toast, and after a
				// server error that toast follows the "server busy" one.
				if(list != null && list.size() > 0) {
					flag = "upDateUI";
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			// The adapter and listeners are attached only here, so before a successful load the
			// ListView has neither.
			if(result.equals("upDateUI")) {
				adapter = new MyOrderListviewAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
				setListViewListener();
			}
			if(result.equals("")) {
				Toast.makeText(getActivity(), "亲,你没有过单哟.赶快去购物吧!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}

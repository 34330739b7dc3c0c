/*
 * Shows every order of the user held in Constance.user, using the same flow as the three-month
 * view but posting the range "ALL". onActivityCreated binds the list view and starts LoadDataAsyn.
 * That task posts the user code and range off the UI thread and parses the JSON reply into the
 * list field. On a non-empty result it returns "upDateUI", and onPostExecute then installs the
 * adapter and the listeners. Any other outcome shows the empty-orders toast. The list field is
 * shared by the task, the adapter and both listeners.
 */
package com.android.kuquo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class MyOrder_3 extends BaseFragment {
	private ListView mListView;
	private MyOrderListviewAdapter adapter = null;
	private CustomProgressDialog dialog = null;
	private List<OrderInfo> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mInflater.inflate(R.layout.fragment_order,null);
	}

	/**
	 * The list view is bound before the load starts so that the adapter can be attached to it when
	 * the task finishes.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		loadData();
	}

	private void initView() {
		mListView=(ListView) findViewById(R.id.order_list);
	}

	private void 	loadData(){
		// Starts empty for each load. A reply that fails to parse leaves this value in place, so
		// the size check later yields no orders.
		list=new ArrayList<OrderInfo>();
		LoadDataAsyn loadDataAsyn=new LoadDataAsyn();
		// str[0] is posted as "code" and str[1] as "Time"; "ALL" asks for the full history.
		loadDataAsyn.execute(Constance.user.getCode(),"ALL");
	}

	/**
	 * Runs only after a non-empty load, so the listeners never see a null adapter or list.
	 */
	private void setListViewListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// 加载更多功能的代码
						if (list.size() - adapter.count > 10) {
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(getActivity(),OrderDetailActivity.class);
				// The clicked position is used on list itself, the object the adapter was built
				// on.
				intent.putExtra("id", list.get(position).getId());
				startActivity(intent);
			}});
	}
	private class LoadDataAsyn extends AsyncTask<String, String, String> {
		String timeRange="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opened before the background work; onPostExecute closes it whatever the result.
			dialog = new CustomProgressDialog(getActivity(), "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... str) {
			timeRange=str[1];
			String json=null;
			String urlPath = getResources().getString(R.string.QueryOrderURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("code", str[0]));
			data.add(new BasicNameValuePair("Time", str[1]));
			try {
				// On failure json remains null, so the task still returns "" and the empty-orders
				// toast follows the busy toast.
				json=HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "服务器繁忙", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			String flag="";
			if (json!=null) {
				try {
					// A reply that does not parse is caught. A null or empty list yields flag "".
					list= JSON.parseObject(json, new TypeReference<List<OrderInfo>>() {});
				}catch(Exception e){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "解析失败", Toast.LENGTH_SHORT).show();
						}
					});
					dialog.cancel();
				}
				// The sole path to "upDateUI", the only flag that leads onPostExecute to build the
				// adapter.
				if(list!=null && list.size()>0){
					flag="upDateUI";
				}
			}
			return flag;
		}
		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			dialog.cancel();
			// The flag is always either "" or "upDateUI", so one of these two branches always
			// runs.
			if (str.equals("upDateUI")) {
				adapter = new MyOrderListviewAdapter(getActivity(), list);
				mListView.setAdapter(adapter);
				setListViewListener();
			}
			if(str.equals("")){
				Toast.makeText(getActivity(), "亲,你没有过单哟.赶快去购物吧!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Shows one list of products from the server, requested with the sort key "salesVolumeAsc".
 * onCreateView reads the TypeId and ShowType arguments, and onActivityCreated starts LoadDataAsyn.
 * The task picks a URL from ShowType, posts the parameters, parses the reply into the shared list
 * field and then, on the main thread, calls one of four initView methods. Each initView binds the
 * same ListView to a different adapter over that list and opens ProductDetailActivity with the
 * clicked product's id. The list has to be filled before any initView runs, because both the
 * adapters and the click handlers read it.
 */
package com.android.kuquo.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.kuquo.ProductDetailActivity;
import com.android.kuquo.R;
import com.android.kuquo.adapter.GoodGroupListAdapter;
import com.android.kuquo.adapter.ProductListviewAdapter;
import com.android.kuquo.adapter.ShopCategoryAdapter;
import com.android.kuquo.adapter.TimeListAdapter;
import com.android.kuquo.base.BaseFragment;
import com.android.kuquo.entity.Product;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 按销量排序加载的商品列表
 * 
 */
public class GoodType_3 extends BaseFragment {

	/** 控件 **/
	private ListView mListView;
	private ShopCategoryAdapter mAdapter;		//一般商品List适配器
	private TimeListAdapter timeListAdapter;	//限时抢购List适配器
	private GoodGroupListAdapter groupListAdapter;//团购List适配器
	private ProductListviewAdapter productListviewAdapter;//搜索结果List适配器
	private List<Product> list;					//商品数据
	private int ShowType;						//显示的布局
	private String TypeId;						//商品类别Id
	CustomProgressDialog dialog = null;			//加载动画
	
	private String searchString = null;			//搜索关键字
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no arguments the fragment falls back to an empty TypeId and ShowType 0, the general
		// category list.
		TypeId = (getArguments() != null ? getArguments().getString("TypeId") : "");
		ShowType = (getArguments() != null ? getArguments().getInt("ShowType") : 0);
		// ShowType 3 is the search view: the TypeId argument then carries the keyword, and a
		// non-null searchString later makes the task use the search URL.
		if(ShowType == 3) {
			searchString = TypeId;
		}
		Log.e(getTag(), TypeId);
		return mInflater.inflate(R.layout.fragment_shop_child, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LoadDataAsyn loadPlateAsyn = new LoadDataAsyn();
		// The three parameters are the category id, the sort key sent as "Sort", and the flag that
		// doInBackground returns on success; onPostExecute builds the list only when the returned
		// value equals "gridview3".
		loadPlateAsyn.execute(TypeId, "salesVolumeAsc", "gridview3");
		
	}

	/**
	 *	适用于商品分类的Adapter中
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);     
		mAdapter = new ShopCategoryAdapter(getActivity(), list);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.e("------------", String.valueOf(position));
				// The position is used as an index into list, so the adapter's rows must follow
				// list's order for the right id to be sent.
				String goodId = list.get(position).getId();
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
				
			}
		});
	}

	private void initView2() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);     
		timeListAdapter = new TimeListAdapter(getActivity(), list);
		mListView.setAdapter(timeListAdapter);
		timeListAdapter.notifyDataSetChanged();
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.e("------------", String.valueOf(position));
				String goodId = list.get(position).getId();
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				// Only the time-limited view adds goodType 1 to the intent; the other three views
				// send the product id alone.
				intent.putExtra("goodType", 1);
				startActivity(intent);
				
			}
		});
	}
	
	private void initView3() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);     
		groupListAdapter = new GoodGroupListAdapter(getActivity(), list);
		mListView.setAdapter(groupListAdapter);
		groupListAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.e("------------", String.valueOf(position));
				String goodId = list.get(position).getId();
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
				
			}
		});
		
		
	}
	
	/**
	 *	适用于商品搜索的Adapter中
	 */
	private void initView4() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);     
		productListviewAdapter = new ProductListviewAdapter(getActivity(), list);
		mListView.setAdapter(productListviewAdapter);
		productListviewAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.e("------------", String.valueOf(position));
				String goodId = list.get(position).getId();
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载商品类别下所有商品
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String>{
		// Read in onPreExecute, while the fragment is attached: the request may run on after
		// the fragment has left its activity.
		private Resources resources;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			resources = getResources();
			dialog = new CustomProgressDialog(getActivity(), "", 2);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String rs = null;
			String flag = "";
			String urlPath = "";
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// Without a keyword, ShowType 0, 1 and 2 select the category, time-limited and
			// group-buy URLs. With a keyword the search URL is used whatever ShowType is, and the
			// keyword is sent as "searchString".
			if(searchString == null) {
				if(ShowType == 0) {
					urlPath = resources.getString(R.string.GoodListURL);
				}else if(ShowType == 1) {
					urlPath = resources.getString(R.string.GoodTimeListURL);
				}else if(ShowType == 2){
					urlPath = resources.getString(R.string.GoodGroupListURL);
				}
			}else {
				urlPath = resources.getString(R.string.SearchURL);
				data.add(new BasicNameValuePair("searchString", searchString));
			}
			// Only the category view sends TypeId. Example: ShowType 0 with TypeId "5" posts
			// TypeId=5 and Sort=salesVolumeAsc, while ShowType 3 with keyword "tea" posts
			// searchString=tea and Sort=salesVolumeAsc.
			if(ShowType == 0) {
				data.add(new BasicNameValuePair("TypeId", params[0]));
			}
			data.add(new BasicNameValuePair("Sort", params[1]));
			try {
				rs = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
			}
			// list is replaced before parsing, so a failed request leaves an empty list rather
			// than the earlier one; the check below covers a null result from the parser.
			list = new ArrayList<Product>();
			if(rs != null) {
				list = FastJsonTools.parseProduct(rs);
				if(list != null) {
					// The flag is returned only when a reply arrived and parsed to a non-null
					// list; otherwise "" comes back and onPostExecute reports that there are no
					// goods.
					flag = params[2];
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			// A fragment that left the screen meanwhile (closed, turned or paged away) has no
			// activity or view left to show the goods in.
			if (!isAdded()) {
				return;
			}
			if(result.equals("gridview3")) {
				// ShowType picks the adapter: 0 category, 1 time-limited, 2 group-buy, 3 search;
				// any other value leaves the ListView without an adapter.
				switch (ShowType) {
				case 0:
					initView();
					break;
				case 1:
					initView2();
					break;
				case 2:
					initView3();
					break;
				case 3:
					initView4();
					break;

				default:
					break;
				}
			}
			if(result.equals("")) {
				Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
				// After a null parse the list is reset to empty, so later reads of list get a
				// non-null value.
				if(list == null) {
					list = new ArrayList<Product>();
				}
			}
		}
	}
	
}

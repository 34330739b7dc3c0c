/*
 * Loads goods for one of four modes and shows them in a ListView: a category's goods, a presale
 * list, a group-buy list or a keyword search. onCreateView reads TypeId and ShowType from the
 * arguments; mode 3 turns TypeId into the search keyword. onActivityCreated starts LoadDataAsyn
 * with the id, the sort key "compASC" and the tag "gridview1". The task shows a progress dialog,
 * posts the request on a worker thread, parses the reply into the shared list field, and returns
 * the tag only when parsing gave a list. onPostExecute then picks an initView method by ShowType;
 * each binds list to its adapter and opens ProductDetailActivity for the tapped goods.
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

public class GoodType_1 extends BaseFragment {

	private List<Product> list;
	private ListView mListView;
	private String TypeId;		//品名类别的ID，方便查询
	private int ShowType;		//0:普通商品列表  1:预售列表  2:团购列表  3:搜索

	
	private GoodGroupListAdapter groupListAdapter;
	private ShopCategoryAdapter mAdapter;
	private ProductListviewAdapter productListviewAdapter;
	private TimeListAdapter timeListAdapter;
	CustomProgressDialog dialog = null;
	private String searchString = null;		//搜索的关键词
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Without arguments, TypeId becomes "" and ShowType becomes 0, the ordinary goods list.
		TypeId = getArguments()!= null ? getArguments().getString("TypeId") : "";
		ShowType = getArguments()!= null ? getArguments().getInt("ShowType") : 0;
		
		if (ShowType == 3) { //	3表示搜索
			// A non-null searchString is what makes the task use SearchURL, whatever TypeId was
			// meant for.
			searchString = TypeId; 
		}
		
		Log.e(getTag(), TypeId);
		Log.e("kuquo", "ShowType-->"+ShowType);
		
		return mInflater.inflate(R.layout.fragment_shop_child, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loading starts once the activity exists, because execute runs onPreExecute at once on
		// this thread, and that step needs getActivity() and getResources().
		initLoadData();
	}
	
	
	private void initLoadData() {
		LoadDataAsyn Asyn1 = new LoadDataAsyn();
		// Parameters: [0] the category id, [1] the sort key sent as "Sort", and [2] the tag
		// returned on success, which onPostExecute compares against "gridview1".
		Asyn1.execute(TypeId, "compASC", "gridview1");
		
	}
	
	
	/**
	 * Mode 0: ordinary goods rows from ShopCategoryAdapter; a tap sends only the goods id.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);
		mAdapter = new ShopCategoryAdapter(getActivity(),list);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Log.e("------------", String.valueOf(position));
				// position maps straight into list, since the adapter shows this same list.
				String goodId = list.get(position).getId();
				
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
			}
		});
		
	}
	
	
	/** goodtype=1 预售商品列表 */
	private void initView2() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);
		// Presale rows from TimeListAdapter; a tap also sends goodType 1.
		timeListAdapter = new TimeListAdapter(getActivity(),list);
		mListView.setAdapter(timeListAdapter);
		timeListAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Log.e("------------", String.valueOf(position));
				String goodId = list.get(position).getId();
				
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				intent.putExtra("goodType", 1);
				startActivity(intent);
			}
		});
		
	}
	
	
	/** 团购商品列表 */
	private void initView3() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);
		// Group-buy rows from GoodGroupListAdapter; a tap also sends goodType 1.
		groupListAdapter = new GoodGroupListAdapter(getActivity(),list);
		mListView.setAdapter(groupListAdapter);
		groupListAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Log.e("------------", String.valueOf(position));
				String goodId = list.get(position).getId();
				
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				intent.putExtra("goodType", 1);
				startActivity(intent);
			}
		});
		
	}
	
	/** 搜索关键词 查询 */
	private void initView4() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);
		// Search results from ProductListviewAdapter; a tap sends only the goods id.
		productListviewAdapter = new ProductListviewAdapter(getActivity(),list);
		mListView.setAdapter(productListviewAdapter);
		productListviewAdapter.notifyDataSetChanged();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				Log.e("------------", String.valueOf(position));
				String goodId = list.get(position).getId();
				
				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
			}
		});
	}

	
	private class LoadDataAsyn extends AsyncTask<String, String, String> {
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
			
			String result = null;
			String flag = "";			
			
			String urlPath = "";
			// Form fields posted with the request; which fields are added depends on the mode.
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			
			//搜索或普通列表查询
			if (searchString == null) {
				// Modes 0 to 2 each pick their own list URL; any other ShowType without a keyword
				// leaves urlPath as "".
				if (ShowType == 0) {		//普通商品列表
					urlPath = resources.getString(R.string.GoodListURL);
				} else if (ShowType == 1) {		//预售商品列表
					urlPath = resources.getString(R.string.GoodTimeListURL);
				} else if (ShowType == 2) {		//团购列表
					urlPath = resources.getString(R.string.GoodGroupListURL);
				} 
			} else {
				urlPath = resources.getString(R.string.SearchURL);
				data.add(new BasicNameValuePair("searchString", searchString));
			}
			
			if (ShowType == 0) {
				// Only the ordinary list sends the category. For example, ShowType 0 with TypeId
				// "12" posts TypeId=12 and Sort=compASC, while a search posts searchString and
				// Sort.
				data.add(new BasicNameValuePair("TypeId", params[0]));
			}
			data.add(new BasicNameValuePair("Sort", params[1]));
			
			try {	
				result = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				// On failure the dialog is closed here and result stays null, so the task returns
				// "".
				dialog.cancel();
			}
			
			// Reset before parsing, so a failed request does not leave the previous page's goods
			// in list.
			list = new ArrayList<Product>();
			if (result != null) {
				list = FastJsonTools.parseProduct(result);
				
				if (list != null) {		//如果结果不为空
					// A parsed but empty list still returns the tag, so an empty list is shown
					// with no toast.
					flag = params[2];
				}
			}
			
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The dialog is closed before the isAdded check, so it is dismissed even when the
			// fragment is gone.
			dialog.cancel();
			// A fragment that left the screen meanwhile (closed, turned or paged away) has no
			// activity or view left to show the goods in.
			if (!isAdded()) {
				return;
			}
			
			if (result.equals("gridview1")) {
				// ShowType picks the adapter; any other value shows nothing.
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
			
			// "" means the request failed or parsing gave null; list is null only in the parsing
			// case.
			if (result.equals("")) {
				Toast.makeText(getActivity(), "没有商品", Toast.LENGTH_SHORT).show();
				if (list == null) {
					list = new ArrayList<Product>();
				}
			}
			
			
		}
	}

}

/*
 * Loads one shop's products with the sort key sortAsc and displays them in a list whose measured
 * height is passed to the host activity. onAttach stores the activity as a FragmentCallBack, and
 * onCreateView takes the shop id from the arguments. onActivityCreated runs LoadDataAsync1 with
 * the id, the sort key and the tag "gridview2". The task posts the request and parses the products
 * into the list field, returning the tag on success and "" otherwise. Only the tag makes
 * onPostExecute call initView, which creates the adapter, reports the height and opens product
 * details on click.
 */
package com.android.kuquo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.kuquo.GoodGridActivity;
import com.android.kuquo.ProductDetailActivity;
import com.android.kuquo.R;
import com.android.kuquo.adapter.ShopCategoryAdapter;
import com.android.kuquo.base.BaseFragment;
import com.android.kuquo.entity.Product;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.interfaces.FragmentCallBack;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopListFragment_2 extends BaseFragment {
	FragmentCallBack fragmentCallBack = null;
	// ListView父容器
	private ListView mListView;
	// 父容器数据源适配器
	private ShopCategoryAdapter mAdapter;
	// 父容器数据源
	private List<Product> list;
	private String id;
	protected Context mContext;
	CustomProgressDialog dialog = null;
	private String searchString=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A missing arguments bundle gives an empty id, which is posted unchanged as shopid.
		id= getArguments() != null ? getArguments().getString("id") : "";
		System.out.println("Fragment_2---->" + id);
		return mInflater.inflate(R.layout.fragment_shop_child,null);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		// Only a GoodGridActivity host works here; the cast throws ClassCastException for any
		// other activity.
		fragmentCallBack = (GoodGridActivity) activity;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadDataAsync1 loadDataAsyn1 = new LoadDataAsync1();
		// "gridview2" is echoed back as the success flag and must match the check in
		// onPostExecute.
		loadDataAsyn1.execute(id,"sortAsc","gridview2");
	}

	private void initView() {

		mListView = (ListView) findViewById(R.id.lv_fragment_child);
		mAdapter = new ShopCategoryAdapter(getActivity(), list);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The ViewUtil helper derives a height from the list's children; it reaches the activity
		// in a Bundle under "height".
		int listViewHeight=ViewUtil.setListViewHeightBasedOnChildren1(mListView);
		// 将列表的高度传到Activity中
		Bundle bundle = new Bundle();
		bundle.putInt("height", listViewHeight);
		fragmentCallBack.getHeight(bundle);
		list.size();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent=new Intent(getActivity(),ProductDetailActivity.class);
				// The row position is looked up in list, which the adapter was built over.
				intent.putExtra("goodId",list.get(position).getId());
				getActivity().startActivity(intent);
			}
		});
	}


	private class LoadDataAsync1 extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(getActivity(), "", 2);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... str) {
			String json=null;
			String flag = "";
			String urlPath;
			List<NameValuePair> data = new ArrayList<NameValuePair>();

			// A non-null searchString switches to the search URL and adds it as a parameter; while
			// it is null, the shop goods URL is used.
			if(searchString==null){
				urlPath = getResources().getString(R.string.ShopGoodsServletURL);
			}else{
				urlPath = getResources().getString(R.string.SearchURL);
				data.add(new BasicNameValuePair("searchString", searchString));
			}
			data.add(new BasicNameValuePair("shopid", str[0]));
			data.add(new BasicNameValuePair("Sort", str[1]));
			try {
				json = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
			}
			// Reset before parsing: no reply leaves it empty, a parse exception leaves it null,
			// and either way the flag stays "".
			list=new ArrayList<Product>();
			if (json != null) {
				try {
					list=FastJsonTools.parseProduct(json);
				} catch (Exception e) {
					list=null;
				}
				if (list!= null ) {
					flag = str[2];
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			dialog.cancel();
			// initView is the only place the list view and adapter are created, so they remain
			// unset when loading fails.
			if (str.equals("gridview2")) {
				initView();
			}
			if (str.equals("")) {
				Toast.makeText(getActivity(), "连接服务器出错",
						Toast.LENGTH_SHORT).show();
				// Swaps the null from a parse error for an empty list so the field is never left
				// null after the task.
				if(list==null){
					list=new ArrayList<Product>();
				}
			}
		}
	}

}

/*
 * Loads one shop's products in a background task and shows them in a list inside a host
 * GoodGridActivity. onAttach keeps the host as a FragmentCallBack, and onCreateView reads the shop
 * id from the arguments. onActivityCreated then starts LoadDataAsync1 with that id, the sort key
 * "salesVolumeAsc" and the tag "gridview3". The task fills the shared list field off the UI
 * thread, and onPostExecute either builds the list through initView or shows an error toast.
 * initView sends the measured list height back to the host.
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

public class ShopListFragment_3 extends BaseFragment {
	private String id;
	private ListView mListView;
	protected Context mContext;
	private ShopCategoryAdapter mAdapter;
	FragmentCallBack fragmentCallBack = null;
	CustomProgressDialog dialog = null;
	private String searchString = null;
	private List<Product> list;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// With no arguments Bundle the id becomes the empty string; with a Bundle that lacks "id"
		// it is null, and either value is sent as the shopid parameter.
		id = (null != bundle ? bundle.getString("id") : "");
		System.out.println("Fragment_3---->"+id);
		View view = mInflater.inflate(R.layout.fragment_shop_child, null);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		// The host must be a GoodGridActivity; any other activity makes this cast throw
		// ClassCastException.
		fragmentCallBack = (GoodGridActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadDataAsync1 loadDataAsyn1 = new LoadDataAsync1();
		// The parameters are, in order, the shop id, the Sort value sent to the server, and the
		// tag that doInBackground returns on success, which onPostExecute compares with
		// "gridview3".
		loadDataAsyn1.execute(id, "salesVolumeAsc", "gridview3");
	}
	/**
	 * Runs only after a successful load, on the UI thread, so list here is the parsed, non-null
	 * product list.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_fragment_child);
		mAdapter=new ShopCategoryAdapter(getActivity(), list);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		//得到该Fragment列表的高度
				int listViewHeight = ViewUtil.setListViewHeightBasedOnChildren1(mListView);
				// The measured height goes to the host under the key "height" through
				// FragmentCallBack.getHeight.
				Bundle bundle = new Bundle();
				bundle.putInt("height", listViewHeight);
				fragmentCallBack.getHeight(bundle);
		
		int listSize = list.size();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),ProductDetailActivity.class);
				// The position indexes straight into list, the same list the adapter was built
				// from, and that product's id travels as the "goodId" extra.
				intent.putExtra("goodId", list.get(position).getId());
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Writes the fragment's list field in the background and returns a tag string whose value
	 * decides what onPostExecute does.
	 */
	private class LoadDataAsync1 extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the fragment field so that both onPostExecute and the request error path can
			// close it.
			dialog = new CustomProgressDialog(getActivity(), "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String flag = "";
			String urlPath;
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			// A non-null searchString switches to the search URL and adds a searchString
			// parameter; otherwise the shop goods URL is used.
			if (searchString == null) {
				urlPath = getResources().getString(R.string.ShopGoodsServletURL);
			} else {
				urlPath = getResources().getString(R.string.SearchURL);
				pairs.add(new BasicNameValuePair("searchString", searchString));
			}
			pairs.add(new BasicNameValuePair("shopid", params[0]));
			pairs.add(new BasicNameValuePair("Sort", params[1]));
			try {
				result = HttpUtils.postRequest(urlPath, pairs);
			} catch (Exception e) {
				dialog.cancel();
			}
			// list starts empty, is replaced by the parsed products, or is set to null when
			// parsing throws. flag becomes params[2] only when a response arrived and parsed to a
			// non-null list; a failed request leaves result null, flag "" and list empty.
			list = new ArrayList<Product>();
			if (result != null) {
				try {
					list = FastJsonTools.parseProduct(result);
				} catch (Exception e) {
					list = null;
				}
				if (list != null) {
					flag = params[2];
				}
			}
			return flag;
		}

		/**
		 * AsyncTask runs this on the UI thread after doInBackground, so the list written there is
		 * visible here.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			if (result.equals("gridview3")) {
				initView();
			}
			// An empty tag means the request or the parse failed; a list that parsing set to null
			// is reset to an empty list.
			if (result.equals("")) {
				Toast.makeText(getActivity(), "连接服务器出错", Toast.LENGTH_SHORT).show();
				if (list == null) {
					list = new ArrayList<Product>();
				}
			}
		}
	}

}

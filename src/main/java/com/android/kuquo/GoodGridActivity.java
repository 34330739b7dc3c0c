/*
 * Shows a tabbed product listing whose four tabs are each built on a ShopListFragment class and
 * receive the shop id, name and logo taken from the launching Intent. supplyTabs reads those
 * extras through initData and then registers the tabs, with the first tab shown by default.
 * loadData picks one of two background tasks from the same extras: a non-empty TypeId selects
 * LoadDataAsyn, otherwise a non-empty shopid selects LoadDataAsync1. Both tasks post form pairs
 * over HTTP, parse the JSON reply into the shared list field and use the shared dialog field for
 * their progress dialog.
 */
package com.android.kuquo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.kuquo.entity.Product;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.fragment.ShopListFragment_1;
import com.android.kuquo.fragment.ShopListFragment_2;
import com.android.kuquo.fragment.ShopListFragment_3;
import com.android.kuquo.fragment.ShopListFragment_4;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.interfaces.FragmentCallBack;
import com.android.kuquo.pager.IndicatorFragmentActivity;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodGridActivity extends IndicatorFragmentActivity {

	private Button Search_btn;
	private EditText search_edit;
	/**
	 * Tab ids passed to TabInfo; supplyTabs returns FRAGMENT_ONE as the tab selected at start.
	 */
	public static final int FRAGMENT_ONE = 0; //综合
	public static final int FRAGMENT_TWO = 1; //人气
	public static final int FRAGMENT_THREE = 2; //销量
	public static final int FRAGMENT_FOUR = 3; //价格
	/**
	 * Holds the dialog of the most recently started task; each task's onPostExecute cancels
	 * whatever this field holds at that moment.
	 */
	CustomProgressDialog dialog = null;
	/**
	 * While null, both tasks post to their own list URL; when set, they post to SearchURL and add
	 * it as the searchString pair.
	 */
	String searchString = null;
	
	/**
	 * Written in doInBackground on the worker thread; it can end up null when the parser returns
	 * null, which the onPostExecute methods replace with an empty list.
	 */
	private List<Product> list; 
	FragmentCallBack fragmentCallBack = null;  
	
	private String goodTypeId;
	private String shopid;
	private String shopName;
	private String shopLogo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ExitManager.getInstance().addActivity(this);
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// initData fills shopid, shopName and shopLogo, which the TabInfo constructors below read,
		// so it must run first or every tab would get nulls.
		initData();
		tabs.add(new TabInfo(FRAGMENT_ONE, "综合", ShopListFragment_1.class,shopid,shopName,shopLogo));
		tabs.add(new TabInfo(FRAGMENT_TWO, "人气", ShopListFragment_2.class,shopid,shopName,shopLogo));
		tabs.add(new TabInfo(FRAGMENT_THREE, "销量", ShopListFragment_3.class,shopid,shopName,shopLogo));
		tabs.add(new TabInfo(FRAGMENT_FOUR, "价格", ShopListFragment_4.class,shopid,shopName,shopLogo));
		
		// 设置默认显示第一个界面
		return FRAGMENT_ONE;
	}
   /**
    * getStringExtra returns null for any absent key, so each field may be null.
    */
   private void initData()
   {
	   Intent intent = getIntent();
		goodTypeId = intent.getStringExtra("TypeId");
		shopid = intent.getStringExtra("shopid");
		 shopName = intent.getStringExtra("shopName");
	     shopLogo = intent.getStringExtra("shopLogo");

		System.out.println("TypeId--->" + goodTypeId);
		System.out.println("shopid----------->" + shopid);
		System.out.println("shopName--->" + shopName);
		System.out.println("shopLogo----------->" + shopLogo);
   }

	/**
	 * flag must be non-null and one of gridview1 to gridview4, or no task starts; for example,
	 * with TypeId empty, shopid "5" and flag "gridview3", this runs LoadDataAsync1 with {"5",
	 * sort, "gridview3"}.
	 */
	private void loadData(String flag, String sort){

		Intent intent = getIntent();
		String goodTypeId = intent.getStringExtra("TypeId");
		String shopid = intent.getStringExtra("shopid");
		// A non-empty TypeId takes priority, so shopid is then not consulted at all.
		if (goodTypeId != null && !goodTypeId.equals("")) {
			// 加载数据
			if (flag.equals("gridview1")) 
			{
                LoadDataAsyn loadDataAsyn1 = new LoadDataAsyn();
				loadDataAsyn1.execute(new String[] { goodTypeId, sort, flag });
			}
			 
			if(flag.equals("gridview2"))
			{
				LoadDataAsyn loadDataAsyn2 = new LoadDataAsyn();
				loadDataAsyn2.execute(new String[] { goodTypeId, sort, flag });
			}
			
			if(flag.equals("gridview3"))
			{
				LoadDataAsyn loadDataAsyn3 = new LoadDataAsyn();
				loadDataAsyn3.execute(new String[] { goodTypeId, sort, flag });
			}
			
			if(flag.equals("gridview4"))
			{
				LoadDataAsyn loadDataAsyn4 = new LoadDataAsyn();
				loadDataAsyn4.execute(new String[] { goodTypeId, sort, flag });
			}
	
		} else {
			// With both TypeId and shopid null or empty, nothing is loaded and no dialog is shown.
			if (shopid != null && !shopid.equals("")) {
				if (flag.equals("gridview1")) 
				{
					LoadDataAsync1 loadDataAsync11 = new LoadDataAsync1();
					loadDataAsync11.execute(new String[] { shopid, sort, flag });
				}
	
				if (flag.equals("gridview2")) 
				{
					LoadDataAsync1 loadDataAsync12 = new LoadDataAsync1();
					loadDataAsync12.execute(new String[] { shopid, sort, flag });
				}
	
				if (flag.equals("gridview3")) 
				{
					LoadDataAsync1 loadDataAsync13 = new LoadDataAsync1();
					loadDataAsync13.execute(new String[] { shopid, sort, flag });
				}
	
				if (flag.equals("gridview4")) 
				{
					LoadDataAsync1 loadDataAsync14 = new LoadDataAsync1();
					loadDataAsync14.execute(new String[] { shopid, sort, flag });
				}
			}
		}
	}
	

	/**
	 * 根据商品类型ID异步加载商品数据
	 * 
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// 显示数据加载对话框
			dialog = new CustomProgressDialog(GoodGridActivity.this, "", 2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			String flag = "";
			String url;
			// 得到网络到数据
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			if (searchString == null) {
				url = getResources().getString(R.string.GoodListURL);
			} else {
				url = getResources().getString(R.string.SearchURL);
				valuePairs.add(new BasicNameValuePair("searchString",searchString));
			}

			// The goods type id from loadData is sent under the "shopid" key.
			valuePairs.add(new BasicNameValuePair("shopid", params[0]));
			valuePairs.add(new BasicNameValuePair("Sort", params[1]));
		 
			// On an exception, data stays null, so the task returns "" below.
			try {

				data = HttpUtils.postRequest(url, valuePairs);

			} catch (Exception e) {
				dialog.cancel();
			}
			// list is reset before parsing, so after a failed request it is empty rather than
			// holding the previous result.
			list = new ArrayList<Product>();
			if (data != null) {
		
				// 解析返回的json字符串
				list = FastJsonTools.parseProduct(data);
			
				if (list != null) {
					// The caller's flag is returned only when parsing gave a non-null list, even
					// an empty one; "" means the request or the parse produced nothing.
					flag = params[2];
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			dialog.cancel();

			if (result.equals("gridview1")) {

			}
			
			// An empty result shows a "no goods" toast and leaves list as a non-null empty list.
			if(result.equals(""))
			{
				Toast.makeText(GoodGridActivity.this, "没有商品",Toast.LENGTH_SHORT).show();
				if(list==null)
				{
				list = new ArrayList<Product>();
				}
			}

			if (result.equals("gridview2")) {

			}
			
			if (result.equals("gridview3")) {

			}
			
			if (result.equals("gridview4")) {

			}

		}
	}

	/**
	 * 根据商店ID异步加载商店的商品数据
	 * 
	 */
	private class LoadDataAsync1 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 显示数据加载对话框
			dialog = new CustomProgressDialog(GoodGridActivity.this, "", 2);
			dialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			String flag = "";
			String url;
			// 得到网络到数据
			List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
			if (searchString == null) {
				url = getResources().getString(R.string.ShopGoodsServletURL);
			} else {
				url = getResources().getString(R.string.SearchURL);
				valuePairs.add(new BasicNameValuePair("searchString",
						searchString));
			}

			valuePairs.add(new BasicNameValuePair("shopid", params[0]));
			valuePairs.add(new BasicNameValuePair("Sort", params[1]));
		

			try {

				data = HttpUtils.postRequest(url, valuePairs);
			} catch (Exception e) {
		
				dialog.cancel();
			}

			
			list = new ArrayList<Product>();
			if (data != null) {
				
				// 解析返回的json字符串
				list = FastJsonTools.parseProduct(data);
				// A null parse result keeps flag at "", which onPostExecute treats as no goods.
				if (list != null) {
					flag = params[2];
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
	
			super.onPostExecute(result);
			dialog.cancel();

			if (result.equals("gridview1")) {
				
			}
			
			// The failure case shows the toast and guarantees list is not null for later readers.
			if(result.equals(""))
			{
				Toast.makeText(GoodGridActivity.this, "没有商品",Toast.LENGTH_SHORT).show();
				if(list == null)
				{
				   list  = new ArrayList<Product>();
				}
			}

			if (result.equals("gridview2")) {

			}
			if (result.equals("gridview3")) {

			}
			if (result.equals("gridview4")) {

			}

		}// end onPostExecute
	}
}

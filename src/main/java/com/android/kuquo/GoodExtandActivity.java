/*
 * Shows a good's name, code and prices, plus extra HTML sections in a WebView behind four tabs.
 * onCreate reads the good's fields from the Intent extras and starts LoadDataAsyn, which posts
 * goodId, parses the JSON reply into map and signals success with the flag upDateUI. onPostExecute
 * fills the text fields, strikes through the second price and loads the intro section, or shows a
 * toast when no data came back. Each tab click resets the other three tabs' backgrounds,
 * highlights itself and, once map is set, loads its own key from map into the WebView.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品详情页跳转到其他内容页
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class GoodExtandActivity extends Activity implements View.OnClickListener {
	Button back_btn = null;// 返回按钮
	TextView titleText = null;
	TextView goodCode_tv = null;
	TextView price_tv = null;
	TextView price1_tv = null;
	TextView intro_tv = null;
	TextView introWholesale_tv = null;
	TextView introDelivery_tv = null;
	TextView afterSale_tv = null;
	WebView contnet_tv = null;
	String goodId = null;
	String goodCode = null;
	String goodName = null;
	String goodPrice = null;
	String goodPrice1 = null;
	CustomProgressDialog dialog = null;
	// Set by the background task; it stays null until a reply parses, and the tab handlers skip
	// loading while it is null.
	Map<String, Object> map = null;
	String tag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_goodextand_activity);
		findViewById();
		Intent intent = getIntent();
		// Without extras all good fields stay null, and the null goodId is still passed to the
		// task.
		if (intent.getExtras() != null) {

			goodId = intent.getStringExtra("id");
			goodName = intent.getStringExtra("name");
			goodCode = intent.getStringExtra("code");
			goodPrice = intent.getStringExtra("price");
			goodPrice1 = intent.getStringExtra("price1");

		}
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(goodId);
	}

	private void findViewById() {
		back_btn = null;
		titleText = (TextView) findViewById(R.id.titleText);
		goodCode_tv = (TextView) findViewById(R.id.goodId_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		price1_tv = (TextView) findViewById(R.id.price1_tv);
		intro_tv = (TextView) findViewById(R.id.intro_tv);
		introWholesale_tv = (TextView) findViewById(R.id.introWholesale_tv);
		introDelivery_tv = (TextView) findViewById(R.id.introDelivery_tv);
		afterSale_tv = (TextView) findViewById(R.id.afterSale_tv);
		contnet_tv = (WebView) findViewById(R.id.contnet_tv);

		// 设置WebView属性，能够执行Javascript脚本
		contnet_tv.getSettings().setJavaScriptEnabled(true);
		// 设置可以支持缩放  
		contnet_tv.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		contnet_tv.getSettings().setBuiltInZoomControls(true);
		//自适应屏幕
		contnet_tv.getSettings().setUseWideViewPort(true);
		contnet_tv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		contnet_tv.getSettings().setLoadWithOverviewMode(true);
		
		back_btn = (Button) findViewById(R.id.back_btn);

		back_btn.setOnClickListener(this);
		intro_tv.setOnClickListener(this);
		introWholesale_tv.setOnClickListener(this);
		introDelivery_tv.setOnClickListener(this);
		afterSale_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.intro_tv:
			// Each tab case resets the other three tabs to the default background before
			// highlighting itself, so exactly one tab looks selected.
			introWholesale_tv.setBackgroundResource(R.drawable.android_layout_bg);
			introDelivery_tv.setBackgroundResource(R.drawable.android_layout_bg);
			afterSale_tv.setBackgroundResource(R.drawable.android_layout_bg);
			if(map!=null){
				// Unlike the other tabs, the intro text is loaded as given, without html and body
				// tags; a missing key yields the text null, since "" + null is "null".
				String summary ="" + map.get("intro");
				contnet_tv.loadDataWithBaseURL("", summary, "text/html", "utf-8", "about:blank");
			}
			intro_tv. setBackgroundColor(getResources().getColor(R.color.bg_alpha));
			break;
		case R.id.introWholesale_tv:
			intro_tv.setBackgroundResource(R.drawable.android_layout_bg);
			introDelivery_tv.setBackgroundResource(R.drawable.android_layout_bg);
			afterSale_tv.setBackgroundResource(R.drawable.android_layout_bg);
			if(map!=null){
				// A missing key makes map.get return null, which puts the literal text null inside
				// the body.
				contnet_tv.loadDataWithBaseURL("", "<html><body>" + map.get("introWholesale") + "</body></html>",
						"text/html", "utf-8", "about:blank");
			}
			introWholesale_tv.setBackgroundColor(getResources().getColor(R.color.bg_alpha));
			break;
		case R.id.introDelivery_tv:
			introWholesale_tv.setBackgroundResource(R.drawable.android_layout_bg);
			intro_tv.setBackgroundResource(R.drawable.android_layout_bg);
			afterSale_tv.setBackgroundResource(R.drawable.android_layout_bg);
			if(map!=null){
				contnet_tv.loadDataWithBaseURL("", "<html><body>" + map.get("introDelivery") + "</body></html>",
						"text/html", "utf-8", "about:blank");
			}
			introDelivery_tv.setBackgroundColor(getResources().getColor(R.color.bg_alpha));
			break;
		case R.id.afterSale_tv:
			introWholesale_tv.setBackgroundResource(R.drawable.android_layout_bg);
			introDelivery_tv.setBackgroundResource(R.drawable.android_layout_bg);
			intro_tv.setBackgroundResource(R.drawable.android_layout_bg);
			if(map!=null){
				contnet_tv.loadDataWithBaseURL("", "<html><body>" + map.get("afterSale") + "</body></html>",
						"text/html", "utf-8", "about:blank");
			}
			afterSale_tv.setBackgroundColor(getResources().getColor(R.color.bg_alpha));
			break;
		default:
			break;
		}
	}

	/**
	 * 创建一个AsyncTask
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/**
			 * 通过dialog来显示加载
			 */
			dialog = new CustomProgressDialog(GoodExtandActivity.this,
					"加载中...", 1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// 提交数据信息，包括往服务器中提交参数GoodId

			String json = null;
			String urlPath = getResources().getString(R.string.GoodExtendURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("goodId", params[0]));
			try {
				// On an exception json stays null, so the flag ends up empty and the
				// no-description toast appears.
				json = HttpUtils.postRequest(urlPath, data);
				tag = json;
			} catch (Exception e) {
				dialog.cancel();
			}
			//json为空时点击事件不空指针
			String flag = "";
			if (json != null) {
				map = new HashMap<String, Object>();
				// 解析json转化为map
				try {
					// A reply that is not a JSON object fails the cast and lands in the catch,
					// leaving map null; a reply of null also leaves map null, so the flag stays
					// empty.
					map = (Map) JSON.parse(json);
				} catch (Exception e) {
					map = null;
					dialog.cancel();
				}
				if (map != null) {
					flag = "upDateUI";
				}
				
			}
			// Returns upDateUI only when the reply parsed into a map; otherwise it returns an
			// empty string.
			return flag;
		}

		@Override
		protected void onPostExecute(String flag) {
			super.onPostExecute(flag);
			dialog.cancel();
			//加载基本信息
			titleText.setText(goodName);
			goodCode_tv.setText(goodCode);
			price_tv.setText(goodPrice);
			price1_tv.setText(goodPrice1);
			//为TextView添加删除线
			price1_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// 加载简介
			if (flag.equals("upDateUI")) {
				// This path wraps the intro in html and body tags, unlike the intro tab click,
				// which loads it as given.
				contnet_tv.loadDataWithBaseURL("", "<html><body>" + map.get("intro") + "</body></html>",
						"text/html", "utf-8", "about:blank");
			}if (flag.equals("")) {
				Toast.makeText(GoodExtandActivity.this, "暂无商品描述", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

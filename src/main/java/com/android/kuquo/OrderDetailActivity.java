/*
 * Shows one order in full. onCreate takes the order id from the launching intent and starts an
 * AsyncTask that posts it to the order detail URL. The JSON reply is parsed into a list of maps,
 * and only the first element is used: its "saleWareList" entry feeds the product list adapter, and
 * its other keys fill the order, receiver and price fields. The product ListView is then given a
 * fixed height equal to all its rows, so it shows in full. The list field is written by the
 * background task and read on the UI thread in onPostExecute and in the address click handler.
 */
package com.android.kuquo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @注释 订单详情
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener{
	TextView orderno_tv = null;
	TextView orderstate_tv = null;
	TextView my_level_text = null;
	TextView paymode_tv = null;
	TextView Freight_tv = null;
	TextView orderMoney_tv = null;
	TextView receiver_tv = null;
	TextView receiveaddress_tv = null;
	TextView receiveMobile_tv = null;
	TextView textPrice2 = null;//商品合计
	TextView textPrice3 = null;//优惠金额
	TextView textPrice4 = null;//配送费用
	TextView textPrice6 = null;//总金额
	ListView listdetail = null;
	/**
	 * Taken from the "id" intent extra and sent as the "id" request parameter.
	 */
	String id = null;//订单id
	
	/**
	 * Replaced by the parsed reply; its first map holds the order fields and its "saleWareList".
	 */
	List<Map<String,Object>> list = null;//订单详情列表
	
	CustomProgressDialog dialog = null;
	
	DataAdapter dataAdapter;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail_activity);
		findViewById();
		
		list = new ArrayList<Map<String,Object>>();		
		//获得传递过来的值
		Intent intent = getIntent();
		// The launching intent must carry extras with an "id" string, as MyOrderActivity puts
		// there.
		id = intent.getExtras().getString("id");
		
		//加载订单详情
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(id);
	}

	

	/***************************************************
	 * 类描述：订单商品列表适配器
	 */
	private class DataAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		List<Map<String,Object>> goodList;
		Context context;
		LayoutInflater inflater;
		DisplayImageOptions options;
		
		public DataAdapter(Context context,List<Map<String,Object>> goodList) {
			this.goodList = goodList;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A stub image is shown while loading, with separate placeholders for an empty URI and
			// a failed load, and images are cached both in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.logoblack1)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true).build();

		}

		@Override
		public int getCount() {
			return goodList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the row's map; getView reads goodList directly
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are inflated once and cached in the tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.produlistitem_orderconfirm, null, false);
				viewHolder.imgProduIcon = (ImageView) convertView.findViewById(R.id.imgProduIcon);
				viewHolder.produName_tv = (TextView) convertView.findViewById(R.id.produName_tv);
				viewHolder.produPrice_tv = (TextView) convertView.findViewById(R.id.produPrice_tv);
				viewHolder.count_tv = (TextView) convertView.findViewById(R.id.count_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the name is guarded: if "name" is missing, a toast appears and a recycled row
			// keeps its earlier text.
			try {
				viewHolder.produName_tv.setText(goodList.get(position).get("name").toString());
			} catch (Exception e) {
				Toast.makeText(context, "出错了 = =", Toast.LENGTH_SHORT).show();
			}
			
			viewHolder.produPrice_tv.setText(goodList.get(position).get("price").toString());
			viewHolder.count_tv.setText(goodList.get(position).get("number").toString());
			// Loads the "pic" URL into the row icon asynchronously with the options built in the
			// constructor.
			imageLoader.displayImage(goodList.get(position).get("pic").toString(),viewHolder.imgProduIcon,options);
			return convertView;
		}
	}
	/**
	 * Holds the four views of one product row so that getView can reuse them.
	 */
	public class ViewHolder {
		ImageView imgProduIcon;
		TextView produName_tv,produPrice_tv,count_tv;
	}
	
	/**
	 * 控件初始化
	 */
	private void findViewById() {
		orderno_tv = (TextView) findViewById(R.id.orderno_tv);//订单号
		orderstate_tv = (TextView) findViewById(R.id.orderstate_tv);//订单状态
		my_level_text = (TextView) findViewById(R.id.my_level_text);//配送方式
		paymode_tv = (TextView) findViewById(R.id.paymode_tv);//支付方式
		Freight_tv = (TextView) findViewById(R.id.Freight_tv);//运费
		orderMoney_tv = (TextView) findViewById(R.id.orderMoney_tv);//订单消费
		receiver_tv = (TextView) findViewById(R.id.receiver_tv);//收货人
		receiveaddress_tv = (TextView) findViewById(R.id.receiveaddress_tv);//收货地址
		receiveMobile_tv = (TextView) findViewById(R.id.receiveMobile_tv);//收货人电话
		
		textPrice2 = (TextView) findViewById(R.id.textPrice2);//商品合计
		textPrice3 = (TextView) findViewById(R.id.textPrice3);//优惠金额
		textPrice4 = (TextView) findViewById(R.id.textPrice4);//配送费用
		textPrice6 = (TextView) findViewById(R.id.textPrice6);//总金额
		listdetail = (ListView) findViewById(R.id.listdetail);
		
		Button back = (Button) findViewById(R.id.about_backhome);
		back.setOnClickListener(this);
	}
	
	//根据所有子项重新计算ListView的高度
	public void setListViewHeight(ListView listView) {    
        // 获取ListView对应的Adapter    
        ListAdapter listAdapter = listView.getAdapter();    
        // Without an adapter there are no rows to measure, so the height is left as it is.
        if (listAdapter == null) {    
            return;    
        }    
  
        int totalHeight = 0;    
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目    
            // Each row is built fresh and measured with spec 0, which is MeasureSpec.UNSPECIFIED,
            // so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);    
            listItem.measure(0, 0); // 计算子项View 的宽高    
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
        }    
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();    
        // Row heights plus the dividers between them: three rows of 120px with a 2px divider give
        // 360 + 2 * 2 = 364.
        params.height = totalHeight    
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
        // listView.getDividerHeight()获取子项间分隔符占用的高度    
        // params.height最后得到整个ListView完整显示需要的高度    
        listView.setLayoutParams(params);    
    }  
	
	/**
	 * 异步获取数据 
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(OrderDetailActivity.this,"",2);
			dialog.show();//开始旋转
		}

		protected String doInBackground(String... params) {
			//得到http数据
			String json = null;		
			String urlPath =	getResources().getString(R.string.OrderDetailURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			data.add(new BasicNameValuePair("id", params[0]));
			try {
				json = HttpUtils.postRequest(urlPath,data);
			} catch (Exception e) {
				dialog.cancel();//停止旋转
				// doInBackground runs off the main thread, so the toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(OrderDetailActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
					}
				});
			}
			String flag="";
			if (json != null) {					
				try {	
					// An array reply becomes a list of maps; a reply that is not an array fails
					// the cast and lands in the catch below.
					list = (List<Map<String, Object>>)JSON.parse(json);
					Log.i("json", list.toString());
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(OrderDetailActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
						}
					});
					dialog.cancel();//停止旋转
				}
				// The flag is set only when at least one order map was parsed.
				if (list != null && list.size() > 0) {
					flag = "upDateUI"; //更新mainview模块				
					Log.e("kuquo", "list-->"+list );
				}
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(String flag) {
			super.onPostExecute(flag);
			dialog.cancel();
			if (flag.equals("upDateUI")) {
				Log.e("kuquo", "saleWare-->"+list.get(0).get("saleWareList"));
				// The first order's "saleWareList" is expected to be a list of product maps
				// carrying name, price, number and pic.
				dataAdapter = new DataAdapter(OrderDetailActivity.this,(List<Map<String, Object>>) list.get(0).get("saleWareList"));
				listdetail.setAdapter(dataAdapter);
				// Runs after setAdapter because setListViewHeight returns early when the list has
				// no adapter.
				setListViewHeight(listdetail);//解决scrollView嵌套listview的问题
				//填值
				orderno_tv.setText(list.get(0).get("code").toString());//订单号
				// A state of "0" shows unreviewed and "1" shows reviewed; any other value leaves
				// the label's layout text unchanged.
				if(list.get(0).get("state").toString().equals(0+"")){//订单状态
					orderstate_tv.setText("未审核");
				}
				if(list.get(0).get("state").toString().equals(1+"")){
					orderstate_tv.setText("已审核");
				}
				my_level_text.setText(list.get(0).get("deliveryName").toString());//配送方式
				paymode_tv.setText(list.get(0).get("paymentName").toString());//支付方式
				Freight_tv.setText(list.get(0).get("deliveryCost").toString());//运费
				orderMoney_tv.setText(list.get(0).get("orderMoney").toString());//订单消费
				
				receiver_tv.setText(list.get(0).get("linkman").toString());//收货人
				receiveaddress_tv.setText(list.get(0).get("address").toString());//收货地址
				// Tapping the address opens a dialog with the full address text.
				receiveaddress_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Dialog dialog=new AlertDialog.Builder(OrderDetailActivity.this)
						.setMessage(list.get(0).get("address").toString())
						.create();
				dialog.show();					
					}
				});
				receiveMobile_tv.setText(list.get(0).get("mobile").toString());//收货人电话				
				
				//商品合计
				String money=""+list.get(0).get("goodMoney");
				// Rounds goodMoney half up to one decimal: 12.35 gives 1235 + 5 = 1240, and
				// integer division by 10 gives 124, shown as 12.4.
				int m=(int)(Double.parseDouble(money)*100+5.0)/10;
				textPrice2.setText(m/10.0+"");
				
				//优惠金额
				textPrice3.setText(list.get(0).get("priceDiscount").toString());//优惠金额
				//配送费用
				textPrice4.setText(list.get(0).get("deliveryCost").toString());//配送费用
				//总金额		
				double   b   =   ((Number) list.get(0).get("orderMoney")).doubleValue();		
				double   a   =   ((Number) list.get(0).get("priceDiscount")).doubleValue();
				textPrice6.setText( String.valueOf((b-a)));
			}
			// The same message covers a failed request, a failed parse and an empty reply.
			if (flag.equals("")) {
				Toast.makeText(OrderDetailActivity.this, "订单列表加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_backhome:
			this.finish();
			break;
		default:
			break;
		}
		
	}
}

/*
 * Shows the comments for one product and lets a logged-in user add a rated comment. onCreate takes
 * the product and shop ids from the intent and starts LoadDataAsyn. LoadDataAsyn posts the product
 * id, parses the reply into the shared list of maps, and installs a fresh Adapter with a scroll
 * listener. The input box, rating bar and submit button live in a header view above the list. A
 * successful submit through AddCommentToGood reloads the list by calling initCommentData again.
 * The adapter shows ten rows at first and reveals up to ten more each time the list is scrolled to
 * the bottom.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.WareComment;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品评论界面
 */
public class WareCommentActivity extends Activity implements View.OnClickListener
{

	ListView wareListView = null;
	Button ware_back = null;
	Button addComment = null;
	LinearLayout commentLayout = null;
	EditText commentEditText = null;
	Button commitCommentBtn = null;
	RatingBar comment_ratingbar = null;
	String LoginUserName = ""; 	//放登录用户名
	Adapter adapter =  null;
	String goodId = null;
	CustomProgressDialog dialog = null;
	List<Map<String,Object>> list = null;
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_warecomment_activity); 
		
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//读入SharedPreferences
		
		findViewById();
		list = new ArrayList<Map<String,Object>>();
		Intent intent = this.getIntent(); 
		if(intent.getExtras() != null)
		{
			// The product id is read under the key "gooId" as written. Without extras, goodId
			// stays null and shopid keeps its empty default.
			goodId = intent.getStringExtra("gooId");
			shopid = intent.getStringExtra("shopid");
		}
		initCommentData();
	}	
	
	/**
	 * 初始化评论数据
	 */
	private void initCommentData() {

		LoadDataAsyn asyn = new LoadDataAsyn();
		asyn.execute(goodId);
	}

	/**
	 * 绑定控件
	 */
	 private void findViewById()
	 {
		wareListView = (ListView)findViewById(R.id.wareListView);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is attached below, before LoadDataAsyn sets any adapter, which older ListView
		// versions require.
		LinearLayout headView = (LinearLayout) inflater.inflate(
				R.layout.item_comment, null);
		ware_back = (Button)findViewById(R.id.warecomment_backhome);
		commentEditText = (EditText) headView.findViewById(R.id.commentEditText);
		commitCommentBtn = (Button) headView.findViewById(R.id.commitCommentBtn);
		comment_ratingbar = (RatingBar)headView.findViewById(R.id.comment_ratingbar);
		
		ware_back.setOnClickListener(this);
		//提交评论按钮
		commitCommentBtn.setOnClickListener(new View.OnClickListener() 
		{
					
			@Override
			public void onClick(View v)  
			{
						
				// Login state 0 opens the login screen and 1 submits the comment; any other state
				// does nothing.
				if(Constance.user.getLoginstate() == 0)
				{
					Intent intentCustomerReview = new Intent(WareCommentActivity.this,LoginActivity.class);
					startActivity(intentCustomerReview);
					
				
				}else if(Constance.user.getLoginstate() == 1){
							
					LoginUserName = Constance.user.getCode();
					
					AddCommentToGood(goodId,commentEditText.getText().toString().trim());	//商品评论
					commentEditText.setText("");
				}
			}
		});
				
		comment_ratingbar.setOnRatingBarChangeListener(new CommentRatingListtener());
		
		wareListView.addHeaderView(headView);
	}
	
	private void setOnScrollListener(ListView wareListView) {
		wareListView.setOnScrollListener(new AbsListView.OnScrollListener() {				
			@Override
			public void onScrollStateChanged(AbsListView s, int count) {
				// 当不滚动时
				if (count == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (s.getLastVisiblePosition() == s.getCount()-1) {
						// Example with 25 comments: count 10 leaves 15 hidden, which is more than
						// 10, so count becomes 20. The next bottom scroll leaves 5 hidden, so
						// count becomes 25. getCount includes the header row, so getCount()-1 is
						// the last row.
						int sizeNum = list.size() - adapter.count;
						if(sizeNum > 10)
						{
							adapter.count +=10;
						}else{
							adapter.count = list.size();
						}
						// 通知listView数据更新了
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.warecomment_backhome:
			finish();  //销毁当前activity，返回原来的activity
			break;
		default:
			break;
		}

	}
	/*
	 * 添加商品评论方法
	 * */
	int commentRating = 0;
	String shopid = "";
	private void AddCommentToGood(String goodId,final String content)
	{
		// The caller trims the text, so whitespace-only input counts as empty here.
		if(content.isEmpty() || content.equals(""))
		{
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_LONG).show();
		}else{	
			
			WareComment wareCommnt = new WareComment();
			wareCommnt.setWareId(goodId);
			wareCommnt.setCommentType("1");
			wareCommnt.setContent(content);
			// The comment id is filled with the product id as well, and the author comes from
			// LoginUserName set just before this call.
			wareCommnt.setCommentId(goodId);
			wareCommnt.setLevel(commentRating);
			wareCommnt.setShopId(shopid);
			wareCommnt.setCreatorName(LoginUserName);
			Date date = new Date();
			wareCommnt.setCreateTime(date);
			// createTime is sent as text in the pattern shown, not as a timestamp.
			String json = JSON.toJSONStringWithDateFormat(wareCommnt, "yyyy-MM-dd HH:mm:ss");
			AsyncTask<String,String,String> asynTask = new AsyncTask<String,String,String>(){

				@Override
				protected String doInBackground(String... params) {
					String res = "";
					String urlPath = getResources().getString(R.string.AddGoodCommentURL);
					try {
						res = HttpUtils.postRequest(urlPath, params[0]);
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareCommentActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
							}
						});
					}
					// A null reply is turned into "", and an exception also leaves "", so
					// onPostExecute can call equals safely.
					if(res != null)
					{
						Log.i("liu", "result==="+res);
					}else{
						res = "";
					}
					
					return res;
				}
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new CustomProgressDialog(WareCommentActivity.this, "添加中...", 1);
					dialog.show();
				}
				@Override
				protected void onPostExecute(String result) 
				{
					super.onPostExecute(result);
					dialog.cancel();
					// Only "true" reloads the list; any other reply just closes the dialog with no
					// message.
					if(result.equals("true"))
					{
						Toast.makeText(WareCommentActivity.this, "评论添加成功", Toast.LENGTH_SHORT).show();
						//初始化评论
						initCommentData();
					}
				}
			};
			asynTask.execute(json);
		}
}
	
	private class LoadDataAsyn extends AsyncTask<String,String,String>
	{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(WareCommentActivity.this, "加载中...", 1);
			dialog.show();
		}


		@Override
		protected String doInBackground(String... params) {
			String json = null;
			String urnPath = getResources().getString(R.string.WareCommentURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			
			// The product id is sent as the form field "goodId" rather than as a JSON body.
			data.add(new BasicNameValuePair("goodId", params[0]));
			
			try {
				json = HttpUtils.postRequest(urnPath, data);
				Log.i("liu", "json==============="+json);
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareCommentActivity.this, "加载评论出错", Toast.LENGTH_SHORT).show();
					}
				});
				dialog.cancel();
			}
			String flag = "";
			if(json != null)
			{
				try {
					 // The reply is expected to be a JSON array of objects, which replaces the
					 // activity's list. A non-null list yields "upDateUI"; otherwise the flag
					 // stays "".
					 list = (List<Map<String,Object>>)JSON.parse(json);
				} catch (Exception e) {
					dialog.cancel();
				}
				//更新UI
				if( list != null){flag = "upDateUI";}

			}
			return flag;
		}

		@Override
		protected void onPostExecute(String flag) 
		{
			super.onPostExecute(flag);
			dialog.cancel();
			// Both branches install a new adapter. On "" the list keeps what it held before, which
			// is the empty list from onCreate on the first load.
			if(flag.equals("upDateUI"))
			{
				adapter = new Adapter(WareCommentActivity.this,list);
				wareListView.setAdapter(adapter);
				setOnScrollListener(wareListView);
			}
			if(flag.equals(""))
			{ 
				Toast.makeText(WareCommentActivity.this, "暂无用户评论", Toast.LENGTH_SHORT).show();
				adapter = new Adapter(WareCommentActivity.this,list);
				wareListView.setAdapter(adapter);
				setOnScrollListener(wareListView);
			}
		}
		
	}
	/**
	 * 评论分数监听
	 */
	private class CommentRatingListtener implements RatingBar.OnRatingBarChangeListener
	{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The cast drops the fraction, so a rating of 3.5 is stored as 3.
			commentRating = (int)rating;
		}
		
	}
	
	/**
	 * Caches one row's four views through setTag so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		TextView time_tv;
		TextView name_tv;
		TextView content_tv;
		RatingBar score_ratingbar;
				
	}
	/**
	 * 评论列表
	 */
	private class Adapter extends BaseAdapter
	{
		Context context = null;
		LayoutInflater inflater = null;
		List<Map<String,Object>> list = null;
		/**
		 * Number of rows currently revealed; the scroll listener raises it in steps of 10, up to
		 * the list size.
		 */
		public int count = 10;
		public Adapter(Context context,List<Map<String,Object>> list)
		{		
			this.context = context;
			this.list = list;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		}

		@Override
		public int getCount() {
			// Example: a null list gives 0 and 7 comments give 7. With 25 comments the result is
			// count, which starts at 10.
			return list == null ? 0 : list.size() > 10 ? count : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.product_warecomment_list_item, null, false);
				viewHolder.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
				viewHolder.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
				viewHolder.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
				viewHolder.score_ratingbar = (RatingBar)convertView.findViewById(R.id.score_ratingbar);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Each map must hold "time", "content" and "level"; only "name" may be missing, in
			// which case "niming" is shown. The level is parsed from its text form into the rating
			// bar.
			viewHolder.time_tv.setText(list.get(position).get("time").toString());
			if(list.get(position).get("name") != null)
			{
				viewHolder.name_tv.setText(list.get(position).get("name").toString());
			}else{
				viewHolder.name_tv.setText("niming");
			}
			
			viewHolder.content_tv.setText(list.get(position).get("content").toString());
			viewHolder.score_ratingbar.setRating( Float.parseFloat(list.get(position).get("level").toString()));
			
			return convertView;
		}
		
	}
}

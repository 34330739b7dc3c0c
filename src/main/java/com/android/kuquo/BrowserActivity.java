/*
 * Shows the signed-in user's browsing history. onCreate posts the user's code to the browse URL
 * through LoadDataAsyn, which parses the reply into a list of maps off the UI thread.
 * onPostExecute then hands that list to Adapter and attaches the scroll listener. Adapter shows
 * ten rows at first, and the scroll listener raises that number by up to ten each time the list
 * comes to rest on its last row.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.common.Constance;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BrowserActivity extends Activity implements View.OnClickListener {
	ListView browseListView = null;
	Button browser_back = null;
	Adapter adapter = null;
	String code = null;
	CustomProgressDialog dialog = null;
	/**
	 * Rows from the server, one map per record, holding the createTime, goodName, goodPrice and
	 * goodPic keys that Adapter reads; doInBackground replaces the whole list with the parsed
	 * reply.
	 */
	List<Map<String, Object>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_activity);
		findViewById();
		list = new ArrayList<Map<String, Object>>();
		// The user's code is the only request parameter, and it is read once here, when the screen
		// is created.
		code = Constance.user.getCode();
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(new String[] { code });
	}

	private void findViewById() {
		browseListView = (ListView) findViewById(R.id.browseListView);
		browser_back = (Button) findViewById(R.id.browse_backhome);
		browser_back.setOnClickListener(this);
	}

	// 滑动监听器
	private void setOnScrollListener(ListView listView) {
		// Attached only after the adapter exists, because the callback reads and raises
		// adapter.count.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滑动状态改变时调用
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 如果要加载的-已经显示的>10
						if ((list.size() - adapter.count) > 10) {
							adapter.count += 10;
						} else {// 如果要加载的-已经显示的<10
							adapter.count = list.size();
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.browse_backhome:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 异步加载器
	 *
	 */
	private class LoadDataAsyn extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(BrowserActivity.this, "加载中...",
					1);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			String urlPath = getResources().getString(R.string.BrowseURL);
			List<NameValuePair> data = new ArrayList<NameValuePair>();
			// The request body is a single form pair named code.
			data.add(new BasicNameValuePair("code", params[0]));
			// 获取数据开始
			try {
				json = HttpUtils.postRequest(urlPath, data);
			} catch (Exception e) {
				dialog.cancel();
			}
			// flag is the only result passed to the UI thread: "upDateUI" when a list was parsed,
			// and empty otherwise, which onPostExecute turns into the failure toast.
			String flag = "";
			// 获取数据结束，进行解析
			if (json != null) {
				try {
					// The response must be a JSON array of objects; text that is no JSON, or a
					// JSON value that is no array, ends with no list and the failure toast.
					list = (List<Map<String, Object>>) JSON.parse(json);
				} catch (RuntimeException e) {
					list = null;
					dialog.cancel();
				}

				if (list != null) {
					flag = "upDateUI";
				} else {
					flag = "";
				}
			} else {
				flag = "";
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String flag) {
			super.onPostExecute(flag);
			dialog.cancel();
			if (flag.equals("upDateUI")) {
				// Runs on the UI thread, so the list is bound to the view only after the
				// background work has finished.
				adapter = new Adapter(BrowserActivity.this, list);
				browseListView.setAdapter(adapter);
				setOnScrollListener(browseListView);
			}
			if (flag.equals("")) {
				Toast.makeText(BrowserActivity.this, "浏览记录加载失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Keeps its own reference to the list given at construction, and rows are drawn from that
	 * reference.
	 */
	private class Adapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options = null;
		List<Map<String, Object>> list = null;
		LayoutInflater inflater = null;
		/**
		 * Number of rows currently exposed; it starts at 10 and is raised by the activity's scroll
		 * listener.
		 */
		public int count = 10;
		Context context;

		public Adapter(Context context, List<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Built once per adapter: stub, empty-URI and failure drawables, memory and disk
			// caching, and corners rounded by 5 pixels.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.logoblack1) // 配置正在加载图片
					.showImageForEmptyUri(R.drawable.ic_empty) // 配置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.del_btn) // 配置图片加载失败时显示图片
					.cacheInMemory(true) // 开启内存缓存
					.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5))
					.build();
		}

		@Override
		public int getCount() {
			// With ten rows or fewer, every row shows; above ten, count decides, so a list of 8
			// shows 8 while a list of 30 shows 10 until the user scrolls.
			return list.size() > 10 ? this.count : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a new row is inflated and has its four views looked up; a recycled row reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.browselist_item, null,
						false);
				viewHolder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				viewHolder.name_tv = (TextView) convertView
						.findViewById(R.id.name_tv);
				viewHolder.price_tv = (TextView) convertView
						.findViewById(R.id.price_tv);
				viewHolder.pic_img = (ImageView) convertView
						.findViewById(R.id.pic_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each of the four keys needs a non-null value in the row map, because toString is
			// called on it directly.
			viewHolder.time_tv.setText(list.get(position).get("createTime")
					.toString());
			viewHolder.name_tv.setText(list.get(position).get("goodName")
					.toString());
			viewHolder.price_tv.setText(list.get(position).get("goodPrice")
					.toString());
			imageLoader.displayImage(list.get(position).get("goodPic")
					.toString(), viewHolder.pic_img, options);
			return convertView;
		}
	}

	/**
	 * Caches one row's views so that getView skips the lookups on recycled rows.
	 */
	class ViewHolder {
		TextView name_tv;
		ImageView pic_img;
		TextView price_tv;
		TextView time_tv;
	}

}

/*
 * Shows the signed-in customer's saved goods and lets them open or remove one. onCreate posts the
 * customer id to the favorites address, and the shared requestListener tells replies apart by
 * action id. For action 0 it parses the favoriteList field into list and only then builds the
 * ListView; action 1 handles a removal. A long press asks for confirmation, posts a removal for
 * that good and records the row in index, so that a reply of true1 drops that row from list before
 * the adapter refreshes. Each request replaces mLoadControler, so onDestroy cancels only the
 * latest one.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.android.http.LoadControler;
import com.android.http.RequestManager;
import com.android.kuquo.adapter.FavoriteAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.Favorite;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏类
 */
public class FavoriteActivity extends Activity implements View.OnClickListener {
	
	private ListView mListView;
	private FavoriteAdapter favoriteAdapter;
	/**
	 * Filled only by the action 0 reply; the click handlers read it by row position, so its order
	 * must match the rows shown.
	 */
	private List<Favorite> list;
	private	LoadControler mLoadControler=null;
	/**
	 * Created anew in each onRequest and cancelled in onSuccess or onError, so it refers to the
	 * progress dialog of the latest request.
	 */
	CustomProgressDialog dialog = null;
	private int index;//用于标记要移除的数据的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfavorite_activity);
		ExitManager.getInstance().addActivity(this);
		// initData only starts the load; the list view is built later from the reply, not here.
		this.initData();
		this.initView();
	}

	private void initView() {
		Button back = (Button) findViewById(R.id.account_backhome);
		back.setOnClickListener(this);
	}
	/**
	 * 加载收藏商品的listview
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.my_favoriteListView);
		// list is passed to the adapter here; after a removal, onSuccess calls
		// notifyDataSetChanged on this adapter.
		favoriteAdapter = new FavoriteAdapter(this, list);
		mListView.setAdapter(favoriteAdapter);
		favoriteAdapter.notifyDataSetChanged();
		/**
		 * 添加商品点击事件监听器
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes list directly, e.g. tapping the third row opens the good at
				// list.get(2).
				String goodId = list.get(position).getGoodId();
				Intent intent = new Intent(FavoriteActivity.this,ProductDetailActivity.class);
				intent.putExtra("goodId", goodId);
				startActivity(intent);
			}
		});
		//删除收藏记录
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true at the end consumes the long press, so the item click does not
				// also open the good.
				SweetAlertDialog pDialog = new SweetAlertDialog(FavoriteActivity.this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定删除该收藏商品?")
				.setContentText("删除后就没有该商品收藏记录了！")
				.setCancelText("手下留请")
				.setConfirmText("去意已决")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// Cancel only turns the same dialog into an error-style notice; no request
						// is sent.
						sDialog.setTitleText("手下留请")
						.setContentText("保留该收藏商品!")
						.setConfirmText("好的")
						.showCancelButton(false)
						.setCancelClickListener(null)
						.setConfirmClickListener( null)
						.changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						 sDialog.setTitleText("已经删除!")
		                .setContentText("该宝贝在离你远去!")
		                .setConfirmText("好的")
		                .showCancelButton(false)
		                .setCancelClickListener(null)
		                .setConfirmClickListener(null)
		                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
						// The dialog already reads as deleted before the server answers; a failure
						// is reported only by the toast in onSuccess.
						delect(list.get(position).getGoodId());
						index = position;
					}
				});
				pDialog.show();
				return true;
			}
		});
	}
	/**
	 * 收藏商品移除
	 * @param goodId
	 */
	private void delect(String goodId) {
		Map<String,Object> params = new HashMap<String,Object>();
		// Constance.user must be set before this screen opens, or getId throws before any request
		// goes out.
		params.put("customerId",Constance.user.getId());
		params.put("goodId", goodId);
		// Posts to the same address used for adding, with type 1, and under action id 1 so the
		// reply reaches the removal branch.
		params.put("type", "1");
		mLoadControler = RequestManager.getInstance().post(getResources().getString(R.string.addFavorite_url), params, requestListener, 1);
	}

	private void initData() {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("customerId",Constance.user.getId());
		// Action id 0 routes the reply to the list-building branch of onSuccess.
		mLoadControler = RequestManager.getInstance().post(getResources().getString(R.string.favorite_url), params, requestListener, 0);
	}
	
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onRequest() {
			/**
			 * 正在加载对话框显示
			 */
			dialog = new CustomProgressDialog(FavoriteActivity.this, "",
					2);
			dialog.show();
		}

		@Override
		public void onSuccess(String data, String url, int actionId) {
			/**
			 * 消除加载对话框
			 */
			dialog.cancel();
			switch (actionId) {
			case 0:
				// If parsing fails, list keeps its earlier value, which is null on the first load,
				// and initListView still runs with it.
				if (data != null) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(data);
						String  favorites = jsonObj.getString("favoriteList");
						list = FastJsonTools.parseFavorites(favorites);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initListView();
				}
				break;
			case 1:
				try {
					JSONObject jsonObj = new JSONObject(data);
					String result = jsonObj.getString("result");
					// Only the text true1 counts as a successful removal; any other result shows
					// the failure toast and keeps the row.
					if(result=="true1"||result.equals("true1")){
						Toast.makeText(FavoriteActivity.this, "取消成功！", Toast.LENGTH_SHORT).show();
						list.remove(index);
					}else{
						Toast.makeText(FavoriteActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on every removal reply, including failed results and parse errors.
				favoriteAdapter.notifyDataSetChanged();
				break;
			}
		}

		// Errors only close the dialog; list and the rows shown stay as they were.
		@Override
		public void onError(String msg, String url, int actionId) {
			/**
			 * 消除加载对话框
			 */
			dialog.cancel();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadControler != null) {
			mLoadControler.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_backhome:
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Screen that lists the logged-in user's receiving addresses, lets a long press delete one, and
 * opens AddressActivity to add a new one. Every onResume reloads the list from the server using
 * the current user code, so returning from the add or edit screen refreshes the list. The list
 * field is shared between the load task, the adapter built from it and the delete task, which
 * removes entries by position.
 */
package com.android.kuquo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.kuquo.adapter.AddressManageAdapter;
import com.android.kuquo.adapter.OrderAdressListAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 地址管理页
 */
public class AddressManagerActivity extends Activity implements View.OnClickListener {
	// 收货地址列表布局
	ListView listView = null;
	// 进度条
	CustomProgressDialog dialog = null;
	// 适配器　
	private OrderAdressListAdapter adressAdapter = null;
	/**
	 * Refreshed from Constance.user on each onResume before it is posted to the server.
	 */
	String code = null;
	/**
	 * Parsed server reply, one map per address. The delete handler reads each entry's "id" and
	 * removes entries from it.
	 */
	List<Map<String,Object>> list;
	//地址管理Adapter
	private AddressManageAdapter addressManageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressmanager_activity);

		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 可能修改过收货地址页面信息,刷新一下适配器数据并重新获取code值
		code = Constance.user.getCode();
		// Runs on first start and after every return from another screen, so each return triggers
		// a new request and progress dialog.
		loadData(code);
	}

	private void loadData(String code) {
		LoadDataAsyn loadDataAsyn = new LoadDataAsyn();
		loadDataAsyn.execute(code);
	}

	Button addressmaneger_backhome;

	private void findViewById() {

		listView = (ListView) findViewById(R.id.address_manage_list);
		addressmaneger_backhome = (Button) findViewById(R.id.addressmaneger_backhome);
		addressmaneger_backhome.setOnClickListener(this);
		Button btn_newAdr = (Button) findViewById(R.id.btn_new_address);
		btn_newAdr.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 新增收货地址
		switch (v.getId()) {
		case R.id.btn_new_address:
			Intent intent = new Intent(AddressManagerActivity.this,
					AddressActivity.class);
			// Request code 2 matches the result code AddressActivity sets after adding an address.
			startActivityForResult(intent, 2);
			break;
		case R.id.addressmaneger_backhome://返回
			this.finish();
			break;
		}
	}

	// 加载收货地址
	private class LoadDataAsyn extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new CustomProgressDialog(AddressManagerActivity.this, "",
					2);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// result stays null when the post throws; the flag then stays "" and onPostExecute
			// shows the no-address toast after the busy toast.
			String result = null;
			String urlPath = getResources().getString(
					R.string.AddressManageURL);
			List<NameValuePair> user_info = new ArrayList<NameValuePair>();
			user_info.add(new BasicNameValuePair("code", params[0]));
			try {
				// Sends the user code as a form field named "code" to the address-list URL.
				result = HttpUtils.postRequest(urlPath, user_info);

			} catch (Exception e) {
				dialog.cancel();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(AddressManagerActivity.this, "服务器繁忙", Toast.LENGTH_SHORT).show();
					}
				});
			}

			String flag = "";
			if (result != null) {
				try {
					// 返回的json格式
					list = (List<Map<String, Object>>) JSON.parse(result);

					Log.i("json", list.toString());
				} catch (NullPointerException e) {
					Toast.makeText(AddressManagerActivity.this, "解析失败", Toast.LENGTH_SHORT)
							.show();
					dialog.cancel();
				}

				// "upDateUI" is returned only for a non-empty list; an empty array or a null parse
				// both give "".
				if (list != null && list.size() > 0) {
					flag = "upDateUI";
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.cancel();
			if (result.equals("upDateUI")) {

				// A new adapter is built on every successful load, and the long-press listener is
				// attached again for it.
				addressManageAdapter = new AddressManageAdapter(
						AddressManagerActivity.this, list);

				listView.setAdapter(addressManageAdapter);
				addressManageAdapter.notifyDataSetChanged();

				// 实现长按地址删除该条目
				initOnItemListener();
			}
			if (result.equals("")) {
				Toast.makeText(AddressManagerActivity.this, "没有地址信息，请添加。",
						Toast.LENGTH_SHORT).show();
			}
		}

		// 条目事件实现
		private void initOnItemListener() {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					// The dialog's "确定" button starts the delete request; "取消" only dismisses it.
					new AlertDialog.Builder(AddressManagerActivity.this)
							.setTitle("确认")
							.setMessage("是否要删除此地址？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											new AsyncTask<String, String, String>() {

												@Override
												protected String doInBackground(
														String... params) {
													// result stays "" if the post throws, and parsing ""
													// then throws JSONException in onPostExecute, so no
													// toast is shown.
													String result = "";
													String urlPath = getResources()
															.getString(
																	R.string.DeleteAddressURL);
													List<NameValuePair> user_info = new ArrayList<NameValuePair>();
													user_info
															.add(new BasicNameValuePair(
																	"id",
																	params[0]));
													try {
														result = HttpUtils
                                                                .postRequest(
                                                                                urlPath,
                                                                                user_info);
                                                    } catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}
													return result;
												}

												@Override
												protected void onPostExecute(
														String result) {
													super.onPostExecute(result);
													String res;
													try {
														// The reply is expected as an object whose "result"
														// field is "true" or "false"; any other value shows
														// nothing.
														res = new JSONObject(
																result)
																.optString("result");
														if (res.equals("true")) {
                                                            Toast.makeText(
                                                                            AddressManagerActivity.this,
                                                                            "删除成功",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                            // Removes the entry at the long-pressed position and
                                                            // tells the adapter, so the row disappears without
                                                            // reloading.
                                                            list.remove(position);
                                                            addressManageAdapter.notifyDataSetChanged();
                                                        }
														if (res.equals("false")) {
                                                            Toast.makeText(
                                                                            AddressManagerActivity.this,
                                                                            "删除失败",
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                        }
													} catch (JSONException e) {
														e.printStackTrace();
													}

												}

											}.execute(list.get(position).get("id").toString());
										}
									}).create().show();

					// Returning true consumes the long press so it is not also treated as a normal
					// click.
					return true;
				}
			});
		}
	}
}

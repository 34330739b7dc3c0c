/*
 * Shows the shopping cart held in Constance.user. onResume switches between the filled and empty
 * layouts, builds or refreshes CarListviewAdapter, and totals the count and price of the chosen
 * items. A long press asks for confirmation, removes the item from the user's cart and sends the
 * carListChange broadcast. Receiver, registered in onCreate and unregistered in onDestroy, answers
 * that broadcast by calling refresh to recompute the totals. The checkout button sends a logged-in
 * user with chosen items to OrderConfirmationActivity with type 2, and otherwise opens
 * LoginActivity, whose result code 1 leads to the same order screen.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.widget.SweetAlertDialog;

import com.android.kuquo.adapter.CarListviewAdapter;
import com.android.kuquo.common.Constance;
import com.android.kuquo.entity.GoodsInCar;
import com.android.kuquo.util.ExitManager;

import java.util.List;

public class CarActivity extends Activity implements View.OnClickListener {
	ListView listView1;
	/**
	 * Layout shown while the cart has items; relative, below, is shown when the cart is empty.
	 */
	RelativeLayout linear1 = null;
	RelativeLayout relative = null;
	List<GoodsInCar> carList = null;
	TextView car_count = null;
	TextView car_totalMoney = null;
	// 结算按钮
	Button settle_accounts;
	Button sumto_btn;
	private CarListviewAdapter adapter1;

	// 广播接收器
	Receiver receiver = null;
	/**
	 * Shared instance handed to the cart adapter.
	 */
	Constance constance = Constance.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("onCreate", "onCreate");
		setContentView(R.layout.car_activity);
		ExitManager.getInstance().addActivity(CarActivity.this);
		findViewById();
		setOnClickListener();
		receiver = new Receiver();
		// Listens for carListChange, which this screen itself sends after a delete; it is paired
		// with unregisterReceiver in onDestroy.
		registerReceiver(receiver, new IntentFilter("carListChange"));

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume", "onResume");
		// The cart is read again on every resume, so changes made on other screens appear here.
		carList = Constance.user.getGoodsInCar();
		// A null cart leaves both layouts as they are.
		if (carList != null) {
			if (carList.size() != 0) {
				linear1.setVisibility(View.VISIBLE);
				relative.setVisibility(View.GONE);
				// The adapter and footer are created once; later resumes only notify, so the
				// footer is never added twice. The footer is only a hint, not a line to delete.
				if (adapter1 == null) {
					adapter1 = new CarListviewAdapter(CarActivity.this, carList,
							constance);
					listView1.setAdapter(adapter1);
					View footerView = getLayoutInflater().inflate(
							R.layout.footerview_listview, null);
					listView1.addFooterView(footerView, null, false);
				} else {
					// 更新界面
					adapter1.notifyDataSetChanged();
				}
				// Only items with isChoice set count toward the quantity and the price.
				int count = 0;
				Double totalMoney = 0.0;
				for (int i = 0; i < carList.size(); i++) {
					if (carList.get(i).getIsChoice()) {
						count += carList.get(i).getCount();
						totalMoney += carList.get(i).getTotalMoney();
					}
				}
				// 更新界面上的内容
				car_count.setText(String.valueOf(count));
				// Rounds the price to one decimal place: 12.25 gives (int)(1225 + 5) = 1230,
				// integer division by 10 gives 123, and 123 / 10.0 shows 12.3.
				int money = (int) (totalMoney * 100 + 5) / 10;
				car_totalMoney.setText(String.valueOf(money / 10.0));
			} else {
				linear1.setVisibility(View.GONE);
				relative.setVisibility(View.VISIBLE);
			}
		}
	}

	private void findViewById() {
		listView1 = (ListView) findViewById(R.id.car_list);
		sumto_btn = (Button) findViewById(R.id.sumto_btn);
		linear1 = (RelativeLayout) findViewById(R.id.car_LLayout_Notnull);
		relative = (RelativeLayout) findViewById(R.id.car_RLayout_null);
		car_count = (TextView) findViewById(R.id.car_count);
		car_totalMoney = (TextView) findViewById(R.id.car_totalMoney);
		settle_accounts = (Button) findViewById(R.id.settle_accounts);
		// A long press on a row opens a confirm dialog; only its confirm button deletes the item,
		// while cancel just changes the dialog's text.
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new SweetAlertDialog(CarActivity.this,
						SweetAlertDialog.WARNING_TYPE)
						.setTitleText("确定删除该商品?")
						.setContentText("小的求求大爷留下我把!我会好好伺候你的")
						.setCancelText("手下留请")
						.setConfirmText("去意已决")
						.showCancelButton(true)
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.setTitleText("手下留请")
												.setContentText("让我好好伺候你吧")
												.setConfirmText("好的")
												.showCancelButton(false)
												.setCancelClickListener(null)
												.setConfirmClickListener(null)
												.changeAlertType(
														SweetAlertDialog.ERROR_TYPE);
									}
								})
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.setTitleText("已经删除!")
												.setContentText("该宝贝在离你远去!")
												.setConfirmText("好的")
												.showCancelButton(false)
												.setCancelClickListener(null)
												.setConfirmClickListener(null)
												.changeAlertType(
														SweetAlertDialog.SUCCESS_TYPE);
										List<GoodsInCar> carList = Constance.user
												.getGoodsInCar();
										// Removes the entry at the pressed row's list position
										// from the user's cart, then stores the list back on the
										// user.
										carList.remove(position);
										Constance.user.setGoodsInCar(carList);
										adapter1.notifyDataSetChanged();
										// The broadcast reaches this activity's own Receiver,
										// which recomputes the totals through refresh.
										sendBroadcast(new Intent("carListChange"));
									}
								}).show();
				return true;
			}
		});
	}

	private void setOnClickListener() {
		sumto_btn.setOnClickListener(this);
		settle_accounts.setOnClickListener(this);
	}

	/**
	 * Recomputes the chosen count and total after a broadcast. Unlike onResume, it shows the sum
	 * without rounding, and for an empty cart it switches to the empty layout without touching the
	 * adapter.
	 */
	private void refresh() {
		carList = Constance.user.getGoodsInCar();
		if (carList != null) {
			if (carList.size() != 0) {
				int count = 0;
				Double totalMoney = 0.0;
				for (int i = 0; i < carList.size(); i++) {
					if (carList.get(i).getIsChoice()) {
						count += carList.get(i).getCount();
						totalMoney += carList.get(i).getTotalMoney();
					}
				}
				// 更新界面上的内容
				car_count.setText(String.valueOf(count));
				car_totalMoney.setText(String.valueOf(totalMoney));
			} else {
				linear1.setVisibility(View.GONE);
				relative.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumto_btn:
			// 判断用户是否已经登录
			if (Constance.user.getLoginstate() == 1) {
				// 判断集合是否为空
				carList = Constance.user.getGoodsInCar();
				// A null or empty cart does nothing here and shows no message.
				if (carList != null && carList.size() != 0) {
					int count = 0;
					for (int i = 0; i < carList.size(); i++) {
						if (carList.get(i).getIsChoice()) {
							count += carList.get(i).getCount();
						}
					}
					// 判断选择了商品没
					if (count > 0) {
						// 跳转到订单页面
						Intent i = new Intent(CarActivity.this,
								OrderConfirmationActivity.class);
						// Cart checkout passes type 2, both here and after login in
						// onActivityResult.
						i.putExtra("type", 2);
						startActivity(i);
					} else {
						Toast.makeText(this, "请选择商品再去结算！！", Toast.LENGTH_SHORT).show();
					}
				}
			} else {// 跳转到登录界面
				Intent i = new Intent(CarActivity.this, LoginActivity.class);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(i, 1);
			}
			break;
		case R.id.settle_accounts:
			Intent i = new Intent(CarActivity.this, eShopActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Goes on to the order screen only when the login screen returns result code 1; any other
		// result leaves the user on the cart.
		if (requestCode == 1 && resultCode == 1) {
			// 跳转到订单页面
			Intent i = new Intent(CarActivity.this,
					OrderConfirmationActivity.class);
			i.putExtra("type", 2);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	// 广播接收器
	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on each carListChange broadcast, including the one this screen sends after a
			// delete.
			refresh();
		}
	}
}

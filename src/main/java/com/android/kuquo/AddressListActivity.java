/*
 * Lets the order confirmation flow pick a shipping address from a list passed in the intent, and
 * returns the tapped row's position with RESULT_OK. Adding or editing an address goes through
 * AddressActivity. This screen forwards that outcome to its own caller and then closes, so the
 * caller reloads its list.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.kuquo.adapter.OrderAdressListAdapter;
import com.android.kuquo.entity.CustomerAddress;
import com.android.kuquo.util.ExitManager;

import java.util.List;

/**
 * 确认订单时选择收货地址：点选一条返回它在列表中的位置
 */
public class AddressListActivity extends Activity implements View.OnClickListener {

	private static final int NEW_ADDRESS = 2; // AddressActivity 新增成功的结果码
	private static final int EDIT_ADDRESS = 3; // AddressActivity 编辑成功的结果码

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		ExitManager.getInstance().addActivity(this);

		// 订单确认页传来的地址列表，顺序与它的列表相同
		List<CustomerAddress> list = (List<CustomerAddress>) getIntent().getSerializableExtra("List");
		ListView address_listView = (ListView) findViewById(R.id.address_listView);
		// 编辑按钮由适配器以请求码3打开AddressActivity
		address_listView.setAdapter(new OrderAdressListAdapter(list, this));
		address_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Only the index is returned, and the caller maps it back into its own list.
				data.putExtra("position", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		Button btn_new_address = (Button) findViewById(R.id.btn_new_address);
		btn_new_address.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_address:
			// NEW_ADDRESS serves as the request code here, and as the result code compared in
			// onActivityResult.
			startActivityForResult(new Intent(this, AddressActivity.class), NEW_ADDRESS);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so a 2 or a 3 is honoured whichever request produced it; any
		// other code, such as a cancelled add, leaves this list open.
		super.onActivityResult(requestCode, resultCode, data);
		// 订单确认页会重新加载地址：新增的按结果码2选第一条，编辑过的选回传的位置
		if (resultCode == NEW_ADDRESS) {
			setResult(NEW_ADDRESS);
			finish();
		} else if (resultCode == EDIT_ADDRESS) {
			// AddressActivity's intent is passed through unchanged as RESULT_OK, so the caller
			// reads it like an ordinary pick.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}

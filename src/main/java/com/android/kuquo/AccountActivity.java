/*
 * Shows the current user's code and routes taps on three rows to the order list, the address
 * manager and the favorites screen, each started on top of this one; the back button only finishes
 * this screen.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.kuquo.common.Constance;

/**
 * 我的账户：显示当前用户，进入我的订单、地址管理、我的收藏
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	Button account_backhome = null;//返回按钮
	TextView my_name_text = null;//用户名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		account_backhome = (Button) findViewById(R.id.account_backhome);
		my_name_text = (TextView) findViewById(R.id.my_name_text);
		// Reads the shared Constance.user, which must be non-null here; the name is not refreshed
		// if the user changes while this screen is open.
		my_name_text.setText(Constance.user.getCode());
		account_backhome.setOnClickListener(this);
		findViewById(R.id.rl_account_myorder).setOnClickListener(this);
		findViewById(R.id.rl_account_address_manage).setOnClickListener(this);
		findViewById(R.id.rl_account_conservation).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The started screens are not awaited for a result, so this screen stays underneath them
		// unchanged.
		switch (v.getId()) {
		case R.id.account_backhome:
			finish();
			break;
		case R.id.rl_account_myorder://我的订单
			startActivity(new Intent(this, MyOrderActivity.class));
			break;
		case R.id.rl_account_address_manage://地址管理
			startActivity(new Intent(this, AddressManagerActivity.class));
			break;
		case R.id.rl_account_conservation://我的收藏
			startActivity(new Intent(this, FavoriteActivity.class));
			break;
		}
	}
}

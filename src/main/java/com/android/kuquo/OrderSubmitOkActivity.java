/*
 * Shows the order code, amount and payment mode passed as intent extras, and offers two ways out.
 * Both finish this screen, so it is never returned to.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.kuquo.util.ExitManager;

/**
 * 订单提交成功：显示订单号、订单金额和支付方式
 */
public class OrderSubmitOkActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordersubmit_ok_activity);
		ExitManager.getInstance().addActivity(this);

		Intent intent = getIntent();
		((TextView) findViewById(R.id.orderno_tv)).setText(intent.getStringExtra("saleCode"));
		((TextView) findViewById(R.id.totalsum_tv)).setText("\u00a5" + intent.getStringExtra("orderMoney"));
		((TextView) findViewById(R.id.paymentmode_tv)).setText(intent.getStringExtra("payMode"));

		Button continueshopp_btn = (Button) findViewById(R.id.continueshopp_btn);
		Button lookorder_btn = (Button) findViewById(R.id.lookorder_btn);
		continueshopp_btn.setOnClickListener(this);
		lookorder_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continueshopp_btn:// 继续购物：回到主界面，关闭其上的界面
			Intent intent = new Intent(this, eShopActivity.class);
			// CLEAR_TOP reuses an existing main screen in the task and closes every screen above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.lookorder_btn:// 查看订单
			// Opens the order list above whatever lies beneath this screen, which then closes.
			startActivity(new Intent(this, MyOrderActivity.class));
			finish();
			break;
		}
	}
}

/*
 * Shows the More menu. Each entry opens a screen, and the entries for messages, orders, account,
 * browsing and feedback first check Constance.user's login state. When the user is not logged in,
 * LoginActivity is started for a result with one request code per target (1 account, 2 browsing, 3
 * feedback, 4 messages, 5 orders), and onActivityResult opens that target when LoginActivity
 * returns result code 1. onResume shows or hides the news badge from the ISNEWS flag in the
 * newsMessage preferences.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.kuquo.common.Constance;

/**
 * 
 * 内容简介：更多界面，各功能入口都放在这里
 * 
 */
public class MoreActivity extends Activity implements View.OnClickListener {

	TextView order_tv, about_tv, account_tv, feedback_tv, browse_tv,
			checkupdatting, settings, searchgoods,message_tv;
	/**
	 * The badge is refreshed in onResume, so an ISNEWS change made while another screen was in
	 * front shows when this screen comes back.
	 */
	private ImageView tips;
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		order_tv = (TextView) findViewById(R.id.order_tv);
		about_tv = (TextView) findViewById(R.id.about_tv);
		account_tv = (TextView) findViewById(R.id.account_tv);
		feedback_tv = (TextView) findViewById(R.id.feedback_tv);
		browse_tv = (TextView) findViewById(R.id.browse_tv);
		checkupdatting = (TextView) findViewById(R.id.checkupdatting);
		settings = (TextView) findViewById(R.id.settings);
		searchgoods = (TextView) findViewById(R.id.searchgoods);
		message_tv = (TextView) findViewById(R.id.message_tv);
		message_tv.setOnClickListener(this);
		order_tv.setOnClickListener(this);
		about_tv.setOnClickListener(this);
		account_tv.setOnClickListener(this);
		feedback_tv.setOnClickListener(this);
		browse_tv.setOnClickListener(this);
		checkupdatting.setOnClickListener(this);
		settings.setOnClickListener(this);
		searchgoods.setOnClickListener(this);
		tips = (ImageView) findViewById(R.id.iv_news_tips);
		preferences = getSharedPreferences("newsMessage", Context.MODE_PRIVATE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing flag counts as no news, which hides the badge.
		if (preferences.getBoolean("ISNEWS", false)) {
			tips.setVisibility(View.VISIBLE);
		} else {
			tips.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.message_tv:
			// Login state 1 means logged in; LoginActivity's login tasks set it after a successful
			// reply.
			if (Constance.user.getLoginstate() == 1) {
				Intent i = new Intent(MoreActivity.this, MessageActivity.class);
				startActivity(i);
			} else {
				intent = new Intent(MoreActivity.this, LoginActivity.class);
				startActivityForResult(intent, 4);
			}
			break;
		case R.id.order_tv:
			if (Constance.user.getLoginstate() == 1) {
				intent = new Intent(MoreActivity.this, MyOrderActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(MoreActivity.this, LoginActivity.class);
				startActivityForResult(intent, 5);
			}
			break;
		case R.id.about_tv:
			intent = new Intent(MoreActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.searchgoods:
			Intent intent7 = new Intent(MoreActivity.this, SearchActivity.class);
			startActivity(intent7);
			break;
		case R.id.account_tv:
			if (Constance.user.getLoginstate() == 1) {
				intent = new Intent(MoreActivity.this, AccountActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(MoreActivity.this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.browse_tv:
			if (Constance.user.getLoginstate() == 1) {
				intent = new Intent(MoreActivity.this, BrowserActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(MoreActivity.this, LoginActivity.class);
				startActivityForResult(intent, 2);
			}
			break;
		case R.id.settings:
			Intent intent8 = new Intent(MoreActivity.this,
					SettingActivity.class);
			startActivity(intent8);
			break;
		case R.id.feedback_tv:
			if (Constance.user.getLoginstate() == 1) {
				intent = new Intent(MoreActivity.this, FeedbackActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(MoreActivity.this, LoginActivity.class);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.checkupdatting:
			Intent intent6 = new Intent(MoreActivity.this,
					CheckNewVersion_Activity.class);
			// Uses request code 1, the same as the account entry, so if the version-check screen
			// returns result code 1, onActivityResult opens the account screen.
			startActivityForResult(intent6, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginActivity sets result code 1 only after login and the member-ID lookup both succeed.
		// Leaving it through its back button returns RESULT_CANCELED (0), so no target opens.
		if (requestCode == 1 && resultCode == 1) {
			Intent intent = new Intent(MoreActivity.this, AccountActivity.class);
			startActivity(intent);
		}
		if (requestCode == 2 && resultCode == 1) {
			Intent intent = new Intent(MoreActivity.this, BrowserActivity.class);
			startActivity(intent);
		}
		if (requestCode == 3 && resultCode == 1) {
			Intent intent = new Intent(MoreActivity.this,
					FeedbackActivity.class);
			startActivity(intent);
		}
		if (requestCode == 4 && resultCode == 1) {
			Intent intent = new Intent(MoreActivity.this,
					MessageActivity.class);
			startActivity(intent);
		}
		if (requestCode == 5 && resultCode == 1) {
			Intent intent = new Intent(MoreActivity.this, MyOrderActivity.class);
			startActivity(intent);
		}
	}
}

/*
 * Shows the installed version and, when asked, has VersionManager check for a newer one. The
 * outcome comes back through getCode, the CheckVersionCallBack registered in onCreate. Only
 * failure and up-to-date are reported here.
 */
package com.android.kuquo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kuquo.common.VersionManager;
import com.android.kuquo.interfaces.CheckVersionCallBack;

/**
 * 检查更新：显示当前版本，点击检查后有新版本由VersionManager弹出更新对话框，否则提示已是最新版本
 */
public class CheckNewVersion_Activity extends Activity implements View.OnClickListener, CheckVersionCallBack {

	Button check_backhome = null;//返回按钮
	Button btn_check_version = null;//检查更新
	TextView tv_version = null;//当前版本
	VersionManager mVersionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checknewversion_activity);
		check_backhome = (Button) findViewById(R.id.check_backhome);
		btn_check_version = (Button) findViewById(R.id.btn_check_version);
		tv_version = (TextView) findViewById(R.id.tv_version);
		check_backhome.setOnClickListener(this);
		btn_check_version.setOnClickListener(this);
		mVersionManager = new VersionManager(this);
		// Registered before any click can reach checkVersionInfo, so every check has somewhere to
		// report back.
		mVersionManager.setCheckVersionCallBack(this);
		tv_version.setText("当前版本：" + mVersionManager.getVersionName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_backhome:
			finish();
			break;
		case R.id.btn_check_version:
			mVersionManager.checkVersionInfo();
			break;
		}
	}

	@Override
	public void getCode(int vCode) {
		// 比本应用新的版本已由VersionManager弹出对话框
		if (vCode < 0) {
			Toast.makeText(this, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
		} else if (vCode <= mVersionManager.getVersionCode()) {
			Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}
}

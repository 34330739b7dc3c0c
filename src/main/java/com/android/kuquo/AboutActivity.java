/*
 * Shows the app's version name, read through VersionManager, under a fixed label, and closes when
 * the back button is tapped.
 */
package com.android.kuquo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.kuquo.common.VersionManager;

/**
 * 关于：显示本应用的版本
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	Button about_backhome = null;//返回按钮
	TextView textVersion = null;//版本

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		about_backhome = (Button) findViewById(R.id.about_backhome);
		textVersion = (TextView) findViewById(R.id.textVersion);
		about_backhome.setOnClickListener(this);
		// The label is built once in onCreate, so the version shown does not change while this
		// screen stays open.
		textVersion.setText("版本：" + new VersionManager(this).getVersionName());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_backhome) {
			finish();
		}
	}
}

/*
 * Subclasses must call super.onCreate so that the activity gets registered with the ExitManager
 * singleton.
 */
package com.android.kuquo.base;

import android.app.Activity;
import android.os.Bundle;

import com.android.kuquo.util.ExitManager;

/**
 * 界面基类：创建时加入ExitManager，退出程序时一并关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitManager.getInstance().addActivity(this);
	}
}

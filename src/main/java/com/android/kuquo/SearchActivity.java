/*
 * Takes a search term and opens the category screen in search mode with that term; input that is
 * blank after trimming does nothing.
 */
package com.android.kuquo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.kuquo.util.ExitManager;

/**
 * 商品搜索
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	private EditText search_edit;
	private Button search_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		ExitManager.getInstance().addActivity(this);

		search_edit = (EditText) findViewById(R.id.search_edit);
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// Trimming first means input made only of spaces counts as empty.
			String searchString = search_edit.getText().toString().trim();
			// 当搜索内容有意义时才进行搜索
			if (searchString.length() < 1) {
				break;
			}
			// ShowType 3 显示搜索结果；from 1 让结果页的搜索框回到本界面
			Intent intent = new Intent(this, GoodTypeCategoryActivity.class);
			intent.putExtra("ShowType", 3);
			intent.putExtra("searchString", searchString);
			intent.putExtra("from", 1);
			// This screen stays underneath, so coming back from the results shows the term still
			// entered.
			startActivity(intent);
			break;
		}
	}
}

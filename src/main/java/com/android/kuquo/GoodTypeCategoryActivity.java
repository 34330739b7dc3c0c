/*
 * Shows four product-category fragments in a ViewPager kept in step with a TopIndicator tab strip,
 * set up from the launching Intent. The pager adapter gets the category id, or in ShowType 3 the
 * search string, together with ShowType. A page swipe updates the indicator through
 * onExtraPageSelected, and an indicator tap sets the pager page. Focusing the search box leaves
 * this screen, opening SearchActivity first unless the screen came from search.
 */
package com.android.kuquo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.kuquo.adapter.FragmentViewPagerAdapter;
import com.android.kuquo.fragment.GoodType_1;
import com.android.kuquo.fragment.GoodType_2;
import com.android.kuquo.fragment.GoodType_3;
import com.android.kuquo.fragment.GoodType_4;
import com.android.kuquo.pager.TopIndicator;
import com.android.kuquo.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品类型分类
 */
public class GoodTypeCategoryActivity extends FragmentActivity implements
		TopIndicator.OnTopIndicatorListener, View.OnClickListener {

	private TopIndicator mTopIndicator;

	private ViewPager mViewPager;

	private FragmentViewPagerAdapter mAdapter;
	/**
	 * The order of the fragments is the page index, and the indicator index maps onto it directly.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private EditText search_edit;
	private ImageButton Search_btn;
	private int ShowType = 0;
	private String searchString;
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_type_category);

		ExitManager.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		fragments.add(new GoodType_1());
		fragments.add(new GoodType_2());
		fragments.add(new GoodType_3());
		fragments.add(new GoodType_4());
		Intent intent = getIntent();
		// 设置选中的 TypeId
		String TypeId = intent.getStringExtra("TypeId");
		// ShowType defaults to 0 when the Intent has no such extra.
		ShowType = intent.getIntExtra("ShowType", 0);
		from = intent.getIntExtra("from", 0); // from == 1: 从搜索界面跳过来
		Log.e("GoodTypeCategoryActivity", "TypeId----->" + TypeId);
		// In ShowType 3 the TypeId value passed to the adapter carries the search string instead
		// of a category id.
		if (ShowType == 3) {
			// 设置搜索字符串
			TypeId = intent.getStringExtra("searchString");
		}
		mViewPager = (ViewPager) findViewById(R.id.vp_good_type);
		mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				mViewPager, fragments, TypeId, ShowType);
		// Moves the indicator highlight when the user swipes to another page.
		mAdapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int i) {
				super.onExtraPageSelected(i);

				mTopIndicator.setTabsDisplay(GoodTypeCategoryActivity.this,
						i);
			}
		});
		initTab();
		initEdit();
	}

	// 初始化搜索框
	private void initEdit() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		Search_btn = (ImageButton) findViewById(R.id.Search_btn);
		Search_btn.setOnClickListener(this);

		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// 直接跳转到搜索界面
					if (from == 1) {
						GoodTypeCategoryActivity.this.finish();
					} else {
						search_edit.clearFocus();
						Intent intent = new Intent(
								GoodTypeCategoryActivity.this,
								SearchActivity.class);
						startActivity(intent);
						GoodTypeCategoryActivity.this.finish();
					}
				}
			}

		});
	}

	private void initTab() {
		mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);
		mTopIndicator.setOnTopIndicatorListener(this);
	}

	@Override
	public void onIndicatorSelected(int index) {
		// The indicator index is used directly as the page index.
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		// 搜索
		switch (v.getId()) {
		case R.id.Search_btn:
			String edit = search_edit.getText().toString().trim();
			edit.isEmpty();
			break;

		default:
			break;
		}
	}
}

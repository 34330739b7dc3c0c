package com.android.kuquo.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.android.kuquo.R;
import com.android.kuquo.adapter.FragmentViewPagerAdapter;
import com.android.kuquo.interfaces.FragmentCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签指示器的多Fragment页面：子类在supplyTabs中给出各标签，
 * 标签与ViewPager互相联动；每个Fragment以参数"id"得到店铺ID
 */
public abstract class IndicatorFragmentActivity extends FragmentActivity implements
		FragmentCallBack, TopIndicator.OnTopIndicatorListener {

	protected ViewPager mPager;
	protected TopIndicator mIndicator;
	protected List<TabInfo> mTabs = new ArrayList<TabInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.titled_fragment_tab_activity);

		// 子类填充标签，返回默认显示的标签id
		int selectedId = supplyTabs(mTabs);
		int current = 0;
		List<Fragment> fragments = new ArrayList<Fragment>();
		CharSequence[] labels = new CharSequence[mTabs.size()];
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo tab = mTabs.get(i);
			fragments.add(tab.createFragment());
			labels[i] = tab.name;
			if (tab.id == selectedId) {
				current = i;
			}
		}

		mIndicator = (TopIndicator) findViewById(R.id.pagerindicator);
		mIndicator.setTabs(labels);
		mIndicator.setOnTopIndicatorListener(this);

		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mPager, fragments);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				mIndicator.setTabsDisplay(IndicatorFragmentActivity.this, i);
			}
		});
		mPager.setCurrentItem(current);
		mIndicator.setTabsDisplay(this, current);
	}

	/**
	 * 填充标签，返回默认显示的标签id
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	@Override
	public void onIndicatorSelected(int index) {
		mPager.setCurrentItem(index);
	}

	/**
	 * 列表Fragment报告它的高度；页面放在ScrollView中，ViewPager取报告过的最大高度以显示整个列表
	 */
	@Override
	public void getHeight(Bundle bundle) {
		int height = bundle.getInt("height");
		ViewGroup.LayoutParams params = mPager.getLayoutParams();
		if (height > params.height) {
			params.height = height;
			mPager.setLayoutParams(params);
		}
	}

	/**
	 * 一个标签：id、名称、Fragment类和店铺ID
	 */
	public static class TabInfo {
		int id;
		String name;
		Class<? extends Fragment> fragmentClass;
		String shopid;

		public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass,
				String shopid, String shopName, String shopLogo) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
			this.shopid = shopid;
		}

		/** 新建这个标签的Fragment，店铺ID以"id"传入 */
		Fragment createFragment() {
			Fragment fragment;
			try {
				fragment = fragmentClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Bundle bundle = new Bundle();
			bundle.putString("id", shopid);
			fragment.setArguments(bundle);
			return fragment;
		}
	}
}

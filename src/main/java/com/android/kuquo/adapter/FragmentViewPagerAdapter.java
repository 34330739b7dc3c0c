/*
 * Supplies a fixed list of fragments to a ViewPager and, during construction, installs itself as
 * both the pager's adapter and its page-change listener. Page selections are passed on to an
 * optional OnExtraPageChangeListener, and scroll events are ignored.
 */
package com.android.kuquo.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * ViewPager的Fragment适配器：构造时把自己设给ViewPager并监听翻页，
 * 翻页事件再转给OnExtraPageChangeListener
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener {

	private List<Fragment> fragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager,
			List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		viewPager.setAdapter(this);
		// setOnPageChangeListener replaces any listener set on the pager earlier, so other code
		// must hook page changes through setOnExtraPageChangeListener instead.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 每个Fragment都得到同样的参数：TypeId(分类ID或搜索关键词)和ShowType(显示模式)
	 */
	public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager,
			List<Fragment> fragments, String TypeId, int ShowType) {
		super(fm);
		this.fragments = fragments;
		// Each fragment gets its own Bundle. The arguments are set before setAdapter, so they are
		// in place before the pager creates the fragments.
		for (Fragment fragment : fragments) {
			Bundle bundle = new Bundle();
			bundle.putString("TypeId", TypeId);
			bundle.putInt("ShowType", ShowType);
			fragment.setArguments(bundle);
		}
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageSelected(int i) {
		// Until a listener is set, page selections are dropped.
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(i);
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	/**
	 * 翻页的额外监听，使用者按需覆盖
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageSelected(int i) {
			// 默认不做处理
		}
	}
}

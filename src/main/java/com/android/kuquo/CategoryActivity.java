/*
 * Shows product categories as a column of tab labels beside a ViewPager. initView shows a progress
 * dialog and starts LoadData, whose background step fills groups through setData; onPostExecute
 * then builds one label per group and binds CategoryAdapter to the pager. Each page is a
 * CategoryChildFragment given its group's name and id. Tapping a label selects the page with the
 * same index, and selecting a page highlights its label and scrolls the column so that label sits
 * near its middle.
 */
package com.android.kuquo;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.kuquo.adapter.ExpandableAdapter;
import com.android.kuquo.entity.GoodType;
import com.android.kuquo.fastjson.FastJsonTools;
import com.android.kuquo.fragment.CategoryChildFragment;
import com.android.kuquo.http.HttpUtils;
import com.android.kuquo.util.CustomProgressDialog;
import com.android.kuquo.util.ExitManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends FragmentActivity {
	ExpandableListView expandableListView;
	private CategoryAdapter categoryAdapter;
	private LayoutInflater inflater;
	private ViewPager mViewPager;
	ExpandableAdapter expandableAdapter;
	DisplayImageOptions options;
	private TextView[] toolsTextViews;
	private View[] views;
	private ScrollView scrollView;
	CustomProgressDialog dialog = null;
	// 一级标题
	List<GoodType> groups = null;
	// 二级标题
	List<GoodType> childs = null;
	/**
	 * Measured once and then cached; 0 means not measured yet, so the height is taken again until
	 * layout gives a non-zero value.
	 */
	private int scrollViewHeight = 0, scrollViewMiddle = 0;
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		ExitManager.getInstance().addActivity(CategoryActivity.this);
		inflater = LayoutInflater.from(this);
		initView();
		// The load has already started, but its onPostExecute runs on the UI thread only after
		// onCreate returns, so categoryAdapter exists by the time initPager uses it.
		initAdapter();
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		// The dialog is assigned before the load starts, so the load can cancel it at any point.
		dialog = new CustomProgressDialog(CategoryActivity.this, "", 2);
		dialog.show();
		// 加载数据
		LoadData loadData = new LoadData();
		loadData.execute(new String[] { "groups" });
	}

	private void initPager() {
		mViewPager = (ViewPager) findViewById(R.id.goods_pager);
		mViewPager.setAdapter(categoryAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	private void initAdapter() {
		categoryAdapter = new CategoryAdapter(getSupportFragmentManager());
	}

	private void showToolsView() {
		// Builds one clickable label per group; each view's id is set to its group index, which
		// onClickListener uses as the page index.
		int groups_size = groups.size();
		LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.tools);
		toolsTextViews = new TextView[groups_size];
		views = new View[groups_size];
		for (int i = 0; i < groups_size; i++) {
			View view = inflater.inflate(R.layout.item_category_groups, null);
			view.setId(i);
			view.setOnClickListener(onClickListener);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(groups.get(i).getName());
			toolsLayout.addView(view);
			toolsTextViews[i] = textView;
			views[i] = view;
		}
		// The pager starts on page 0, so label 0 starts highlighted.
		changeTextColor(0);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(v.getId());
		}
	};

	/**
	 * Resets every other label to a transparent background with black text and marks label id with
	 * white and red; id must be a valid index into toolsTextViews.
	 */
	private void changeTextColor(int id) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != id) {
				toolsTextViews[i]
						.setBackgroundResource(android.R.color.transparent);
				toolsTextViews[i].setTextColor(Color.BLACK);
			}
		}
		toolsTextViews[id].setBackgroundResource(android.R.color.white);
		toolsTextViews[id].setTextColor(0xFFFF1F14);
	}

	private class CategoryAdapter extends FragmentPagerAdapter {

		public CategoryAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 分发二级页面的碎片
			Fragment f = new CategoryChildFragment();

			Bundle bundle = new Bundle();
			// The fragment takes the group at the same index, so page i and label i show the same
			// type.
			String typeName = groups.get(position).getName();
			String id = groups.get(position).getId();
			bundle.putString("typename", typeName);
			bundle.putString("id", id);
			f.setArguments(bundle);
			return f;
		}

		@Override
		public int getCount() {
			return groups.size();
		}
	}

	// 获取二级标题数据
	public void getChildData(String id) {
		// childs starts as an empty list, so a failed request leaves it empty rather than null;
		// the toast is posted to the UI thread.
		childs = new ArrayList<GoodType>();
		String urlPath = getResources().getString(R.string.GoodTypeURL);
		String json = null;
		try {
			json = HttpUtils.postRequest(urlPath, id);
		} catch (Exception e) {
			dialog.cancel();
			// 可能在后台线程中调用，提示需在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CategoryActivity.this, "网络异常", 1000).show();
				}
			});
		}
		if (json != null) {
			childs = FastJsonTools.parseGoodType(json);
		}
	}

	// 获取一级标题数据
	public void setData() {
		String urlPath = getResources().getString(R.string.GoodTypeURL);
		String json = null;
		try {
			// On a failed request groups is not assigned, so on the first load it stays null and
			// onPostExecute shows the no-data toast.
			json = HttpUtils.postRequest(urlPath);
		} catch (Exception e) {
			dialog.cancel();
			// 可能在后台线程中调用，提示需在主线程显示
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CategoryActivity.this, "网络异常", 1000).show();
				}
			});
		}
		if (json != null) {
			groups = FastJsonTools.parseGoodType(json);
		}
	}

	private void changeTextLocation(int clickPosition) {
		// Scroll offset that centres the label: with a label top of 300, a column 400 high (middle
		// 200) and a label 60 high, x = 300 - 200 + 30 = 130.
		int x = views[clickPosition].getTop()
				- getScrollViewMiddle()
				+ getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, x);
	}

	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (mViewPager.getCurrentItem() != position) {
				mViewPager.setCurrentItem(position);
			}
			// Labels are restyled and scrolled only when the page really changed; currentItem then
			// records the new page.
			if (currentItem != position) {
				changeTextColor(position);
				changeTextLocation(position);
			}
			currentItem = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	class LoadData extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// params[0] chooses the request: "groups" fills groups, and "childs" calls
			// getChildData with params[1] as the id.
			if (params[0].equals("groups")) {
				setData();
				result = "groups";
			} else if (params[0].equals("childs")) {
				getChildData(params[1]);
				result = "childs";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so groups is read here only after setData has finished.
			dialog.cancel();
			if (result.equals("groups")) {
				// groups stays null when the request failed, and is empty when the server has no
				// categories.
				if (groups != null && groups.size() > 0) {
					showToolsView();
					initPager();
				} else {
					Toast.makeText(CategoryActivity.this, "没有获取到数据",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (result.equals("childs")) {
			}
		}

	}

}

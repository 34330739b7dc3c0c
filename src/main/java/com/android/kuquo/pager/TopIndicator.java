package com.android.kuquo.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.android.kuquo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标签指示器：一行标签(综合、人气、销量、价格)，点中的标签高亮，
 * 点击时通知OnTopIndicatorListener
 */
public class TopIndicator extends LinearLayout {

	private static final CharSequence[] LABELS = new CharSequence[] { "综合", "人气", "销量", "价格" };

	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private OnTopIndicatorListener mTabListener;

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setTabs(LABELS);
	}

	/** 按标签文字重建一行标签，第一个选中 */
	void setTabs(CharSequence[] labels) {
		removeAllViews();
		mCheckedList.clear();
		for (int i = 0; i < labels.length; i++) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.top_indicator_item, this, false);
			CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
			itemName.setText(labels[i]);
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					if (mTabListener != null) {
						mTabListener.onIndicatorSelected(index);
					}
				}
			});
			mCheckedList.add(itemName);
			addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		}
		setTabsDisplay(getContext(), 0);
	}

	/** 高亮第index个标签，其余恢复 */
	public void setTabsDisplay(Context context, int index) {
		for (int i = 0; i < mCheckedList.size(); i++) {
			CheckedTextView checkedTextView = mCheckedList.get(i);
			checkedTextView.setChecked(i == index);
			checkedTextView.setTextColor(context.getResources().getColor(
					i == index ? R.color.tab_indicator_text_selected
							: R.color.tab_indicator_text_unselected));
		}
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		this.mTabListener = listener;
	}

	/** 标签点击监听 */
	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}
}

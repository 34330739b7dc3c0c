package com.android.kuquo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动位置的变化通知给监听者的ScrollView(用于滑到底部时加载更多)
 */
public class UpPullScrollView extends ScrollView {

	private OnScrollChangedListeneer onScrollChangedListeneer;

	public UpPullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListeneer(OnScrollChangedListeneer listener) {
		this.onScrollChangedListeneer = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListeneer != null) {
			onScrollChangedListeneer.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/** 滚动位置变化监听 */
	public interface OnScrollChangedListeneer {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}

package com.android.kuquo.pager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 我的订单的标签指示器：本月、三个月内、所有订单
 */
public class OrderIndicator extends TopIndicator {

	private static final CharSequence[] LABELS = new CharSequence[] { "本月", "三个月内", "所有订单" };

	public OrderIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTabs(LABELS);
	}
}

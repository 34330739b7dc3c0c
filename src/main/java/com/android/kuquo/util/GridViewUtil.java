package com.android.kuquo.util;

import android.widget.GridView;

import com.android.kuquo.OrderConfirmationActivity;

/**
 * 让放在ScrollView中的GridView显示全部行
 */
public class GridViewUtil {

	/**
	 * 与确认订单页的送货、支付方式表格同样算出GridView的高度
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		OrderConfirmationActivity.setGridViewHeightBasedOnChildren(gridView);
	}
}

package com.android.kuquo.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class SysUtils {

	// 屏幕宽度（像素）
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// dp转像素
	public static int Dp2Px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

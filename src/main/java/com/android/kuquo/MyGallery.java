/*
 * Gallery that advances itself every five seconds. A runnable fakes a right-arrow key press and
 * then reposts itself. The loop starts in the constructor and runs until destroy removes it.
 */
package com.android.kuquo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Gallery;

/**
 * 广告位Gallery：每隔几秒自动滑到下一张，页面销毁时调用destroy()停止
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	private static final int DELAY = 5000; // 自动翻页间隔(毫秒)

	private final Runnable autoScroll = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 0) {
				// 与按下右方向键一样，动画滑到下一张并触发选中监听
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			}
			// Reposts even when the gallery is empty, so an adapter set later is picked up on the
			// next tick.
			postDelayed(this, DELAY);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		postDelayed(autoScroll, DELAY);
	}

	/** 停止自动翻页 */
	public void destroy() {
		removeCallbacks(autoScroll);
	}
}

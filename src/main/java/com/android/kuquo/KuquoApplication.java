/*
 * Sets up shared state before any screen runs: the global Constance data, the image loader with
 * default settings, and the RequestManager that screens use for posts.
 */
package com.android.kuquo;

import android.app.Application;

import com.android.http.RequestManager;
import com.android.kuquo.common.Constance;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 在任何界面之前初始化全局数据、图片加载和网络请求
 */
public class KuquoApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Constance.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		RequestManager.getInstance().init(this);
	}
}

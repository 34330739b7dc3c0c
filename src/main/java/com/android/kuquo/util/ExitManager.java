package com.android.kuquo.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存打开过的Activity，退出程序时全部关闭
 */
public class ExitManager {
	private static ExitManager instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	// 加入activity栈，按加入的先后保存
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	// 关闭所有加入过的activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

/*
 * Holds app-wide state in static fields: the current User with its cart, and a Preferences wrapper
 * over one private SharedPreferences file. Calling init again replaces both, which drops the login
 * state and the cart. Adapters such as GoodGroupListAdapter read and change Constance.user
 * directly.
 */
package com.android.kuquo.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.kuquo.entity.GoodsInCar;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：当前用户（登录状态、会员代码、会员ID、购物车）和应用设置。由Application在任何界面之前初始化。
 */
public class Constance {
	private static Constance instance;
	public static User user;
	public static Preferences sharedPreferences;

	/**
	 * The fields are static, so the instance carries no state of its own. It is created on the
	 * first call, and the same one is returned afterwards.
	 */
	public static Constance getInstance() {
		if (instance == null) {
			instance = new Constance();
		}
		return instance;
	}

	/**
	 * 新建一个未登录、购物车为空的用户，并打开设置
	 */
	public static void init(Context context) {
		user = new User();
		sharedPreferences = new Preferences(context);
	}

	/**
	 * 当前用户，loginstate为1表示已登录
	 */
	public static class User {
		private String id; // 会员ID
		private String code; // 会员代码
		private int loginstate;
		/**
		 * Starts empty and stays non-null unless setGoodsInCar is given null.
		 */
		private List<GoodsInCar> goodsInCar = new ArrayList<GoodsInCar>(); // 购物车

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public int getLoginstate() {
			return loginstate;
		}

		public void setLoginstate(int loginstate) {
			this.loginstate = loginstate;
		}

		public List<GoodsInCar> getGoodsInCar() {
			return goodsInCar;
		}

		public void setGoodsInCar(List<GoodsInCar> goodsInCar) {
			this.goodsInCar = goodsInCar;
		}
	}

	/**
	 * 应用设置（首次启动、地区、首页样式），put后commit才保存
	 */
	public static class Preferences {
		private SharedPreferences preferences;
		/**
		 * A single editor is created up front and reused, so pending puts from different callers
		 * are all written by the next commit.
		 */
		private SharedPreferences.Editor editor;

		Preferences(Context context) {
			preferences = context.getSharedPreferences("kuquo", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}

		public boolean getBoolean(String key, boolean defValue) {
			return preferences.getBoolean(key, defValue);
		}

		public String getString(String key, String defValue) {
			return preferences.getString(key, defValue);
		}

		public void putBoolean(String key, boolean value) {
			editor.putBoolean(key, value);
		}

		public void putString(String key, String value) {
			editor.putString(key, value);
		}

		public void commit() {
			// commit writes synchronously on the calling thread, and its boolean result is
			// ignored.
			editor.commit();
		}
	}
}

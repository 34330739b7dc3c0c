package com.android.kuquo;

/**
 * 清单
 * 
 * 
 */
public final class Manifest {
	/**
	 * 权限
	 * 
	 * 
	 */
	public static final class permission {
		/** 推送消息 */
		public static final String JPUSH_MESSAGE = "com.android.kuquo.permission.JPUSH_MESSAGE";
	}
}

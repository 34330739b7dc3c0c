// Stand-in for the social SDK's sign-in handler: the platform's answer comes back through authorizeCallBack, as from the platform's app.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public abstract class UMSsoHandler {

	private static final int REQUEST_CODE_BASE = 5650;

	private final SHARE_MEDIA mPlatform;
	private SocializeListeners.UMAuthListener mListener;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public static int getRequestCode(SHARE_MEDIA platform) {
		return REQUEST_CODE_BASE + platform.ordinal();
	}

	public int getRequestCode() {
		return getRequestCode(mPlatform);
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** 开始授权：替身不启动平台应用，平台的“同意”随后由主线程送回 */
	public void authorize(SocializeListeners.UMAuthListener listener) {
		mListener = listener;
		new Handler(Looper.getMainLooper()).post(
				() -> authorizeCallBack(getRequestCode(), Activity.RESULT_OK, null));
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		SocializeListeners.UMAuthListener listener = mListener;
		mListener = null;
		if (listener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel(mPlatform);
			return;
		}
		Bundle value = new Bundle();
		// The uid is fixed per platform, e.g. "sina-uid", and data is ignored, where the SDK takes
		// the uid from the platform's reply; so every sign-in on one platform gives the same uid.
		value.putString("uid", mPlatform.name().toLowerCase() + "-uid");
		listener.onComplete(value, mPlatform);
	}
}

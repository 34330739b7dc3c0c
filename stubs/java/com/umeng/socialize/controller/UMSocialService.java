// Stand-in for the social SDK's service: sign-in and user info answered here, on the main thread, without the platforms' services.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** 授权：交给该平台加入的 handler */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		getConfig().getSsoHandler(UMSsoHandler.getRequestCode(platform)).authorize(listener);
	}

	/** 用户信息：微信与微博/QQ 的键名不同 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		// The nickname is fixed per platform, e.g. "qq-user" for QQ, where the SDK gives the
		// account's own name from the platform.
		String nick = platform.name().toLowerCase() + "-user";
		// 替身没有头像，地址为空
		if (platform == SHARE_MEDIA.WEIXIN) {
			info.put("nickname", nick);
			info.put("headimgurl", "");
		} else {
			info.put("screen_name", nick);
			info.put("profile_image_url", "");
		}
		mHandler.post(() -> listener.onComplete(HttpURLConnection.HTTP_OK, info));
	}
}

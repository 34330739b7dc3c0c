// Stand-in for the social SDK's platform list: the three platforms LoginActivity signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, WEIXIN, QQ
}

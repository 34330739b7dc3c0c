/*
 * Plain bean; ImageAdapter loads its pic into the home banner.
 */
package com.android.kuquo.entity;

/**
 * 首页广告
 */
public class Advertisement {
	private String url; // 点击打开的地址
	private String pic; // 图片地址

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

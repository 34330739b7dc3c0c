/*
 * Holds only a picture path and is not Serializable.
 */
package com.android.kuquo.entity;

/**
 * 首页广告位图片
 */
public class IndexAdv {
	private String pic; // 图片路径

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

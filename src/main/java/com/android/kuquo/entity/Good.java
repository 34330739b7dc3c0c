/*
 * Holds only an image URL and is not Serializable.
 */
package com.android.kuquo.entity;

/**
 * 店铺的上新商品
 */
public class Good {
	private String pic; // 图片地址

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

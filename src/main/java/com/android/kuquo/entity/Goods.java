/*
 * Serializable product summary whose price stays a string, so it is shown as received rather than
 * formatted.
 */
package com.android.kuquo.entity;

/**
 * 首页全部商品
 */
public class Goods extends Base {
	private static final long serialVersionUID = -1203817386513376601L;
	private String price; // 价格
	private String pic; // 图片地址

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

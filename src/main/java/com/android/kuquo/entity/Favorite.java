/*
 * Plain bean for one favorited product that is not Serializable. Price and sales count are kept as
 * strings, so arithmetic or sorting needs them parsed first.
 */
package com.android.kuquo.entity;

/**
 * 收藏
 */
public class Favorite {
	private String goodId; // 商品ID
	private String goodName; // 商品名称
	private String goodPrice; // 价格
	/**
	 * Holds the sales count as text, e.g. "120".
	 */
	private String count; // 销量
	private String goodPic; // 商品图片

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getGoodPic() {
		return goodPic;
	}

	public void setGoodPic(String goodPic) {
		this.goodPic = goodPic;
	}
}

/*
 * Serializable home product; Home2GridViewAdapter shows its name, its price behind a yuan sign,
 * and its pic.
 */
package com.android.kuquo.entity;

/**
 * 首页最新上架商品
 */
public class IndexGood extends Base {
	private static final long serialVersionUID = 1835921104496398171L;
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

/*
 * Serializable category with a picture; CategoryChildAdapter and Home2Adapter show its name and
 * pic. goodlist stays null until it is set.
 */
package com.android.kuquo.entity;

import java.util.List;

/**
 * 商品分类（首页楼层带商品）
 */
public class GoodType extends Base {
	private static final long serialVersionUID = 6606384121786960342L;
	private String pic; // 分类图片
	private List<Product> goodlist; // 分类下的商品

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public List<Product> getGoodlist() {
		return goodlist;
	}

	public void setGoodlist(List<Product> goodlist) {
		this.goodlist = goodlist;
	}
}

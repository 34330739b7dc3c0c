package com.android.kuquo.entity;

import java.util.List;

/**
 * 店铺
 */
public class Shop extends Base {
	private static final long serialVersionUID = -8126512286390391840L;
	private String shoplogo; // 店铺logo
	private List<Good> goodlists; // 店铺商品

	public String getShoplogo() {
		return shoplogo;
	}

	public void setShoplogo(String shoplogo) {
		this.shoplogo = shoplogo;
	}

	public List<Good> getGoodlists() {
		return goodlists;
	}

	public void setGoodlists(List<Good> goodlists) {
		this.goodlists = goodlists;
	}
}

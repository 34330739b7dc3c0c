/*
 * Describes one good within an order by name, price, money value, order number and ID. Every
 * value, prices included, is a String, so callers must parse before any arithmetic. Property names
 * follow the getters, as goodid does for getGoodid.
 */
package com.android.kuquo.entity;

/**
 * 订单的商品信息
 *
 */
public class OrderGood {

	private String goodName;
	private String goodPrice;
	private String money;
	private String orderNumber;
	private String goodid;

	public String getGoodid() {
		return goodid;
	}

	public void setGoodid(String goodid) {
		this.goodid = goodid;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

}

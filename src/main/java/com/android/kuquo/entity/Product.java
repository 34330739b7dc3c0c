/*
 * Serializable product used by the list, group-buy and flash-sale screens. Its prices are strings
 * except priceGroupBuy, a Double that GoodGroupListAdapter both displays and adds to the cart.
 */
package com.android.kuquo.entity;

import java.util.Date;

/**
 * 商品（列表、团购、限时抢购）
 */
public class Product extends Base {
	private static final long serialVersionUID = 2931571437702431297L;
	private String code; // 商品编码
	private String price; // 价格
	private String priceMarket; // 市场价
	private String pic; // 图片地址
	private String totalSales; // 销量
	/**
	 * Must be set before the product is added through GoodGroupListAdapter, which calls toString
	 * on it and uses it as the cart line's total.
	 */
	private Double priceGroupBuy; // 团购/抢购价
	/**
	 * Boxed and may be null; the group-buy list shows null as 0.
	 */
	private Integer groupNumber; // 已团人数
	private Date endTime; // 结束时间

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceMarket() {
		return priceMarket;
	}

	public void setPriceMarket(String priceMarket) {
		this.priceMarket = priceMarket;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTotalSales() {
		return totalSales;
	}

	public void setTotalSales(String totalSales) {
		this.totalSales = totalSales;
	}

	public Double getPriceGroupBuy() {
		return priceGroupBuy;
	}

	public void setPriceGroupBuy(Double priceGroupBuy) {
		this.priceGroupBuy = priceGroupBuy;
	}

	public Integer getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(Integer groupNumber) {
		this.groupNumber = groupNumber;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}

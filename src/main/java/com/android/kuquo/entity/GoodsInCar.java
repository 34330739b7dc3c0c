/*
 * Serializable cart line. GoodGroupListAdapter creates one for a new product and, for a repeat,
 * raises count and totalMoney on the existing line instead.
 */
package com.android.kuquo.entity;

/**
 * 购物车中的商品
 */
public class GoodsInCar extends Base {
	private static final long serialVersionUID = 5120463925817742813L;
	private String code; // 商品编码
	private String goodId; // 商品ID
	/**
	 * The unit price is text while totalMoney is a Double, and GoodGroupListAdapter adds to
	 * totalMoney rather than recomputing it from this field.
	 */
	private String price; // 单价
	private String pic; // 图片地址
	private String specificationVal; // 规格值ID，逗号分隔
	/**
	 * Boxed, so it is null until set; code that adds to it, as the group-buy adapter does, needs
	 * it set first.
	 */
	private Integer count; // 数量
	private Double totalMoney; // 小计
	private int totlaCount; // 可购买的最大数量
	private boolean isChoice; // 是否选中结算

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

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

	public String getSpecificationVal() {
		return specificationVal;
	}

	public void setSpecificationVal(String specificationVal) {
		this.specificationVal = specificationVal;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public int getTotlaCount() {
		return totlaCount;
	}

	public void setTotlaCount(int totlaCount) {
		this.totlaCount = totlaCount;
	}

	public boolean getIsChoice() {
		return isChoice;
	}

	public void setIsChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}
}

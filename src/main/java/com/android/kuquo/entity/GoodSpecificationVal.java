/*
 * Holds one value of a good's specification together with the IDs of the specification, the good
 * and the warehouse it belongs to, behind plain getters and setters.
 */
package com.android.kuquo.entity;

/**
 * 商品规格
 */
public class GoodSpecificationVal extends Base {
	
	private static final long serialVersionUID = -1495706088831590477L;
	/**
	 * All four fields are Strings, IDs included, and stay null until set.
	 */
	private String goodSpecificationId; // 规格ID
	private String value; // 值
	private String goodId; // 商品ID
	private String wareId; // 仓库id
	
	public String getGoodSpecificationId() {
		return goodSpecificationId;
	}

	public String getValue() {
		return value;
	}

	public void setGoodSpecificationId(String goodSpecificationId) {
		this.goodSpecificationId = goodSpecificationId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getGoodId() {
		return goodId;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public String getWareId() {
		return wareId;
	}

	public void setWareId(String wareId) {
		this.wareId = wareId;
	}

}

/*
 * Plain bean for one order row that is not Serializable. Every field, including money and the
 * three states, is a string, so values are shown as received and must be parsed before any
 * arithmetic or comparison.
 */
package com.android.kuquo.entity;

/**
 * 订单列表项
 */
public class OrderInfo {
	private String id; // 订单ID
	private String code; // 订单号
	private String money; // 金额
	private String state; // 审核状态
	private String deliveryState; // 发货状态
	private String paymentState; // 付款状态
	/**
	 * Holds one picture URL for the whole order row.
	 */
	private String pic; // 商品图片

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDeliveryState() {
		return deliveryState;
	}

	public void setDeliveryState(String deliveryState) {
		this.deliveryState = deliveryState;
	}

	public String getPaymentState() {
		return paymentState;
	}

	public void setPaymentState(String paymentState) {
		this.paymentState = paymentState;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

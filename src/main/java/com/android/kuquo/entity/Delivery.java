/*
 * Serializable delivery option extending Base; the fee is boxed and stays null until set.
 */
package com.android.kuquo.entity;

/**
 * 送货方式
 */
public class Delivery extends Base {
	private static final long serialVersionUID = 7432385329861530414L;
	private Double deliveryFee; // 运费

	public Double getDeliveryFee() {
		return deliveryFee;
	}

	public void setDeliveryFee(Double deliveryFee) {
		this.deliveryFee = deliveryFee;
	}
}

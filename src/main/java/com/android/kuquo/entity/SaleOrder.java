package com.android.kuquo.entity;

import java.util.List;

/**
 * 提交的订单
 */
public class SaleOrder {
	private Double orderMoney; // 订单总额
	private CustomerAddress address; // 收货地址
	private Delivery delivery; // 送货方式
	private Payment payment; // 付款方式
	private List<GoodsInCar> goodsInCars; // 商品

	public Double getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(Double orderMoney) {
		this.orderMoney = orderMoney;
	}

	public CustomerAddress getAddress() {
		return address;
	}

	public void setAddress(CustomerAddress address) {
		this.address = address;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	public Payment getPayment() {
		return payment;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public List<GoodsInCar> getGoodsInCars() {
		return goodsInCars;
	}

	public void setGoodsInCars(List<GoodsInCar> goodsInCars) {
		this.goodsInCars = goodsInCars;
	}
}

/*
 * Carries a payment amount, a remark and the IDs of the selected goods. paymentFee is a boxed
 * Double and may be null; getIdArr returns the stored array itself, not a copy.
 */
package com.android.kuquo.entity;

/**
 * 支付
 */
public class Payment extends Base {
	private Double paymentFee; // 支付金额，运费、总额等
	private String remark; // 备注
	private String[] idArr; // 选中商品的id
	public Double getPaymentFee() {
		return paymentFee;
	}
	public String getRemark() {
		return remark;
	}
	public void setPaymentFee(Double paymentFee) {
		this.paymentFee = paymentFee;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String[] getIdArr() {
		return idArr;
	}
	public void setIdArr(String[] idArr) {
		this.idArr = idArr;
	} 
}

/*
 * Delivery address bean that gets id and name from Base and is Serializable through it.
 */
package com.android.kuquo.entity;

/**
 * 收货地址
 */
public class CustomerAddress extends Base {
	private static final long serialVersionUID = -3361540839236401178L;
	private String mobile; // 手机
	private String address; // 省市区
	private String street; // 街道
	/**
	 * Kept as a string, so leading zeros survive.
	 */
	private String zipCode; // 邮编
	private String phone; // 电话
	/**
	 * Stored as a string flag, so a check must compare text, e.g. "0".equals(getIsDefault()), not
	 * a number.
	 */
	private String isDefault; // "0"为默认地址

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}

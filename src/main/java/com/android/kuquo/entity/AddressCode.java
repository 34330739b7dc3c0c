/*
 * Plain bean with no behavior; unlike the Base subclasses, it is not Serializable.
 */
package com.android.kuquo.entity;

/**
 * 省市区（城市数据库）
 */
public class AddressCode {
	private String pcode; // 编码，下一级按它查询
	private String name; // 名称

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Shared id and name for the Serializable entities. Subclasses inherit Serializable and declare
 * their own serialVersionUID.
 */
package com.android.kuquo.entity;

import java.io.Serializable;

/**
 * 实体基类：编号与名称
 */
public class Base implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -4308012873423478652L;
	private String id; // 编号
	private String name; // 名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

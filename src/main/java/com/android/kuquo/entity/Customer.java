/*
 * Plain bean holding the member fields used across login, registration, password change and
 * third-party login. It has no behavior and, unlike the Base subclasses, is not Serializable.
 */
package com.android.kuquo.entity;

/**
 * 会员（登录、注册、修改密码、第三方登录时提交）
 */
public class Customer {
	private String code; // 会员代码
	private String pwd; // 密码
	private String newPwd; // 新密码
	private String email; // 邮箱
	private String mobile; // 手机
	private String uid; // 第三方uid
	/**
	 * Boxed, so it stays null until set instead of defaulting to 0 as an int would.
	 */
	private Integer loginType; // 第三方登录类型
	private String nick; // 昵称
	/**
	 * The field and its accessors keep the spelling iamgeUrl, so the bean property name seen by
	 * reflection-based tools is iamgeUrl too.
	 */
	private String iamgeUrl; // 头像地址

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Integer getLoginType() {
		return loginType;
	}

	public void setLoginType(Integer loginType) {
		this.loginType = loginType;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIamgeUrl() {
		return iamgeUrl;
	}

	public void setIamgeUrl(String iamgeUrl) {
		this.iamgeUrl = iamgeUrl;
	}
}

/*
 * Bean holding only a user's code, set and read through its accessors.
 */
package com.pl4.entity.sys;

/**
 * @Description: 登录用户，登录后存放在HttpSession的"SESSION_KEY_USER"属性中
 */
public class User {

	private String user_code;

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

}

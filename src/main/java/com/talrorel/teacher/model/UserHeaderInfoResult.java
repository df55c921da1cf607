/*
 * Serializable holder for four user strings, Userid, Logintime, Checkcode and nickname, each read
 * and set through a plain getter and setter with no validation.
 */
package com.talrorel.teacher.model;

import java.io.Serializable;

public class UserHeaderInfoResult implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * All four fields start as null; nickname has no initializer but is null by Java's default.
	 */
	private String Userid = null;
	private String Logintime = null;
	private String Checkcode = null;
	private String nickname;
	
	public String getUserid() {
		return Userid;
	}
	public void setUserid(String userid) {
		Userid = userid;
	}
	public String getLogintime() {
		return Logintime;
	}
	public void setLogintime(String logintime) {
		Logintime = logintime;
	}
	public String getCheckcode() {
		return Checkcode;
	}
	public void setCheckcode(String checkcode) {
		Checkcode = checkcode;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}

/*
 * Serializable bean of four strings, Userid, Logintime, Checkcode and nickname, each with a getter
 * and setter. The first three are set to null explicitly, nickname is null by Java default, and
 * serialVersionUID is fixed at 1.
 */
package com.talrorel.teacher.vender.model;

import java.io.Serializable;

public class UserHeaderInfoResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String Userid = null;
	private String Logintime = null;
	private String Checkcode = null;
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
	private String nickname;
	
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}

/*
 * Keeps a single shared holder for the current user, the current role and two bound ids. The
 * instance is created when getInstance first loads the nested holder class. init puts a fresh
 * UserInfo in place and takes currRole from its highest role. Apart from init, the fields change
 * only through their setters. isUserInfoEmpty always returns false.
 */
package com.talrorel.teacher.talrorel.common.util;

import com.talrorel.teacher.common.bean.UserInfo;

public class UserManager {


	private UserInfo userInfo;
	private UserInfo.Role currRole;
	private int bindInst;
	private int bindAgent;
	/**
	 * The JVM initializes this nested class once, on first use, so every getInstance call returns
	 * the same UserManager.
	 */
	static class UserManagerHolder {
		static UserManager instance = new UserManager();
	}

	public static UserManager getInstance() {
		return UserManagerHolder.instance;
	}

	private UserManager() {
	}

	/**
	 * currRole is read from the new UserInfo only here, so a later setUserInfo does not update the
	 * role.
	 */
	public void init() {
		this.userInfo = new UserInfo();
		this.currRole = userInfo.getHighestRole();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Returns false whatever userInfo holds, so callers that test it go ahead as if a user is
	 * present.
	 */
	public boolean isUserInfoEmpty() {
		return false;
	}

	public UserInfo.Role getCurrRole() {
		return currRole;
	}

	public void setCurrRole(UserInfo.Role currRole) {
		this.currRole = currRole;
	}

	public int getBindInst() {
		return bindInst;
	}

	public void setBindInst(int bindInst) {
		this.bindInst = bindInst;
	}

	public int getBindAgent() {
		return bindAgent;
	}

	public void setBindAgent(int bindAgent) {
		this.bindAgent = bindAgent;
	}
}

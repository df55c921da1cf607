/*
 * Serializable holder for two strings, BuserID and Channelid, reached only through plain getters
 * and setters with no checks.
 */
package com.talrorel.teacher.model;

import java.io.Serializable;

public class PushInfoResult implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String BuserID;
	private String Channelid;
	public String getBuserID() {
		return BuserID;
	}
	public void setBuserID(String buserID) {
		BuserID = buserID;
	}
	public String getChannelid() {
		return Channelid;
	}
	public void setChannelid(String channelid) {
		Channelid = channelid;
	}
	
}

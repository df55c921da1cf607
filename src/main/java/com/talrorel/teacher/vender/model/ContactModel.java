/*
 * Plain holder for one address-book contact: id, uuid, name, avatar, a gennre code and the sort
 * letters used to group the list, with getters and setters and no logic.
 */
package com.talrorel.teacher.vender.model;

/**
 * 通讯录联系人: 昵称, 头像, 身份(gennre 11 为学生), id, uuid, 以及分组用的拼音首字母
 */
public class ContactModel {
	private String id;
	private String uuid;
	private String name;
	private String avatar;
	/**
	 * An int code that reads 0 until it is set.
	 */
	private int gennre;
	/**
	 * Used for grouping, so contacts with the same letters fall under one heading.
	 */
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGennre() {
		return gennre;
	}

	public void setGennre(int gennre) {
		this.gennre = gennre;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

/*
 * Maps one row of tb_user through ORMLite with a user's id, name, avatar and genre.
 */
package com.talrorel.teacher.vender.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户(融云联系人)的本地缓存: id, 昵称, 头像, 身份(genre 11 为学生)
 */
@DatabaseTable(tableName = "tb_user")
public class UserBean {
	/**
	 * The id is the primary key that ORMLite uses to find and update the row.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String avatar;
	/**
	 * Stored as an int column; a user saved without a genre gets 0.
	 */
	@DatabaseField
	private int genre;
	@DatabaseField(width = 32)
	private String uuid;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGenre() {
		return genre;
	}

	public void setGenre(int genre) {
		this.genre = genre;
	}
}

/*
 * Maps one row of the tb_class table through ORMLite, holding a class's id, name and avatar.
 */
package com.talrorel.teacher.vender.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 班级(融云群组)的本地缓存: id, 名称, 头像
 */
@DatabaseTable(tableName = "tb_class")
public class ClassBean {
	/**
	 * The id is the primary key, so a second record with the same id refers to the same row
	 * instead of adding another.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String avatar;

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
}

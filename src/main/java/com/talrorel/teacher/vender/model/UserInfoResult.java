/*
 * Carries a user's full profile as one serializable object, with plain getters and setters and no
 * checks, so every value is kept exactly as given, null included. Number-like values come in mixed
 * types: some are ints or a float, while money, the two rating totals and all times are Strings,
 * so any arithmetic or comparison on those needs parsing first.
 */
package com.talrorel.teacher.vender.model;

import java.io.Serializable;

/**
 * 用户的完整信息, 由 UserInfoUtils 存入和读出 config 配置
 */
public class UserInfoResult implements Serializable {
	/**
	 * Fixed at 1 so stored copies keep reading back; changing it makes objects serialized earlier
	 * fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int id, unlike the String ids of the cached user and class beans; it is 0 until set.
	 */
	private int id;
	private int status;
	private String telephoneLocal;
	private String username;
	private String usernameLocal;
	private String nickname;// 昵称
	private String nicknameLocal;// 昵称国际化
	/**
	 * gold is a float while money is a String, so combining the two needs money parsed first.
	 */
	private float gold;
	private String money;
	/**
	 * genre holds the code and genreLocal a separate text for it; setting one never updates the
	 * other.
	 */
	private int genre;
	private String genreLocal;
	private int level;
	private String note;
	/**
	 * All three times are Strings in whatever form they were set with, so ordering them needs
	 * parsing rather than a string comparison.
	 */
	private String lastLoginTime;
	private String createTime;
	private String modifyTime;
	/**
	 * rateAvg and rateTotal are Strings while rateCount is an int; an average worked out from them
	 * needs rateTotal parsed and a rateCount of 0 handled before dividing.
	 */
	private String rateAvg;
	private String rateTotal;
	private int rateCount;
	/**
	 * An int code that is only stored here and not interpreted.
	 */
	private int language;
	private String modelType;
	/**
	 * An int that reads 0 when it was never set.
	 */
	private int sex;
	private String avatar;// 头像图片
	private String avatarLocal;// 头像图片国际化
	private String teacherNO;// 教师编号
	private String currentAreaID;
	private String currentAreaIDLocalName;// 所属区域名称
	private String schoolIDLocalName;// 所属学校名称
	private String teacherClass;// 所教班级组
	private String teacherSubject;// 所教课程
	/**
	 * An int status that starts at 0 until it is set.
	 */
	private int authStatus;// 认证状态
	/**
	 * A String, the same type the user and contact beans use for their uuid.
	 */
	private String uuid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTelephoneLocal() {
		return telephoneLocal;
	}

	public void setTelephoneLocal(String telephoneLocal) {
		this.telephoneLocal = telephoneLocal;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameLocal() {
		return usernameLocal;
	}

	public void setUsernameLocal(String usernameLocal) {
		this.usernameLocal = usernameLocal;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNicknameLocal() {
		return nicknameLocal;
	}

	public void setNicknameLocal(String nicknameLocal) {
		this.nicknameLocal = nicknameLocal;
	}

	public float getGold() {
		return gold;
	}

	public void setGold(float gold) {
		this.gold = gold;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getGenre() {
		return genre;
	}

	public void setGenre(int genre) {
		this.genre = genre;
	}

	public String getGenreLocal() {
		return genreLocal;
	}

	public void setGenreLocal(String genreLocal) {
		this.genreLocal = genreLocal;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getRateAvg() {
		return rateAvg;
	}

	public void setRateAvg(String rateAvg) {
		this.rateAvg = rateAvg;
	}

	public String getRateTotal() {
		return rateTotal;
	}

	public void setRateTotal(String rateTotal) {
		this.rateTotal = rateTotal;
	}

	public int getRateCount() {
		return rateCount;
	}

	public void setRateCount(int rateCount) {
		this.rateCount = rateCount;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarLocal() {
		return avatarLocal;
	}

	public void setAvatarLocal(String avatarLocal) {
		this.avatarLocal = avatarLocal;
	}

	public String getTeacherNO() {
		return teacherNO;
	}

	public void setTeacherNO(String teacherNO) {
		this.teacherNO = teacherNO;
	}

	public String getCurrentAreaID() {
		return currentAreaID;
	}

	public void setCurrentAreaID(String currentAreaID) {
		this.currentAreaID = currentAreaID;
	}

	public String getCurrentAreaIDLocalName() {
		return currentAreaIDLocalName;
	}

	public void setCurrentAreaIDLocalName(String currentAreaIDLocalName) {
		this.currentAreaIDLocalName = currentAreaIDLocalName;
	}

	public String getSchoolIDLocalName() {
		return schoolIDLocalName;
	}

	public void setSchoolIDLocalName(String schoolIDLocalName) {
		this.schoolIDLocalName = schoolIDLocalName;
	}

	public String getTeacherClass() {
		return teacherClass;
	}

	public void setTeacherClass(String teacherClass) {
		this.teacherClass = teacherClass;
	}

	public String getTeacherSubject() {
		return teacherSubject;
	}

	public void setTeacherSubject(String teacherSubject) {
		this.teacherSubject = teacherSubject;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}

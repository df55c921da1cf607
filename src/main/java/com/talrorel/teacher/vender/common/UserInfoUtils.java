/*
 * Persists the signed-in user's data in the private SharedPreferences file "config" and reads it
 * back. Two sets of keys live there: a short login header (Userid, Logintime, Checkcode, nickname)
 * and the full profile. Each set has its own save, get and clear method, and a generic string get
 * and set cover any other key. The get methods return null until the record's marker field
 * (Userid, or a nonzero id) has been stored, so a save must come first. Both sets share the
 * "nickname" key, so saving or clearing one set changes what the other reads back.
 */
package com.talrorel.teacher.vender.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrorel.teacher.vender.model.UserHeaderInfoResult;
import com.talrorel.teacher.vender.model.UserInfoResult;

public class UserInfoUtils {

	/**
	 * Same value as Context.MODE_PRIVATE, so the "config" file is created private to this app.
	 */
	private static final int MODE_PRIVATE = 0;

	/**
	 * 存储用户的基本信息
	 */
	public static void saveLoginInfo(Context context, UserHeaderInfoResult info) {
		// Keys are written only for non-null fields, so a null field leaves any earlier stored
		// value in place instead of erasing it; e.g. saving a header with a null Checkcode keeps
		// the previous Checkcode.
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();

		if (info.getUserid() != null) {
			editor.putString("Userid", info.getUserid());
		}
		if (info.getLogintime() != null) {
			editor.putString("Logintime", info.getLogintime());
		}
		if (info.getCheckcode() != null) {
			editor.putString("Checkcode", info.getCheckcode());
		}
		if (info.getNickname() != null) {
			// This key is shared with the profile: saveUserInfo also writes it and clearUserInfo
			// removes it, so whichever save commits last wins.
			editor.putString("nickname", info.getNickname());
		}
		
		// commit() writes the file synchronously on the calling thread before returning.
		editor.commit();
	}

	/**
	 * 调取用户的基本信息
	 */
	public static UserHeaderInfoResult getLoginInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);

		String Userid = sharedPre.getString("Userid", null);
		String Logintime = sharedPre.getString("Logintime", null);
		String Checkcode = sharedPre.getString("Checkcode", null);
		String nickname = sharedPre.getString("nickname", null);

		UserHeaderInfoResult info = null;
		// Userid decides presence: without it the method returns null even if the other three keys
		// remain, e.g. before the first saveLoginInfo or after clearLoginInfo.
		if (Userid != null) {
			info = new UserHeaderInfoResult();
			info.setUserid(Userid);
			info.setLogintime(Logintime);
			info.setCheckcode(Checkcode);
			info.setNickname(nickname);
		}

		return info;
	}

	/**
	 * 清除用户的基本信息
	 */
	public static void clearLoginInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();

		// Removes exactly the four keys saveLoginInfo writes; profile keys stay, except the shared
		// nickname, so a later getUserInfo returns a null nickname.
		editor.remove("Userid");
		editor.remove("Logintime");
		editor.remove("Checkcode");
		editor.remove("nickname");
		
		editor.commit();
	}

	/**
	 * 存储用户的完整信息
	 */
	public static void saveUserInfo(Context context, UserInfoResult info) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();

		// Numeric fields use 0 as "unset": a 0 is not written, so an earlier nonzero value
		// survives; e.g. saving level 0 after level 3 leaves 3 stored, and getUserInfo returns 3.
		// An id of 0 is never stored, so getUserInfo keeps returning null if no id was saved
		// before.
		if (info.getId() != 0) {
			editor.putInt("id", info.getId());
		}

		if (info.getStatus() != 0) {
			editor.putInt("status", info.getStatus());
		}

		if (info.getTelephoneLocal() != null) {
			editor.putString("telephoneLocal", info.getTelephoneLocal());
		}

		if (info.getUsername() != null) {
			editor.putString("username", info.getUsername());
		}

		if (info.getUsernameLocal() != null) {
			editor.putString("usernameLocal", info.getUsernameLocal());
		}

		if (info.getGold() != 0) {
			// gold is stored as a float and must be read with getFloat, as getUserInfo does.
			editor.putFloat("gold", info.getGold());
		}

		if (info.getMoney() != null) {
			editor.putString("money", info.getMoney());
		}

		if (info.getGenre() != 0) {
			editor.putInt("genre", info.getGenre());
		}

		if (info.getGenreLocal() != null) {
			editor.putString("genreLocal", info.getGenreLocal());
		}

		if (info.getLevel() != 0) {
			editor.putInt("level", info.getLevel());
		}

		if (info.getNote() != null) {
			editor.putString("note", info.getNote());
		}

		if (info.getLastLoginTime() != null) {
			editor.putString("lastLoginTime", info.getLastLoginTime());
		}

		if (info.getCreateTime() != null) {
			editor.putString("createTime", info.getCreateTime());
		}

		if (info.getModifyTime() != null) {
			editor.putString("modifyTime", info.getModifyTime());
		}

		if (info.getRateAvg() != null) {
			editor.putString("rateAvg", info.getRateAvg());
		}

		if (info.getRateTotal() != null) {
			editor.putString("rateTotal", info.getRateTotal());
		}

		if (info.getRateCount() != 0) {
			editor.putInt("rateCount", info.getRateCount());
		}

		if (info.getLanguage() != 0) {
			editor.putInt("language", info.getLanguage());
		}

		if (info.getModelType() != null) {
			editor.putString("modelType", info.getModelType());
		}

		if (info.getSex() != 0) {
			editor.putInt("sex", info.getSex());
		}

		if (info.getAvatar() != null) {
			editor.putString("avatar", info.getAvatar());
		}

		if (info.getMoney() != null) {
			editor.putString("money", info.getMoney());
		}

		if (info.getNickname() != null) {
			editor.putString("nickname", info.getNickname());
		}

		if (info.getNicknameLocal() != null) {
			editor.putString("nicknameLocal", info.getNicknameLocal());
		}

		if (info.getAvatarLocal() != null) {
			editor.putString("avatarLocal", info.getAvatarLocal());
		}

		if (info.getTeacherNO() != null) {
			editor.putString("teacherNO", info.getTeacherNO());
		}

		if (info.getCurrentAreaIDLocalName() != null) {
			editor.putString("currentAreaIDLocalName", info.getCurrentAreaIDLocalName());
		}

		if (info.getCurrentAreaID() != null) {
			editor.putString("currentAreaID", info.getCurrentAreaID());
		}

		if (info.getSchoolIDLocalName() != null) {
			editor.putString("schoolIDLocalName", info.getSchoolIDLocalName());
		}

		if (info.getTeacherClass() != null) {
			editor.putString("teacherClass", info.getTeacherClass());
		}

		if (info.getTeacherSubject() != null) {
			editor.putString("teacherSubject", info.getTeacherSubject());
		}

		if (info.getAuthStatus() != 0) {
			editor.putInt("authStatus", info.getAuthStatus());
		}

		if (info.getUuid() != null) {
			editor.putString("uuid", info.getUuid());
		}
		
		editor.commit();
	}

	/**
	 * 调取用户的完整信息
	 */
	public static UserInfoResult getUserInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);

		// Each key is read with the same type its save used (int, float or String);
		// SharedPreferences throws ClassCastException when a stored value has a different type
		// from the getter.
		int id = sharedPre.getInt("id", 0);
		int status = sharedPre.getInt("status", 0);
		String telephoneLocal = sharedPre.getString("telephoneLocal", null);
		String username = sharedPre.getString("username", null);
		String usernameLocal = sharedPre.getString("usernameLocal", null);
		String nickname = sharedPre.getString("nickname", null);// 昵称
		String nicknameLocal = sharedPre.getString("nicknameLocal", null);// 昵称国际化
		float gold = sharedPre.getFloat("gold", 0);
		String money = sharedPre.getString("money", null);
		int genre = sharedPre.getInt("genre", 0);
		String genreLocal = sharedPre.getString("genreLocal", null);
		int level = sharedPre.getInt("level", 0);
		String note = sharedPre.getString("note", null);
		String lastLoginTime = sharedPre.getString("lastLoginTime", null);
		String createTime = sharedPre.getString("createTime", null);
		String modifyTime = sharedPre.getString("modifyTime", null);
		String rateAvg = sharedPre.getString("rateAvg", null);
		String rateTotal = sharedPre.getString("rateTotal", null);
		int rateCount = sharedPre.getInt("rateCount", 0);
		int language = sharedPre.getInt("language", 0);
		String modelType = sharedPre.getString("modelType", null);
		int sex = sharedPre.getInt("sex", 0);
		String avatar = sharedPre.getString("avatar", null);// 头像图片
		String teacherNO = sharedPre.getString("teacherNO", null);// 教师编号
		String currentAreaIDLocalName = sharedPre.getString("currentAreaIDLocalName", null);// 所属区域名称
		String schoolIDLocalName = sharedPre.getString("schoolIDLocalName", null);// 所属学校名称
		String teacherClass = sharedPre.getString("teacherClass", null);// 所教班级组
		String teacherSubject = sharedPre.getString("teacherSubject", null);// 所教课程
		int authStatus = sharedPre.getInt("authStatus", 0);// 认证状态
		String uuid = sharedPre.getString("uuid", null);
		
		String currentAreaID = sharedPre.getString("currentAreaID", null);

		// id 0 is the default for a missing key, so an unsaved or cleared profile returns null and
		// callers must handle that; other stored keys are ignored in this case.
		if (id == 0) {
			return null;
		} else {
			String avatarLocal = sharedPre.getString("avatarLocal", null);// 头像图片

			UserInfoResult info = new UserInfoResult();
			info.setId(id);
			info.setStatus(status);
			info.setTelephoneLocal(telephoneLocal);
			info.setUsername(username);
			info.setUsernameLocal(usernameLocal);
			info.setGold(gold);
			info.setMoney(money);
			info.setGenre(genre);
			info.setGenreLocal(genreLocal);
			info.setLevel(level);
			info.setNote(note);
			info.setLastLoginTime(lastLoginTime);
			info.setCreateTime(createTime);
			info.setModifyTime(modifyTime);
			info.setRateAvg(rateAvg);
			info.setRateTotal(rateTotal);
			info.setRateCount(rateCount);
			info.setLanguage(language);
			info.setModelType(modelType);
			info.setSex(sex);
			info.setAvatar(avatar);
			info.setMoney(money);
			info.setNickname(nickname);
			info.setNicknameLocal(nicknameLocal);
			info.setAvatarLocal(avatarLocal);
			info.setTeacherNO(teacherNO);
			info.setCurrentAreaIDLocalName(currentAreaIDLocalName);
			info.setSchoolIDLocalName(schoolIDLocalName);
			info.setTeacherClass(teacherClass);
			info.setTeacherSubject(teacherSubject);
			info.setAuthStatus(authStatus);
			info.setUuid(uuid);
			
			info.setCurrentAreaID(currentAreaID);

			return info;
		}
	}

	/**
	 * 清除用户的完整信息
	 */
	public static void clearUserInfo(Context context) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();

		// Removes every key saveUserInfo can write, including the shared nickname, so getLoginInfo
		// afterwards returns the header with a null nickname.
		editor.remove("id");
		editor.remove("status");
		editor.remove("telephoneLocal");
		editor.remove("username");
		editor.remove("usernameLocal");
		editor.remove("gold");
		editor.remove("money");
		editor.remove("genre");
		editor.remove("genreLocal");
		editor.remove("level");
		editor.remove("note");
		editor.remove("lastLoginTime");
		editor.remove("createTime");
		editor.remove("modifyTime");
		editor.remove("rateAvg");
		editor.remove("rateTotal");
		editor.remove("rateCount");
		editor.remove("language");
		editor.remove("modelType");
		editor.remove("sex");
		editor.remove("avatar");
		editor.remove("nickname");
		editor.remove("nicknameLocal");
		editor.remove("avatarLocal");
		editor.remove("teacherNO");
		editor.remove("currentAreaIDLocalName");
		editor.remove("schoolIDLocalName");
		editor.remove("teacherClass");
		editor.remove("teacherSubject");
		editor.remove("authStatus");
		editor.remove("uuid");
		
		editor.remove("currentAreaID");

		editor.commit();
	}
	
	/**
	 * 存储个人配置信息
	 */
	public static void setPreferencesData(Context context, String key, String value) {
		// Any caller-chosen key lands in the same "config" file as the keys above, so a key equal
		// to one of them overwrites that value; e.g. putting a String under "id" makes
		// getUserInfo's getInt on it throw ClassCastException.
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 调取个人配置信息
	 */
	public static String getPreferencesData(Context context, String key) {
		SharedPreferences sharedPre = context.getSharedPreferences("config", MODE_PRIVATE);
		// Returns null when the key has never been set or has been removed.
		String value = sharedPre.getString(key, null);
		return value;
	}
	
}

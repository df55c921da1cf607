/*
 * Static helpers that read and write the private "config" SharedPreferences file, which all four
 * methods share. saveUserInfo copies a UserInfoResult profile into it key by key. clearUserInfo
 * removes that same key set, and clearLoginInfo removes a separate group of four login keys.
 * saveValue stores any single string under a key chosen by the caller. Each method opens the file
 * again and ends with a synchronous commit, so the calls can come in any order and each is
 * finished on disk when it returns.
 */
package com.talrorel.teacher.vender.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrorel.teacher.vender.model.UserInfoResult;

public final class UserPrefs {
	
	//清空登录信息 Userid,Logintime,Checkcode,nickname
	public static void clearLoginInfo(Context context){
		// Uses the same "config" file as every other method here. Of the four removed keys, only
		// "nickname" is also in the set that clearUserInfo removes.
		SharedPreferences mSharedPreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = mSharedPreferences.edit();  
        editor.remove("Userid");
        editor.remove("Logintime");
        editor.remove("Checkcode");
        editor.remove("nickname");
        // commit() writes synchronously on the calling thread, so the removals are stored before
        // the method returns; its boolean result is ignored.
        editor.commit();
	}
	
	// 保存用户信息
	public static void saveUserInfo(Context context,UserInfoResult info){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = mSharedPreferences.edit();   
        // Numbers equal to 0 and strings that are null are skipped, not written, so any earlier
        // stored value for that key stays. For example, saving a result whose level is 0 after one
        // whose level was 3 leaves 3 stored, so a field can only be emptied through clearUserInfo.
        if(info.getId() != 0)
        	editor.putInt("id",info.getId());
        if(info.getStatus() != 0)
        	editor.putInt("status", info.getStatus());
        if(info.getTelephoneLocal() != null)
        	editor.putString("telephoneLocal", info.getTelephoneLocal());
        if(info.getUsername() != null)
        	editor.putString("username", info.getUsername());
        if(info.getUsernameLocal() != null)
        	editor.putString("usernameLocal", info.getUsernameLocal());
        if(info.getGold() != 0)
        	editor.putFloat("gold", info.getGold());
        if(info.getMoney() != null)
        	editor.putString("money", info.getMoney());
        if(info.getGenre() != 0)
        	editor.putInt("genre", info.getGenre());
        if(info.getGenreLocal() != null)
        	editor.putString("genreLocal", info.getGenreLocal());
        if(info.getLevel() != 0)
        	editor.putInt("level", info.getLevel());
        if(info.getNote() != null)
        	editor.putString("note", info.getNote());
        if(info.getLastLoginTime() != null)
        	editor.putString("lastLoginTime", info.getLastLoginTime());
        if(info.getCreateTime() != null)
        	editor.putString("createTime", info.getCreateTime());
        if(info.getModifyTime() != null)
        	editor.putString("modifyTime", info.getModifyTime());
        if(info.getRateAvg() != null)
        	editor.putString("rateAvg", info.getRateAvg());
        if(info.getRateTotal() != null)
        	editor.putString("rateTotal", info.getRateTotal());
        if(info.getRateCount() != 0)
        	editor.putInt("rateCount", info.getRateCount());
        if(info.getLanguage() != 0)
        	editor.putInt("language", info.getLanguage());
        if(info.getModelType() != null)
        	editor.putString("modelType", info.getModelType());
        if(info.getSex() != 0)
        	editor.putInt("sex", info.getSex());
        if(info.getAvatar() != null)
        	editor.putString("avatar", info.getAvatar());
        if(info.getMoney() != null)
        	editor.putString("money", info.getMoney());
        if(info.getNickname() != null)
        	editor.putString("nickname", info.getNickname());
        if(info.getNicknameLocal() != null)
        	editor.putString("nicknameLocal", info.getNicknameLocal());
        if(info.getAvatarLocal() != null)
        	editor.putString("avatarLocal", info.getAvatarLocal());
        if(info.getTeacherNO() != null)
        	editor.putString("teacherNO", info.getTeacherNO());
        if(info.getCurrentAreaIDLocalName() != null)
        	editor.putString("currentAreaIDLocalName", info.getCurrentAreaIDLocalName());
        if(info.getCurrentAreaID() != null)
        	editor.putString("currentAreaID", info.getCurrentAreaID());
        if(info.getSchoolIDLocalName() != null)
        	editor.putString("schoolIDLocalName", info.getSchoolIDLocalName());
        if(info.getTeacherClass() != null)
        	editor.putString("teacherClass", info.getTeacherClass());
        if(info.getTeacherSubject() != null)
        	editor.putString("teacherSubject", info.getTeacherSubject());     
        if(info.getAuthStatus() != 0)
        	editor.putInt("authStatus", info.getAuthStatus());
        if(info.getUuid() != null)
        	editor.putString("uuid", info.getUuid());
        // Every put above is applied together in this single synchronous commit.
        editor.commit();
	}
	
	//清空用户信息
	public static void clearUserInfo(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = mSharedPreferences.edit();  
        // Removes exactly the set of keys that saveUserInfo can write, so no profile value from an
        // earlier save remains. Of the login keys, only "nickname" is removed here as well.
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
	
	//存储键值
	public static void saveValue(Context context,String key,String value){
		SharedPreferences mSharedPreferences = context.getSharedPreferences("config", context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = mSharedPreferences.edit();  
        // Replaces whatever was under the key with a String. Passing a key that saveUserInfo
        // stores as an int or float, such as "id" or "gold", makes a later getInt or getFloat on
        // that key throw ClassCastException.
        editor.putString(key,value);
        editor.commit();
	}
}

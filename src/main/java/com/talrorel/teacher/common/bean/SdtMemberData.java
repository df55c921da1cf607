/*
 * Stores two ints (erId, stdntId) and three Strings as a mutable JavaBean with plain getters and
 * setters. Nothing links stdntId to stdntUuid, so the bean never checks that the two name the same
 * record.
 */
package com.talrorel.teacher.common.bean;

public class SdtMemberData {
    private int erId;
    private String stdntUuid;
    private int stdntId;
    private String avatar;
    private String nickName;

    public int getErId() {
        return erId;
    }

    public void setErId(int erId) {
        this.erId = erId;
    }

    public String getStdntUuid() {
        return stdntUuid;
    }

    public void setStdntUuid(String stdntUuid) {
        this.stdntUuid = stdntUuid;
    }

    public int getStdntId() {
        return stdntId;
    }

    public void setStdntId(int stdntId) {
        this.stdntId = stdntId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}

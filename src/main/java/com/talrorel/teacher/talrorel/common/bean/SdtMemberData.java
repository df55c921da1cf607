/*
 * Holds four values through get/set pairs with no logic. The record carries both an int stdntId
 * and a String stdntUuid. The two are set independently, and nothing here keeps them consistent
 * with each other.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class SdtMemberData {
    private int erId;
    private String stdntUuid;
    private int stdntId;
    private String avatar;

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
}

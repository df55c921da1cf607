/*
 * Holds one comment entry as plain mutable fields: an evId number, avatar and nicknm strings, and
 * a star count, each behind its own getter and setter. Unset ints read 0 and unset strings read
 * null.
 */
package com.talrorel.teacher.common.bean;

public class CommentData {
    /**
     * evId : 1
     * avatar : [string]
     * nicknm : [string]
     * star : [int]
     */
    private int evId;
    private String avatar;
    private String nicknm;
    private int star;

    public int getEvId() {
        return evId;
    }

    public void setEvId(int evId) {
        this.evId = evId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNicknm() {
        return nicknm;
    }

    public void setNicknm(String nicknm) {
        this.nicknm = nicknm;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

}

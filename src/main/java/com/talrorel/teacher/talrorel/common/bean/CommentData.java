/*
 * Holds four values for one entry: an int id, two Strings and an int star count, each set and read
 * through plain accessors with no validation.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class CommentData {

    private int evId;
    private String avatar;
    private String nicknm;
    /**
     * Any int is accepted, including negatives, and an unset value reads as 0.
     */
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

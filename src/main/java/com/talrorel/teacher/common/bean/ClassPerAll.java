/*
 * Summarises one lesson period of a class: its sequence number, a status string, a check-in flag
 * and a Model object, held with plain accessors in a Serializable bean.
 */
package com.talrorel.teacher.common.bean;

import java.io.Serializable;

public class ClassPerAll implements Serializable {
    private int perSeq;
    private String periodStatus;
    private Integer isCheckin;
    private Model model;

    public int getPerSeq() {
        return perSeq;
    }

    public void setPerSeq(int perSeq) {
        this.perSeq = perSeq;
    }

    /**
     * Boxed Integer, so it returns null when never set and unboxing it then throws
     * NullPointerException; the is prefix does not make it a boolean.
     */
    public Integer isCheckin() {
        return isCheckin;
    }

    public void setIsCheckin(Integer isCheckin) {
        this.isCheckin = isCheckin;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }



    public String getPeriodStatus() {
        return periodStatus;
    }

    public void setPeriodStatus(String periodStatus) {
        this.periodStatus = periodStatus;
    }


}

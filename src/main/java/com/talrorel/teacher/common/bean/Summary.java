/*
 * Holds four doubles as a mutable JavaBean with a plain getter and setter each; none is computed
 * from the others, so no relation among them is enforced.
 */
package com.talrorel.teacher.common.bean;

public class Summary {
    /**
     * As doubles, values such as 0.1 are stored approximately, and each field reads 0.0 until set.
     */
    private double curWthdrw;
    private double amtBal;
    private double accIncm;
    private double accWthdrw;

    public double getAccIncm() {
        return accIncm;
    }

    public void setAccIncm(double accIncm) {
        this.accIncm = accIncm;
    }

    public double getAccWthdrw() {
        return accWthdrw;
    }

    public void setAccWthdrw(double accWthdrw) {
        this.accWthdrw = accWthdrw;
    }

    public double getAmtBal() {
        return amtBal;
    }

    public void setAmtBal(double amtBal) {
        this.amtBal = amtBal;
    }

    public double getCurWthdrw() {
        return curWthdrw;
    }

    public void setCurWthdrw(double curWthdrw) {
        this.curWthdrw = curWthdrw;
    }
}

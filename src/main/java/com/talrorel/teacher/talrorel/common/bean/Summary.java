/*
 * Holds four amounts as doubles with plain get/set pairs. Nothing here relates them, so amtBal is
 * whatever was last set, not a value computed from the other three. Doubles are binary, so adding
 * 0.1 and 0.2 gives 0.30000000000000004, not 0.3.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class Summary {
    private double accIncm; // 累积总收入
    private double accWthdrw; // 累积总提现
    private double amtBal; // 当前账户余额
    private double curWthdrw;// 当前提现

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

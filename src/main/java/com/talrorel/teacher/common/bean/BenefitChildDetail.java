/*
 * Describes one row of an income and expense list: who earned (name and tier code), at what rate,
 * when and how much. Plain holder with get/set per field and no checks between the tier code, the
 * rates and the amount.
 */
package com.talrorel.teacher.common.bean;

/**
 * 收益明细（收支明细）
 */

public class BenefitChildDetail {
    /**
     * Two identifiers coexist, a String uuid and an int id, and nothing here keeps them in step.
     */
    private String uuid;        // uuid
    private int id;             // 编号
    private int agentType;      // 类型：1-教师； 2-一级；3-二级；4-三级；5-四级；6-五级；7-顶级；
    /**
     * Both rates are whole-number ints, so a fractional percentage cannot be stored; 12.5 percent
     * would have to be rounded before it is set.
     */
    private int incomRate;      // 收益比例:%
    private int showRate;       // 显示比例
    private String name;        // 姓名
    private long incomeTime;    // 收益时间
    private double incomeMoney; // 支付金额(教师），代理是收益金额（元）

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public int getIncomRate() {
        return incomRate;
    }

    public void setIncomRate(int incomRate) {
        this.incomRate = incomRate;
    }

    public int getShowRate() {
        return showRate;
    }

    public void setShowRate(int showRate) {
        this.showRate = showRate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getIncomeTime() {
        return incomeTime;
    }

    public void setIncomeTime(long incomeTime) {
        this.incomeTime = incomeTime;
    }

    public double getIncomeMoney() {
        return incomeMoney;
    }

    public void setIncomeMoney(double incomeMoney) {
        this.incomeMoney = incomeMoney;
    }
}

/*
 * Flat data holder for one record of eight values: four ints, a String name, a long time value, a
 * double amount and a String uuid, all set and read through getter and setter pairs with no logic
 * between them.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class BenefitChildDetail {
    /**
     * Primitive ints cannot be null, so an id, type or rate that was never set reads as 0 and
     * cannot be told apart from a real 0.
     */
    private int id;
    private int agentType;
    private int incomRate;
    private int showRate;
    private String name;
    /**
     * Stored as a raw long with no unit or conversion here; it defaults to 0 until set.
     */
    private long incomeTime;
    private double incomeMoney;
    /**
     * Unlike the numeric fields, uuid stays null until setUuid is called, so callers reading it
     * must handle null.
     */
    private String uuid;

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

/*
 * Holds three values through get/set pairs with no logic. resultCode here is a String, whereas
 * UserInfo keeps its resultCode as an int, so the two need a conversion before they can be
 * compared.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class QueryAgentData {
    private String resultCode;
    private int agentType;
    private String uuid;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}

/*
 * Carries a resultCode String, an int agentType and a uuid String as a mutable JavaBean whose
 * setters store values unchecked, so agentType reads 0 and the Strings null until set.
 */
package com.talrorel.teacher.common.bean;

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

/*
 * Groups one income summary: the month's total plus separate agent and teacher income and turnover
 * amounts, each a double with plain get/set and no arithmetic linking them, so the total is
 * stored, not summed from the parts.
 */
package com.talrorel.teacher.common.bean;

/**
 * 收益情况
 */
public class Benefit {
    /**
     * All amounts default to 0.0 when unset.
     */
    private double monthIncome;         // 本月收益金额
    private double agentIncome;         // 代理收益（元）
    private double agentTrafficFlow;    // 代理流水（元）
    private double teacherIncome;       // 教师收益（元）
    private double teacherTrafficFlow;  // 教师流水（元）

    public double getMonthIncome() {
        return monthIncome;
    }

    public void setMonthIncome(double monthIncome) {
        this.monthIncome = monthIncome;
    }

    public double getAgentIncome() {
        return agentIncome;
    }

    public void setAgentIncome(double agentIncome) {
        this.agentIncome = agentIncome;
    }

    public double getAgentTrafficFlow() {
        return agentTrafficFlow;
    }

    public void setAgentTrafficFlow(double agentTrafficFlow) {
        this.agentTrafficFlow = agentTrafficFlow;
    }

    public double getTeacherIncome() {
        return teacherIncome;
    }

    public void setTeacherIncome(double teacherIncome) {
        this.teacherIncome = teacherIncome;
    }

    public double getTeacherTrafficFlow() {
        return teacherTrafficFlow;
    }

    public void setTeacherTrafficFlow(double teacherTrafficFlow) {
        this.teacherTrafficFlow = teacherTrafficFlow;
    }

    /**
     * Delegates to Object.toString, so the text is the class name and hash code, not any of the
     * amounts.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}

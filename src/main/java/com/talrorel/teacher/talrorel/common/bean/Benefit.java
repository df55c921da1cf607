/*
 * Mutable holder for five double amounts, each exposed through a plain getter and setter with no
 * logic, checks or relation between them; any amount never set reads as 0.0.
 */
package com.talrorel.teacher.talrorel.common.bean;

public class Benefit {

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
     * These are binary floating-point values, so decimal sums are not exact: adding 0.1 and 0.2
     * gives 0.30000000000000004, which matters when totals are compared for equality.
     */
    private double monthIncome;
    private double agentIncome;
    private double agentTrafficFlow;
    private double teacherIncome;
    private double teacherTrafficFlow;

    @Override
    public String toString() {
        return super.toString();
    }
}

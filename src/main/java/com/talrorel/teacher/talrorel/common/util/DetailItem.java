/*
 * Holds one row of detail data: name, date, reserve, rate, amount, status, uuid and agent type.
 * Each of the four constructors fills only some of these fields, and the rest keep Java defaults
 * (null, 0 or 0.0) until a setter changes them. statusToString turns the integer status into a
 * localized label read from the app's string resources.
 */
package com.talrorel.teacher.talrorel.common.util;

import android.content.Context;

import com.talrorel.teacher.R;

public class DetailItem {
    private String name;
    private String date;
    private String reserve;
    private String rate;
    private double amount;
    private int status;
    private String uuid;
    private int agentType;

    public int getAgentType() {
        return agentType;
    }

    public void setAgentType(int agentType) {
        this.agentType = agentType;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Sets only name and reserve, so date, rate and uuid stay null, amount is 0.0, and status and
     * agentType are 0.
     */
    public DetailItem(String name, String reserve) {
        this.name = name;
        this.reserve = reserve;
    }

    /**
     * Sets date, amount and status; name, reserve, rate and uuid stay null and agentType is 0.
     */
    public DetailItem(String date, double amount, int status) {
        this.date = date;
        this.amount = amount;
        this.status = status;
    }

    /**
     * Sets every field except date, reserve and status, so status stays 0.
     */
    public DetailItem(String uuid, int agentType, String name, String rate, double amount) {
        this.uuid = uuid;
        this.agentType = agentType;
        this.name = name;
        this.rate = rate;
        this.amount = amount;
    }

    /**
     * Sets name, date and amount; status stays 0.
     */
    public DetailItem(String name, String date, double amount) {
        this.name = name;
        this.date = date;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * statusToString checks status against these six codes; any other value takes its fallback
     * label.
     */
    public static final int STATUS_APPLY = 1;
    public static final int STATUS_AUDIT = 2;
    public static final int STATUS_PAY_PENDING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILED = 5;
    public static final int STATUS_CANCEL = 6;

    public String statusToString(Context context) {
        // The success label is loaded first as the fallback, so a status outside 1 to 6 reads as
        // success. For example, an item built without a status has status 0, no case matches, and
        // it returns status_success.
        String desc = context.getString(R.string.status_success);
        switch (status) {
            case STATUS_APPLY:
                desc = context.getString(R.string.status_apply);
                break;
            case STATUS_AUDIT:
                desc = context.getString(R.string.status_audit);
                break;
            case STATUS_PAY_PENDING:
                desc = context.getString(R.string.status_pay_pending);
                break;
            case STATUS_SUCCESS:
                desc = context.getString(R.string.status_success);
                break;
            case STATUS_FAILED:
                desc = context.getString(R.string.status_failed);
                break;
            case STATUS_CANCEL:
                desc = context.getString(R.string.status_cancel);
                break;
        }
        return desc;
    }
}

/*
 * Carries the outcome of a payment as a serializable bean: a success flag, two amounts, a type, a
 * name and payment, start and end times kept as strings. Values go in through setters and come out
 * through getters unchanged, and toString prints every field on one line.
 */
package com.sylario.tutuenglish.data.pay;

import java.io.Serializable;

public class PayResult implements Serializable {
    private String endTime;
    /**
     * The field is named isSuccess, but its accessors are isSuccess() and setSuccess(), the usual
     * boolean bean form in which the setter drops the is prefix.
     */
    private boolean isSuccess;
    private String name;
    /**
     * Both amounts are boxed Integer and can be null when unset, while type is a primitive that
     * reads 0 until set.
     */
    private Integer orderAmount;
    private Integer orgAmt;
    private String payTime;
    private String startTime;
    private int type;

    public String getEndTime() {
        return this.endTime;
    }

    public String getName() {
        return this.name;
    }

    public Integer getOrderAmount() {
        return this.orderAmount;
    }

    public Integer getOrgAmt() {
        return this.orgAmt;
    }

    public String getPayTime() {
        return this.payTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public int getType() {
        return this.type;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderAmount(Integer orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrgAmt(Integer orgAmt) {
        this.orgAmt = orgAmt;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Fields are printed in a different order from their declaration; null amounts or strings
        // appear as the text null, with strings inside single quotes.
        return "PayResult{isSuccess=" + this.isSuccess + ", orderAmount=" + this.orderAmount + ", orgAmt=" + this.orgAmt + ", type=" + this.type + ", payTime='" + this.payTime + "', name='" + this.name + "', startTime='" + this.startTime + "', endTime='" + this.endTime + "'}";
    }
}

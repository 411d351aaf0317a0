/*
 * Holds one row of leave balance as Gson reads it from JSON: a leave code with its year, total,
 * availed, balance, leave-without-pay count and remarks. Every value is a String, so counts stay
 * as text until a caller parses them. Unlike LeaveApplicationDatum, this class is not
 * Serializable.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveBalanceDatum {

    /**
     * Availed, BalanceLeave and Total arrive as text. Comparing or adding them requires parsing,
     * and a blank or non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    @Expose
    @SerializedName(value = "Availed")
    private String availed;
    @Expose
    @SerializedName(value = "BalanceLeave")
    private String balanceLeave;
    /**
     * The field is named leaveWithoutPay, but it is mapped from the "LWP" key and exposed through
     * getLWP and setLWP.
     */
    @Expose
    @SerializedName(value = "LWP")
    private String leaveWithoutPay;
    @Expose
    @SerializedName(value = "LeaveCode")
    private String leaveCode;
    @Expose
    @SerializedName(value = "Remarks")
    private String remarks;
    @Expose
    @SerializedName(value = "Total")
    private String total;
    @Expose
    @SerializedName(value = "Year")
    private String year;

    public String getAvailed() {
        return availed;
    }

    public String getBalanceLeave() {
        return balanceLeave;
    }

    public String getLWP() {
        return leaveWithoutPay;
    }

    public String getLeaveCode() {
        return leaveCode;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getTotal() {
        return total;
    }

    public String getYear() {
        return year;
    }

    public void setAvailed(String availed) {
        this.availed = availed;
    }

    public void setBalanceLeave(String balanceLeave) {
        this.balanceLeave = balanceLeave;
    }

    public void setLWP(String leaveWithoutPay) {
        this.leaveWithoutPay = leaveWithoutPay;
    }

    public void setLeaveCode(String leaveCode) {
        this.leaveCode = leaveCode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setYear(String year) {
        this.year = year;
    }
}

package com.solmerio.sclfamily.network;

import com.google.a.a.a_2;
import com.google.a.a.c;

/**
 * The fields of one leave request, all Strings with no checks. Unlike LeaveApplicationDatum, it
 * has StartType and EndType, and contactAddress is a String rather than Object.
 */
public class LeaveRequest {

    @a_2
    @c(a = "contactAddress")
    private String contactAddress;
    @a_2
    @c(a = "endDate")
    private String endDate;
    @a_2
    @c(a = "EndType")
    private String endType;
    /**
     * The "LWP" value lives in leaveWithoutPay, behind getLWP and setLWP.
     */
    @a_2
    @c(a = "LWP")
    private String leaveWithoutPay;
    @a_2
    @c(a = "mobileNumber")
    private String mobileNumber;
    @a_2
    @c(a = "reason")
    private String reason;
    @a_2
    @c(a = "requestor")
    private String requestor;
    /**
     * Dates are plain strings; this class does no parsing, so their format is whatever the caller
     * sets.
     */
    @a_2
    @c(a = "startDate")
    private String startDate;
    @a_2
    @c(a = "StartType")
    private String startType;
    @a_2
    @c(a = "type")
    private String type;

    public String getContactAddress() {
        return contactAddress;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEndType() {
        return endType;
    }

    public String getLWP() {
        return leaveWithoutPay;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartType() {
        return startType;
    }

    public String getType() {
        return type;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndType(String endType) {
        this.endType = endType;
    }

    public void setLWP(String leaveWithoutPay) {
        this.leaveWithoutPay = leaveWithoutPay;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    public void setType(String type) {
        this.type = type;
    }

}

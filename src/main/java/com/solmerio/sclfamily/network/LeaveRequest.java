/*
 * Carries the fields of a new leave application, for Gson to turn into JSON. By default Gson
 * leaves null fields out when serializing, so any setter left uncalled drops its key from the
 * body. Calling serializeNulls on the builder would send that key as null instead. Every value is
 * a String, with no checks that the dates are well formed or ordered, or that a type is given.
 * Keys are matched exactly, including the capitalized "EndType", "StartType" and "LWP".
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveRequest {

    @Expose
    @SerializedName(value = "contactAddress")
    private String contactAddress;
    @Expose
    @SerializedName(value = "endDate")
    private String endDate;
    /**
     * EndType and StartType travel beside endDate and startDate as separate strings. This class
     * holds no rule on which values are allowed.
     */
    @Expose
    @SerializedName(value = "EndType")
    private String endType;
    /**
     * The field is mapped from the "LWP" key and reached through getLWP and setLWP, not through a
     * getter named after the field.
     */
    @Expose
    @SerializedName(value = "LWP")
    private String leaveWithoutPay;
    @Expose
    @SerializedName(value = "mobileNumber")
    private String mobileNumber;
    @Expose
    @SerializedName(value = "reason")
    private String reason;
    /**
     * The requestor is sent exactly as set, and nothing here fills it in automatically.
     */
    @Expose
    @SerializedName(value = "requestor")
    private String requestor;
    @Expose
    @SerializedName(value = "startDate")
    private String startDate;
    @Expose
    @SerializedName(value = "StartType")
    private String startType;
    @Expose
    @SerializedName(value = "type")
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

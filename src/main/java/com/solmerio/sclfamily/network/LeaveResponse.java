/*
 * Wraps a leave application reply: a "Message" string and the "leaveApplicationData" list of
 * LeaveApplicationDatum.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveResponse {

    @Expose
    @SerializedName(value = "Message")
    private String message;
    /**
     * The list starts as null and stays null if the key is missing, so getLeaveApplicationData can
     * return null rather than an empty list.
     */
    @Expose
    @SerializedName(value = "leaveApplicationData")
    private List<LeaveApplicationDatum> leaveApplicationData = null;

    public List<LeaveApplicationDatum> getLeaveApplicationData() {
        return leaveApplicationData;
    }

    public String getMessage() {
        return message;
    }

    public void setLeaveApplicationData(List<LeaveApplicationDatum> leaveApplicationData) {
        this.leaveApplicationData = leaveApplicationData;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

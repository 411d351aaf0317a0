/*
 * Wraps a leave balance reply: a "Message" string and a list of LeaveBalanceDatum. That list is
 * read from the "leaveApplicationData" key, the same key LeaveResponse uses. If the key is absent,
 * the list stays null, so callers must null-check it.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveBalanceResponse {

    @Expose
    @SerializedName(value = "Message")
    private String message;
    @Expose
    @SerializedName(value = "leaveApplicationData")
    private List<LeaveBalanceDatum> leaveBalanceData = null;

    public List<LeaveBalanceDatum> getLeaveBalanceData() {
        return leaveBalanceData;
    }

    public String getMessage() {
        return message;
    }

    public void setLeaveBalanceData(List<LeaveBalanceDatum> leaveBalanceData) {
        this.leaveBalanceData = leaveBalanceData;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

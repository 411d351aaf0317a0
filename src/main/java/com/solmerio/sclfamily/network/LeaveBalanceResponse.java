package com.solmerio.sclfamily.network;

import com.google.a.a.a_2;
import com.google.a.a.c;

import java.util.List;

public class LeaveBalanceResponse {

    @a_2
    @c(a = "Message")
    private String message;
    /**
     * Holds balance rows under the name "leaveApplicationData", the same name LeaveResponse uses;
     * it stays null until set.
     */
    @a_2
    @c(a = "leaveApplicationData")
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

package com.solmerio.sclfamily.network;

import com.google.a.a.a_2;
import com.google.a.a.c;

import java.util.List;

public class LeaveResponse {

    @a_2
    @c(a = "Message")
    private String message;
    /**
     * leaveApplicationData is null, not empty, until set, so getLeaveApplicationData can return
     * null.
     */
    @a_2
    @c(a = "leaveApplicationData")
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

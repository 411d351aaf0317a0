package com.solmerio.sclfamily.network;

import com.google.a.a.a_2;
import com.google.a.a.c;

import java.util.List;

public class LeaveRequesterData {

    @a_2
    @c(a = "Message")
    private String message;
    /**
     * details stays null, not an empty list, until set; check it before iterating.
     */
    @a_2
    @c(a = "Details")
    private List<Detail> details = null;

    public List<Detail> getDetails() {
        return details;
    }

    public String getMessage() {
        return message;
    }

    public void setDetails(List<Detail> details) {
        this.details = details;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

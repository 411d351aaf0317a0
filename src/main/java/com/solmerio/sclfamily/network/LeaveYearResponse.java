package com.solmerio.sclfamily.network;

import com.google.a.a.a_2;
import com.google.a.a.c;

import java.util.List;

public class LeaveYearResponse {

    @a_2
    @c(a = "Message")
    private String message;
    /**
     * Years are held as strings, and the list is null until set.
     */
    @a_2
    @c(a = "Years")
    private List<String> years = null;

    public String getMessage() {
        return message;
    }

    public List<String> getYears() {
        return years;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setYears(List<String> years) {
        this.years = years;
    }

}

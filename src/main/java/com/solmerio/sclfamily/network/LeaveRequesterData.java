/*
 * Wraps a reply that carries a "Message" string and a "Details" list of employee records. When
 * "Details" is absent the list stays null, and when it is empty it comes back as an empty list, so
 * callers must handle both.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveRequesterData {

    @Expose
    @SerializedName(value = "Message")
    private String message;
    @Expose
    @SerializedName(value = "Details")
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

/*
 * Wraps a reply that lists leave years under "Years" as strings, next to a "Message". Years stay
 * as text, and the list is null when the key is missing.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaveYearResponse {

    @Expose
    @SerializedName(value = "Message")
    private String message;
    @Expose
    @SerializedName(value = "Years")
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

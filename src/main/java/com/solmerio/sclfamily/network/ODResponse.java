/*
 * Gson model of an OD service reply: a Message text and the odData list of stored requests. odData
 * stays null when the reply lacks that key, so callers get null rather than an empty list.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ODResponse {

    @Expose
    @SerializedName(value = "Message")
    private String message;
    @Expose
    @SerializedName(value = "odData")
    private List<OdDatum> odData = null;

    public List<OdDatum> getOdData() {
        return odData;
    }

    public String getMessage() {
        return message;
    }

    public void setOdData(List<OdDatum> odData) {
        this.odData = odData;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

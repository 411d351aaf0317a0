/*
 * Gson model of one stored OD or tour request: Gson fills the inherited ODRequest fields as well
 * as these, so one object carries both the request and the server's additions, all as strings.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stored OD or tour request: the request with what the server adds to it.
 */
public class OdDatum extends ODRequest {

    @Expose
    @SerializedName(value = "outDutyID")
    private String outDutyID;
    @Expose
    @SerializedName(value = "requestorName")
    private String requestorName;
    @Expose
    @SerializedName(value = "approver")
    private String approver;
    /**
     * approvedAt and requestDate stay as the server's text and are never parsed here.
     */
    @Expose
    @SerializedName(value = "approvedAt")
    private String approvedAt;
    @Expose
    @SerializedName(value = "requestDate")
    private String requestDate;

    public String getOutDutyID() {
        return outDutyID;
    }

    public void setOutDutyID(String outDutyID) {
        this.outDutyID = outDutyID;
    }

    public String getRequestorName() {
        return requestorName;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getApprovedAt() {
        return approvedAt;
    }

    public void setApprovedAt(String approvedAt) {
        this.approvedAt = approvedAt;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }
}

/*
 * Gson model of one OD or tour request, in which every value, hours and minutes included, travels
 * as a string that the caller must format and parse. @SerializedName fixes each JSON key, and
 * @Expose marks the field for Gson setups that skip unmarked fields. As a Serializable it can be
 * put in an Intent or Bundle as an extra, and OdDatum extends it with the fields the service adds.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An OD or tour request as the request screen sends it. Dates are MM-dd-yyyy, hours and minutes
 * 24-hour decimal strings, status P, A or R.
 */
public class ODRequest implements Serializable {

    /**
     * Gson reads and writes these private fields directly by reflection, so the getters and
     * setters below serve app code only.
     */
    @Expose
    @SerializedName(value = "requestor")
    private String requestor;
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "startDate")
    private String startDate;
    @Expose
    @SerializedName(value = "startHour")
    private String startHour;
    @Expose
    @SerializedName(value = "startMin")
    private String startMin;
    @Expose
    @SerializedName(value = "endDate")
    private String endDate;
    @Expose
    @SerializedName(value = "endHour")
    private String endHour;
    @Expose
    @SerializedName(value = "endMin")
    private String endMin;
    @Expose
    @SerializedName(value = "reason")
    private String reason;
    @Expose
    @SerializedName(value = "detail")
    private String detail;
    @Expose
    @SerializedName(value = "destination")
    private String destination;
    /**
     * Kept as a string, so leading zeros and a plus sign survive.
     */
    @Expose
    @SerializedName(value = "contactPhoneNumber")
    private String contactPhoneNumber;
    @Expose
    @SerializedName(value = "status")
    private String status;
    @Expose
    @SerializedName(value = "approverComment")
    private String approverComment;

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getStartMin() {
        return startMin;
    }

    public void setStartMin(String startMin) {
        this.startMin = startMin;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getEndMin() {
        return endMin;
    }

    public void setEndMin(String endMin) {
        this.endMin = endMin;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApproverComment() {
        return approverComment;
    }

    public void setApproverComment(String approverComment) {
        this.approverComment = approverComment;
    }
}

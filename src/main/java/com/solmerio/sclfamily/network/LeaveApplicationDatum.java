/*
 * Holds one leave application as Gson reads it from JSON, with one field per key. The keys mix
 * casing ("Days", "LeaveStatus", "RequestDate" beside "startDate" and "requestor"), and Gson
 * matches them exactly. The getters and setters hold no logic, so whatever the JSON holds is
 * passed through unchecked. The class is Serializable, so Java serialization works only while
 * every value held in the Object-typed fields is itself serializable.
 */
package com.solmerio.sclfamily.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaveApplicationDatum implements Serializable {

    /**
     * Fields declared as Object take whatever JSON type arrives. Gson gives null for JSON null, a
     * String for text, a Double for a number and a LinkedTreeMap for a nested object, so a caller
     * must test the type before casting. For example, casting a numeric approvedAt to String would
     * throw ClassCastException.
     */
    @Expose
    @SerializedName(value = "approvedAt")
    private Object approvedAt;
    @Expose
    @SerializedName(value = "approver")
    private Object approver;
    @Expose
    @SerializedName(value = "approverComment")
    private String approverComment;
    @Expose
    @SerializedName(value = "CancelOn")
    private Object cancelOn;
    @Expose
    @SerializedName(value = "contactAddress")
    private Object contactAddress;
    /**
     * Days is text, so any arithmetic needs parsing first. A value such as "2.5" would fail
     * Integer.parseInt with NumberFormatException, but Double.parseDouble accepts it.
     */
    @Expose
    @SerializedName(value = "Days")
    private String days;
    @Expose
    @SerializedName(value = "durationEnd")
    private Object durationEnd;
    @Expose
    @SerializedName(value = "durationStart")
    private Object durationStart;
    /**
     * The start and end dates are kept as the server's raw strings, with no parsing into a date
     * type here.
     */
    @Expose
    @SerializedName(value = "endDate")
    private String endDate;
    /**
     * The "LWP" key is read into an Object here, whereas LeaveRequest and LeaveBalanceDatum
     * declare the same key as String. Values therefore cannot be moved between these classes
     * without a conversion.
     */
    @Expose
    @SerializedName(value = "LWP")
    private Object lWP;
    /**
     * leaveID is the one identifier in the record. Nothing here checks that it is present or
     * unique.
     */
    @Expose
    @SerializedName(value = "leaveID")
    private String leaveID;
    @Expose
    @SerializedName(value = "LeaveStatus")
    private String leaveStatus;
    @Expose
    @SerializedName(value = "mobileNumber")
    private String mobileNumber;
    @Expose
    @SerializedName(value = "reason")
    private String reason;
    @Expose
    @SerializedName(value = "RequestDate")
    private String requestDate;
    @Expose
    @SerializedName(value = "requestor")
    private String requestor;
    @Expose
    @SerializedName(value = "requestorName")
    private String requestorName;
    @Expose
    @SerializedName(value = "startDate")
    private String startDate;
    @Expose
    @SerializedName(value = "type")
    private String type;



    public Object getApprovedAt() {
        return approvedAt;
    }

    public Object getApprover() {
        return approver;
    }

    public String getApproverComment() {
        return approverComment;
    }

    public Object getCancelOn() {
        return cancelOn;
    }

    public Object getContactAddress() {
        return contactAddress;
    }

    public String getDays() {
        return days;
    }

    public Object getDurationEnd() {
        return durationEnd;
    }

    public Object getDurationStart() {
        return durationStart;
    }

    public String getEndDate() {
        return endDate;
    }

    public Object getLWP() {
        return lWP;
    }

    public String getLeaveID() {
        return leaveID;
    }

    public String getLeaveStatus() {
        return leaveStatus;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getRequestorName() {
        return requestorName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getType() {
        return type;
    }

    public void setApprovedAt(Object approvedAt) {
        this.approvedAt = approvedAt;
    }

    public void setApprover(Object approver) {
        this.approver = approver;
    }

    public void setApproverComment(String approverComment) {
        this.approverComment = approverComment;
    }

    public void setCancelOn(Object cancelOn) {
        this.cancelOn = cancelOn;
    }

    public void setContactAddress(Object contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDurationEnd(Object durationEnd) {
        this.durationEnd = durationEnd;
    }

    public void setDurationStart(Object durationStart) {
        this.durationStart = durationStart;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * The parameter name differs from the field, but it is assigned straight into lWP, which
     * getLWP returns.
     */
    public void setLWP(Object leaveWithoutPay) {
        this.lWP = leaveWithoutPay;
    }

    public void setLeaveID(String leaveID) {
        this.leaveID = leaveID;
    }

    public void setLeaveStatus(String leaveStatus) {
        this.leaveStatus = leaveStatus;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public void setRequestorName(String requestorName) {
        this.requestorName = requestorName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(String type) {
        this.type = type;
    }
}

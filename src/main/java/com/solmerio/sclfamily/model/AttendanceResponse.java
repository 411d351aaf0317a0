/*
 * Gson-mapped attendance record. Each field has @Expose and a @SerializedName giving its JSON key,
 * so a Gson configured to require @Expose still reads and writes every field.
 */
package com.solmerio.sclfamily.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public  class AttendanceResponse {
	/**
	 * The JSON key attendanceID differs from the field name attendanceId only in case. Renaming
	 * the field leaves parsing unchanged, while editing this annotation string changes the key
	 * Gson matches.
	 */
	@Expose
	@SerializedName("attendanceID")
	private String attendanceId;
	@Expose
	@SerializedName("empCode")
	private String empCode;
	@Expose
	@SerializedName("inTime")

	private String inTime;
	@Expose
	@SerializedName("outTime")
	private String outTime;
	@Expose
	@SerializedName("remarks")
	private String remarks;
	@Expose
	@SerializedName("state")
	private String state;

	public String getAttendanceId() {
		return attendanceId;
	}

	public String getEmpCode() {
		return empCode;
	}

	public String getInTime() {
		return inTime;
	}

	public String getOutTime() {
		return outTime;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getState() {
		return state;
	}

	public void setAttendanceId(String attendanceId) {
		this.attendanceId = attendanceId;
	}

	public void setEmpCode(String empCode) {
		this.empCode = empCode;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setState(String state) {
		this.state = state;
	}
}

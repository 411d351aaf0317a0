/*
 * Mutable holder for one attendance entry that includes the employee name. The no-argument
 * constructor leaves every field null, and the seven-argument constructor fills all of them. Every
 * field is a String, the in and out times included, and no getter or setter converts or checks its
 * value.
 */
package com.solmerio.sclfamily.model;

public class AttendanceDetail {

	private String attendanceID;
	private String empCode;
	private String inTime;
	private String outTime;
	private String remarks;
	private String state;
    private String empName;
	public AttendanceDetail() {
	}

	/**
	 * Arguments are positional and all Strings, so swapping inTime with outTime, or empCode with
	 * empName, still compiles and silently stores the values in the wrong fields.
	 */
	public AttendanceDetail(String attendanceID, String empCode,
			String inTime, String outTime, String remarks, String state, String empName) {
			this.attendanceID = attendanceID;
			this.empCode = empCode;
			this.inTime = inTime;
			this.outTime = outTime;
			this.remarks = remarks;
			this.state = state;
			this.empName = empName;
	}

	public String getAttendanceID() {
		return attendanceID;
	}

	public String getEmpCode() {
		return empCode;
	}

	public String getEmpName() {
		return empName;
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

	public void setAttendanceID(String attendanceID) {
		this.attendanceID = attendanceID;
	}

	public void setEmpCode(String empCode) { this.empCode = empCode;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public void setInTime(String inTime){this.inTime = inTime;
	}

	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setState(String state){
		this.state = state;
	}
}

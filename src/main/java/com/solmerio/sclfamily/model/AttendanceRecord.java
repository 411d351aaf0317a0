/*
 * Mutable holder for one attendance entry with both an attendanceStatus and a state field, and no
 * employee name. Both constructors and every accessor pass Strings through unchanged, with no
 * parsing or validation.
 */
package com.solmerio.sclfamily.model;

public class AttendanceRecord {
private String attendanceID;

/**
 * Kept apart from state below; the class never derives one from the other.
 */
private String attendanceStatus;

private String empCode;

private String inTime;

private String outTime;

private String remarks;

private String state;


	public AttendanceRecord() {}

	/**
	 * attendanceStatus is the second argument, before empCode. All seven parameters are Strings,
	 * so a call with the arguments out of order still compiles.
	 */
	public AttendanceRecord(String attendanceID, String attendanceStatus, String empCode,
							String inTime, String outTime, String remarks, String state) {

		this.attendanceID = attendanceID;
		this.attendanceStatus = attendanceStatus;
		this.empCode = empCode;
		this.inTime = inTime;
		this.outTime = outTime;
		this.remarks = remarks;
		this.state = state;
	}

	public String getAttendanceID() {
		return this.attendanceID;
	}

	public String getAttendanceStatus() {
		return this.attendanceStatus;
	}

	public String getEmpCode() {
		return this.empCode;
	}

   public String getInTime() {
	   return this.inTime;
   }

	public String getOutTime() {return this.outTime;
	}

	public String getRemarks() {
		return this.remarks;
	}


	public String getState() {
		return this.state;
	}

	public void setAttendanceID(String attendanceID) {
		this.attendanceID = attendanceID;
	}

	public void setAttendanceStatus(String attendanceStatus) {
		this.attendanceStatus = attendanceStatus;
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

	public void setState(String state){
		this.state = state;
	}
}

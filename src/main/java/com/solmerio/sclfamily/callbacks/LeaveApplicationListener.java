/*
 * Callback that receives one LeaveApplicationDatum through onLeaveApplication.
 */
package com.solmerio.sclfamily.callbacks;

import com.solmerio.sclfamily.network.LeaveApplicationDatum;

public interface LeaveApplicationListener {
	void onLeaveApplication(LeaveApplicationDatum leaveDatum);
}

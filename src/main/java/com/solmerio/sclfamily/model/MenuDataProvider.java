/*
 * Builds the side menu as three groups of item labels, ATTENDANCE, LEAVE and OUT DUTY. Each group
 * gains a For Approval entry only when approvals are requested.
 */
package com.solmerio.sclfamily.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuDataProvider {
	/**
	 * With showApprovals false the groups hold 1, 3 and 2 items. With true each group gets For
	 * Approval appended, giving 2, 4 and 3. Each call returns a new map.
	 */
	public static Map<String, List<String>> getData(boolean showApprovals) {
		// LinkedHashMap keeps insertion order, so iteration yields the groups in the order of the
		// put calls below.
		Map<String, List<String>> expandableListDetail = new LinkedHashMap();

		List<String> attendance = new ArrayList<>();
		attendance.add("My Attendance");
		if (showApprovals) {
			attendance.add("For Approval");
		}

		List<String> leave = new ArrayList<>();
		leave.add("My Leave");
		leave.add("Leave Balance Detail");
		leave.add("Leave Request");
		if (showApprovals) {
			leave.add("For Approval");
		}

		List<String> outduty = new ArrayList<>();
		outduty.add("My OD");
		outduty.add("OD/Tour Request");
		if (showApprovals) {
			outduty.add("For Approval");
		}

		expandableListDetail.put("ATTENDANCE", attendance);
		expandableListDetail.put("LEAVE", leave);
		expandableListDetail.put("OUT DUTY", outduty);

		return expandableListDetail;
	}
}

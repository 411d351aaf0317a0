package com.solmerio.sclfamily.session;

/**
 * State shared by the HR module screens while the app runs.
 */
public class SessionState {

    /** Shows the "For Approval" entries of the module menu: the signed-in user is an approver. */
    public static boolean isApprover;
    /** True while in the OD approvals, where OD details hide Delete. */
    public static boolean inOdApprovals;
    /** The year picked in the leave filters; null means the current year. */
    public static String selectedYearFromFilter;
}

/*
 * Robolectric tests of the HR attendance screens against the stubbed HR service, covering month
 * badges, sending a correction, an approver's decisions, and leaving screens while a token refresh
 * is pending. Data is seeded through HrService.call by corrected and approvedLeave, and each test
 * opens a screen of module 0 through DashboardTest and waits with list for the expected rows.
 */
package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmerio.sclfamily.activities.AttendanceUpdateDetailActivity;
import com.solmerio.sclfamily.activities.HrModulesActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The very tall screen makes the RecyclerView lay out every row of a month as a child, so
 * getChildCount and getChildAt reach all of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class AttendanceTest extends HrScreensTest {

    /** The days of the month with a punch, and the holidays, in stubs/server/seed.json. */
    private static final List<Integer> PUNCHES = Arrays.asList(1, 2, 3, 4, 7, 8, 9, 10, 11, 14);
    private static final List<String> HOLIDAYS = Arrays.asList("01-26", "08-15", "10-02", "12-25");
    /**
     * Order matters: badge maps index i to letter i of "DLHOA", so week_off is D, leave_layout L,
     * holiday_layout H, od_layout O and absent A.
     */
    private static final int[] BADGES = {R.id.week_off, R.id.leave_layout, R.id.holiday_layout, R.id.od_layout, R.id.absent};
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void myMonthListsEachDayWithWeekOffsLeaveAndPresentDays() throws Exception {
        LocalDate leaveDay = null;
        // The loop keeps the last match, so the leave falls on the latest working, non-holiday,
        // unpunched day up to today; e.g. if today is the 15th and a weekday that is no listed
        // holiday, the 15th becomes the leave day. If none matches, no leave is made and no row
        // expects L.
        for (LocalDate day = TODAY.withDayOfMonth(1); !day.isAfter(TODAY); day = day.plusDays(1)) {
            if (!weekend(day) && !holiday(day) && !PUNCHES.contains(day.getDayOfMonth())) {
                leaveDay = day;
            }
        }
        if (leaveDay != null) {
            approvedLeave(leaveDay);
        }
        // The month list shows the 1st through today, so its row count is today's day of the
        // month.
        RecyclerView month = list(DashboardTest.module(0, 0), 0, TODAY.getDayOfMonth());

        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < month.getChildCount(); i++) {
            LocalDate day = TODAY.withDayOfMonth(i + 1);
            // Weekend beats holiday, holiday beats leave, leave beats a punch, and anything else
            // is absent; leaveDay was chosen to be none of the other cases, so its row can only
            // expect L.
            expected.add(weekend(day) ? "D" : holiday(day) ? "H" : day.equals(leaveDay) ? "L" : PUNCHES.contains(i + 1) ? "P" : "A");
            shown.add(badge(month.getChildAt(i)));
        }
        assertEquals(expected, shown);
        assertEquals(TODAY.withDayOfMonth(1).format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
                ((TextView) month.getChildAt(0).findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void aCorrectionIsSentAndShowsUnderPendingButNotWithoutRemarks() throws Exception {
        HrModulesActivity modules = DashboardTest.module(0, 0);
        RecyclerView month = list(modules, 0, TODAY.getDayOfMonth());
        // The last row is today's, so the correction is for today, the date the pending tab must
        // then show.
        month.getChildAt(month.getChildCount() - 1).findViewById(R.id.edit_view).performClick();
        AttendanceUpdateDetailActivity correction = Robolectric.buildActivity(AttendanceUpdateDetailActivity.class,
                FeedTest.next(modules, AttendanceUpdateDetailActivity.class)).setup().get();

        // This submit, with empty remarks, must only flag the field; the dialog checked later
        // comes from the second submit.
        correction.findViewById(R.id.submit).performClick();
        EditText remarks = correction.findViewById(R.id.remarks);
        assertEquals("Remarks are mandatory", remarks.getError().toString());

        remarks.setText("Forgot my card");
        correction.findViewById(R.id.submit).performClick();
        Dialog answer = Dialogs.next(null);
        assertEquals("Correction request sent for approval", Dialogs.message(answer));
        Dialogs.press(answer, DialogInterface.BUTTON_POSITIVE);
        assertTrue(correction.isFinishing());
        RecyclerView pending = list(DashboardTest.module(0, 0), 2, 1);
        assertEquals(TODAY.format(DateTimeFormatter.ofPattern("dd MMM yyyy")),
                ((TextView) pending.getChildAt(0).findViewById(R.id.date)).getText().toString());
    }

    @Test
    public void anApproverApprovesOneCorrectionAndRejectsAnother() throws Exception {
        corrected(TODAY.withDayOfMonth(1), "Late bus");
        corrected(TODAY.withDayOfMonth(2), "Client visit");
        SignInTest.signedIn("1001", "manager1");
        RecyclerView pending = list(DashboardTest.module(0, 1), 0, 2);

        // Each decision acts on row 0, so the later tab checks rely on the day-1 correction being
        // row 0 first: the approved tab 1 must show Late bus and the rejected tab 2 Client visit.
        decide(pending, R.id.others_approve);
        decide(pending, R.id.others_reject);

        HrModulesActivity reopened = DashboardTest.module(0, 1);
        assertEquals("Late bus", remarks(list(reopened, 1, 1)));
        assertEquals("Client visit", remarks(list(reopened, 2, 1)));
    }

    @Test
    public void leavingMyAttendanceAndTheApprovalsBeforeTheTokenIsRefreshed() throws Exception {
        SignInTest.signedIn("1001", "manager1");
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        for (int screen = 0; screen <= 1; screen++) {
            // Each pass stores the expired token again, so screen 1 starts from the same state as
            // screen 0.
            prefs.edit().putString(context.getString(R.string.token), TokenRefresherTest.EXPIRED).commit();
            HrService.hold(true);
            leaveBeforeTheAnswers(false, DashboardTest.moduleScreen(0, screen));
            // The stored token must have changed, although the screen was left before the answers
            // arrived.
            assertNotEquals(TokenRefresherTest.EXPIRED, prefs.getString(context.getString(R.string.token), ""));
        }
    }

    /**
     * Accepts the confirmation and then the dialog that follows it, and returns only once the list
     * has one row fewer, e.g. two rows before leaves one.
     */
    private static void decide(RecyclerView list, int button) throws Exception {
        int before = list.getAdapter().getItemCount();
        Dialog previous = ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(button).performClick();
        Dialog confirm = Dialogs.next(previous);
        Dialogs.press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialogs.press(Dialogs.next(confirm), DialogInterface.BUTTON_POSITIVE);
        Loop.until(() -> list.getAdapter().getItemCount() == before - 1);
    }

    private static String remarks(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.others_remarks)).getText().toString();
    }

    /** The list of an attendance screen's tab, once it shows the given number of rows. */
    private static RecyclerView list(HrModulesActivity modules, int tab, int rows) throws Exception {
        RecyclerView list = LeaveTest.tab(modules.findViewById(R.id.attendance_pager), tab).findViewById(R.id.recycler_view);
        Loop.until(() -> list.getChildCount() == rows);
        assertEquals(rows, list.getChildCount());
        return list;
    }

    /**
     * The first visible badge in BADGES order wins; e.g. only holiday_layout visible gives index
     * 2, H. A row with no badge visible counts as present.
     */
    private static String badge(View row) {
        for (int i = 0; i < BADGES.length; i++) {
            if (row.findViewById(BADGES[i]).getVisibility() == View.VISIBLE) {
                return "DLHOA".substring(i, i + 1);
            }
        }
        return "P";
    }

    private static boolean holiday(LocalDate day) {
        return HOLIDAYS.contains(day.format(DateTimeFormatter.ofPattern("MM-dd")));
    }

    private static boolean weekend(LocalDate day) {
        return day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    /** A correction request of the signed-in employee, as the correction screen sends it. */
    private static void corrected(LocalDate day, String remarks) throws Exception {
        // Times are epoch seconds counted from UTC midnight of the day, with in at midnight +
        // 32400 and out at midnight + 64800, sent as strings with state P.
        long midnight = day.atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        HrService.call("POST", "/eSCLatorServices/AttendanceService.svc/Update/", new JSONObject()
                .put("empCode", "1002").put("inTime", String.valueOf(midnight + 9 * 3600))
                .put("outTime", String.valueOf(midnight + 18 * 3600)).put("remarks", remarks).put("state", "P").toString());
    }

    /** A one-day leave of the signed-in employee, approved by the manager through the service. */
    private static void approvedLeave(LocalDate day) throws Exception {
        // The leave is created, then PUT back to its own leaveID path, then approved with manager
        // 1001 signed in.
        String date = day.format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
        JSONObject draft = HrService.call("POST", "/eSCLatorServices/LeaveService.svc/", new JSONObject()
                .put("type", "CL").put("startDate", date).put("endDate", date).put("StartType", "0").put("EndType", "0")
                .put("reason", "Errand").put("requestor", "1002").toString()).getJSONArray("leaveApplicationData").getJSONObject(0);
        HrService.call("PUT", "/eSCLatorServices/LeaveService.svc/" + draft.getString("leaveID") + "/", draft.toString());
        SignInTest.signedIn("1001", "manager1");
        HrService.call("PUT", "/eSCLatorServices/LeaveService.svc/Approve/" + draft.getString("leaveID"),
                new JSONObject().put("approver", "1001").put("approverComment", "ok").toString());
        // Signing back in as 1002 makes the employee the user whose screens the test then opens.
        SignInTest.signedIn("1002", "staff2");
    }
}

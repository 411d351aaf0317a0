/*
 * Tests the leave screens against the HR service. Some tests drive the UI from the module menu:
 * fill uses the date pickers and dialogs, and yearScreen uses the year spinner. Others set up
 * leaves directly through HrService.call, as applied does, to skip the request screen. Every test
 * inherits the running service and employee 1002 from HrScreensTest. Approval tests switch to
 * manager 1001. The tall h2000dp screen lets every row of a list be laid out.
 */
package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmerio.sclfamily.activities.HrModulesActivity;
import com.solmerio.sclfamily.activities.LeaveBalanceActivity;
import com.solmerio.sclfamily.activities.LeaveDetailsActivity;
import com.solmerio.sclfamily.activities.LeaveOtherActivity;
import com.solmerio.sclfamily.activities.LeaveRequestActivity;
import com.solmerio.sclfamily.activities.LeaveYearsDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LeaveTest extends HrScreensTest {

    /**
     * The current year from the system clock, so every date the tests build falls in this year or
     * an earlier one.
     */
    private static final int YEAR = LocalDate.now().getYear();

    @Test
    public void applyingThroughValidationAndConfirmationShowsInTheBalance() throws Exception {
        // Two calendar days, March 2 to 3, full days, give the 2.0 days in the confirmation
        // message.
        LeaveRequestActivity request = fill(LocalDate.of(YEAR, 3, 2), LocalDate.of(YEAR, 3, 3), "Family function");
        request.findViewById(R.id.fab).performClick();
        Dialog validated = Dialogs.next(null);
        assertEquals("Press 'Yes'  to Continue.", Dialogs.message(validated));
        Dialogs.press(validated, DialogInterface.BUTTON_POSITIVE);
        Dialog applied = Dialogs.next(validated);
        assertEquals("You have applied 2.0 day(s) leave.", Dialogs.message(applied));

        // Group 1, child 1 opens the balance screen. Its first row must show the 2.0 days just
        // applied as availed, with 6.0 left.
        RecyclerView rows = balance(DashboardTest.module(1, 1), YEAR);
        View casual = rows.getChildAt(0);
        assertEquals("2.0", text(casual, R.id.availed));
        assertEquals("6.0", text(casual, R.id.balance_leave));
    }

    @Test
    public void aRequestOverTheBalanceGetsTheLwpMessage() throws Exception {
        // Ten days, April 1 to 10, goes over the balance, so the first dialog already carries the
        // LWP message.
        LeaveRequestActivity request = fill(LocalDate.of(YEAR, 4, 1), LocalDate.of(YEAR, 4, 10), "Travel");
        request.findViewById(R.id.fab).performClick();

        assertTrue(Dialogs.message(Dialogs.next(null)).contains("LWP according to leave rules."));
    }

    @Test
    public void anEmptyReasonIsRefused() throws Exception {
        LeaveRequestActivity request = fill(LocalDate.of(YEAR, 5, 4), LocalDate.of(YEAR, 5, 4), "");
        request.findViewById(R.id.fab).performClick();

        EditText reason = request.findViewById(R.id.edittext_reason);
        assertEquals("Reason is mandatory", reason.getError().toString());
        // The list of pending ("P") leaves for this year stays empty, showing that nothing was
        // sent to the service.
        assertEquals(0, HrService.call("GET", "/eSCLatorServices/LeaveService.svc/1002/self/" + YEAR + "/P", null)
                .getJSONArray("leaveApplicationData").length());
    }

    @Test
    public void myLeavesOfAChosenYearListItAndAPendingOneIsDeleted() throws Exception {
        // Dates go to the service as month-day-year, so this is one day, February 10 of last year.
        applied("02-10-" + (YEAR - 1), "02-10-" + (YEAR - 1), "Last year");
        LeaveYearsDetailsActivity details = lastYearsLeaves();
        RecyclerView pending = details.findViewById(R.id.leave_pending_list);
        Loop.until(() -> pending.getChildCount() == 1);
        assertEquals("Last year", text(pending.getChildAt(0), R.id.reason));

        pending.getChildAt(0).performClick();
        LeaveDetailsActivity leave = Robolectric.buildActivity(LeaveDetailsActivity.class,
                FeedTest.next(details, LeaveDetailsActivity.class)).setup().get();
        // The status is read from the whole window rather than the content view.
        assertEquals("Pending", text(leave.getWindow().getDecorView(), R.id.leave_status));
        leave.findViewById(R.id.leave_delete_btn).performClick();
        Dialogs.press(Dialogs.next(null), DialogInterface.BUTTON_POSITIVE);
        // Polls the service until last year's pending list is empty. A call that throws counts as
        // not done yet.
        Loop.until(() -> {
            try {
                return HrService.call("GET", "/eSCLatorServices/LeaveService.svc/1002/self/" + (YEAR - 1) + "/P", null)
                        .getJSONArray("leaveApplicationData").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, HrService.call("GET", "/eSCLatorServices/LeaveService.svc/1002/self/" + (YEAR - 1) + "/P", null)
                .getJSONArray("leaveApplicationData").length());
    }

    @Test
    public void afterTheTokenExpiresEachTabOfTheYearScreenLoads() throws Exception {
        applied("02-10-" + (YEAR - 1), "02-10-" + (YEAR - 1), "Last year");
        Context context = RuntimeEnvironment.getApplication();
        // Stores TokenRefresherTest.EXPIRED as the token before the year screen opens. The test
        // then checks only that each tab stops loading and keeps its error view hidden.
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.token), TokenRefresherTest.EXPIRED).commit();

        LeaveYearsDetailsActivity details = lastYearsLeaves();
        RecyclerView pending = details.findViewById(R.id.leave_pending_list);
        Loop.until(() -> pending.getChildCount() == 1);
        assertEquals("Last year", text(pending.getChildAt(0), R.id.reason));
        // Status pages 0 to 2 are the three tabs of the year screen, each loaded through tab.
        for (int status = 0; status < 3; status++) {
            View page = tab(details.findViewById(R.id.leaves_year_status_pager), status);
            Loop.until(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE);
            assertEquals(View.GONE, page.findViewById(R.id.error_view).getVisibility());
        }
    }

    @Test
    public void leavingTheLeaveScreensBeforeTheirAnswersArrive() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // In the first round, the service is held while the year screen is built and left, then
        // released. Afterwards the stored token must differ from EXPIRED, so a refresh still
        // completes and is stored after the screen is gone.
        prefs.edit().putString(context.getString(R.string.token), TokenRefresherTest.EXPIRED).commit();
        HrService.hold(true);
        leaveBeforeTheAnswers(false, yearScreen());
        assertNotEquals(TokenRefresherTest.EXPIRED, prefs.getString(context.getString(R.string.token), ""));

        // In the second round, the third tab is selected and an approval screen is added. The
        // service is then killed, so their pending calls fail; the test passes if nothing throws.
        HrService.hold(true);
        ActivityController<LeaveYearsDetailsActivity> years = yearScreen();
        ((ViewPager) years.get().findViewById(R.id.leaves_year_status_pager)).setCurrentItem(2);
        leaveBeforeTheAnswers(true, years, Robolectric.buildActivity(LeaveOtherActivity.class, new Intent()).setup());
    }

    @Test
    public void theBalanceOfAChosenYear() throws Exception {
        applied("06-01-" + (YEAR - 2), "06-03-" + (YEAR - 2), "Older");
        HrModulesActivity modules = DashboardTest.module(1, 0);
        View balanceTab = tab(modules.findViewById(R.id.leaves_pager), 1);
        ((Spinner) balanceTab.findViewById(R.id.spinner_lo)).setSelection(2);
        balanceTab.findViewById(R.id.go_button).performClick();

        LeaveBalanceActivity balance = Robolectric.buildActivity(LeaveBalanceActivity.class,
                FeedTest.next(modules, LeaveBalanceActivity.class)).setup().get();
        RecyclerView rows = balance.findViewById(R.id.leave_balance_recycler);
        Loop.until(() -> rows.getChildCount() == 3);
        assertEquals(String.valueOf(YEAR - 2), text(rows.getChildAt(0), R.id.year));
        assertEquals("3.0", text(rows.getChildAt(0), R.id.availed));
    }

    @Test
    public void anApproverApprovesOneLeaveWithACommentAndRejectsAnother() throws Exception {
        // Both leaves are applied as employee 1002, and manager 1001 then signs in to see them
        // under For Approval at group 1, child 3.
        applied("07-01-" + YEAR, "07-01-" + YEAR, "Dentist");
        applied("07-08-" + YEAR, "07-08-" + YEAR, "Cricket");
        SignInTest.signedIn("1001", "manager1");
        HrModulesActivity modules = DashboardTest.module(1, 3);
        LeaveOtherActivity others = Robolectric.buildActivity(LeaveOtherActivity.class,
                FeedTest.next(modules, LeaveOtherActivity.class)).setup().get();
        RecyclerView pending = ((RecyclerView) others.findViewById(R.id.leave_other_par_recycler));
        Loop.until(() -> pending.getChildCount() == 2);

        // Index 0 is used both times: once Dentist is approved it leaves the pending list, and
        // Cricket moves up to the first row.
        decide(pending.getChildAt(0), R.id.others_approve, "Get well");
        decide(pending.getChildAt(0), R.id.others_reject, "Match day");

        // The manager's approved ("A") list for this year holds the approver comment typed into
        // the dialog.
        assertEquals("Get well", HrService.call("GET", "/eSCLatorServices/LeaveService.svc/1001/others/" + YEAR + "/A", null)
                .getJSONArray("leaveApplicationData").getJSONObject(0).getString("approverComment"));
        LeaveOtherActivity reopened = Robolectric.buildActivity(LeaveOtherActivity.class, new Intent()).setup().get();
        // On the reopened screen, tab 1 holds the approved Dentist leave and tab 2 the rejected
        // Cricket leave.
        for (int tab = 1; tab <= 2; tab++) {
            RecyclerView list = tab(reopened.findViewById(R.id.leaves_pager), tab).findViewById(R.id.leave_other_par_recycler);
            Loop.until(() -> list.getChildCount() == 1);
            assertEquals(tab == 1 ? "Dentist" : "Cricket", text(list.getChildAt(0), R.id.reason));
        }
    }

    private static void decide(View row, int button, String comment) throws Exception {
        // The dialog showing before the tap is remembered, so next waits for the new dialog and
        // does not return the old one.
        Dialog previous = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        row.findViewById(button).performClick();
        Dialog comments = Dialogs.next(previous);
        Dialogs.find(comments.getWindow().getDecorView(), EditText.class).setText(comment);
        // Each decision goes through three dialogs, each answered with the positive button: the
        // comment dialog, then a confirmation, then the result message.
        Dialogs.press(comments, DialogInterface.BUTTON_POSITIVE);
        Dialog confirm = Dialogs.next(comments);
        Dialogs.press(confirm, DialogInterface.BUTTON_POSITIVE);
        Dialog result = Dialogs.next(confirm);
        assertTrue(Dialogs.message(result).startsWith("Leave has been successfully"));
        Dialogs.press(result, DialogInterface.BUTTON_POSITIVE);
    }

    /** My Leave's year screen for last year, opened from the module menu. */
    private static LeaveYearsDetailsActivity lastYearsLeaves() throws Exception {
        return yearScreen().get();
    }

    private static ActivityController<LeaveYearsDetailsActivity> yearScreen() throws Exception {
        HrModulesActivity modules = DashboardTest.module(1, 0);
        ((Spinner) modules.findViewById(R.id.spinner_lo)).setSelection(1);
        modules.findViewById(R.id.go_button).performClick();
        // Unlike FeedTest.next, the started intent is used without checking which screen it names.
        return Robolectric.buildActivity(LeaveYearsDetailsActivity.class, shadowOf(modules).getNextStartedActivity()).setup();
    }

    /** A confirmed leave of the signed-in user, set up through the service as the request screen sends it. */
    private static void applied(String start, String end, String reason) throws Exception {
        JSONObject request = new JSONObject().put("type", "CL").put("startDate", start).put("endDate", end)
                .put("StartType", "0").put("EndType", "0").put("reason", reason).put("requestor", "1002");
        // The POST returns a draft application; sending that draft back with PUT to its leaveID
        // confirms it, as the request screen does.
        JSONObject draft = HrService.call("POST", "/eSCLatorServices/LeaveService.svc/", request.toString())
                .getJSONArray("leaveApplicationData").getJSONObject(0);
        HrService.call("PUT", "/eSCLatorServices/LeaveService.svc/" + draft.getString("leaveID") + "/", draft.toString());
    }

    private static LeaveRequestActivity fill(LocalDate start, LocalDate end, String reason) throws Exception {
        HrModulesActivity modules = DashboardTest.module(1, 2);
        LeaveRequestActivity request = Robolectric.buildActivity(LeaveRequestActivity.class,
                FeedTest.next(modules, LeaveRequestActivity.class)).setup().get();
        request.findViewById(R.id.leave_type_view).performClick();
        // Accepts the leave-type dialog's default choice with the positive button.
        Dialogs.press(Dialogs.next(null), DialogInterface.BUTTON_POSITIVE);
        pick(request, R.id.start_date, start);
        pick(request, R.id.end_date, end);
        ((EditText) request.findViewById(R.id.edittext_reason)).setText(reason);
        return request;
    }

    private static void pick(LeaveRequestActivity request, int field, LocalDate date) throws Exception {
        // The dialog showing before the tap is remembered, so Dialogs.next waits for the new date
        // picker rather than an older dialog.
        Dialog previous = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        request.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) Dialogs.next(previous);
        // LocalDate months run from 1 to 12 and the picker's from 0 to 11, so March, month 3, is
        // set as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        Dialogs.press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    private static RecyclerView balance(HrModulesActivity modules, int year) throws Exception {
        LeaveBalanceActivity balance = Robolectric.buildActivity(LeaveBalanceActivity.class,
                FeedTest.next(modules, LeaveBalanceActivity.class)).setup().get();
        RecyclerView rows = balance.findViewById(R.id.leave_balance_recycler);
        // Waits until three rows exist, then checks that the first row shows the given year before
        // the caller reads its days.
        Loop.until(() -> rows.getChildCount() == 3);
        assertEquals(String.valueOf(year), text(rows.getChildAt(0), R.id.year));
        return rows;
    }

    /** The view of a pager's page once it is shown. */
    static View tab(ViewPager pager, int position) throws InterruptedException {
        pager.setCurrentItem(position);
        // The fragment is taken from the adapter's getItem for that position, and the wait lasts
        // until that fragment has a view.
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        Loop.until(() -> page.getView() != null);
        return page.getView();
    }

    private static String text(View parent, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

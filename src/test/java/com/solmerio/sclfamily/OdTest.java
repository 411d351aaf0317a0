/*
 * Drives the OD/tour screens against HrService. Requests are made through the form or posted
 * straight to the service, and are read back with GET calls under the same service root. Employee
 * 1002 creates requests, and signing in as 1001 switches to the approver's lists. Dialog steps are
 * chained by giving Dialogs.next the dialog seen before each click, and every wait on asynchronous
 * work goes through Loop.until.
 */
package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmerio.sclfamily.activities.HrModulesActivity;
import com.solmerio.sclfamily.activities.ODDetailsActivity;
import com.solmerio.sclfamily.activities.OdTourRequestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * The 2000dp height gives lists room to lay out every row, since the tests count the
 * RecyclerView's attached children rather than adapter items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OdTest extends HrScreensTest {

    /**
     * Taken from today's date, so every request falls in the current year and the expected date
     * strings can be built from it.
     */
    private static final int YEAR = LocalDate.now().getYear();

    @Test
    public void applyingThroughCreateAndUpdateShowsTheSuccessDialog() throws Exception {
        // Both ends fall on the same day, from hour 9 to hour 18. The stored startDate puts the
        // month first, so 3 August becomes "08-03-" followed by the year.
        OdTourRequestActivity request = form();
        pick(request, R.id.start_date, LocalDate.of(YEAR, 8, 3), 9);
        pick(request, R.id.end_date, LocalDate.of(YEAR, 8, 3), 18);
        request.findViewById(R.id.fab).performClick();

        Dialog success = Dialogs.next(null);
        assertEquals("OD/Tour request applied successfully", Dialogs.message(success));
        // Read back from the service rather than the screen, to check that the typed fields
        // reached the request.
        JSONObject od = ods("1002/self/P").getJSONObject(0);
        assertEquals("OD", od.getString("type"));
        assertEquals("08-03-" + YEAR, od.getString("startDate"));
        assertEquals("18", od.getString("endHour"));
        assertEquals("Client site", od.getString("destination"));
    }

    @Test
    public void aMissingStartDateIsRefused() throws Exception {
        OdTourRequestActivity request = form();
        request.findViewById(R.id.fab).performClick();
        Loop.until(() -> request.findViewById(android.support.design.R.id.snackbar_text) != null);

        assertEquals("Select a start date",
                ((TextView) request.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(0, ods("1002/self/P").length());
    }

    @Test
    public void myOdsListItUnderPendingAndItsDetailsDeleteIt() throws Exception {
        // Posted before the screen opens, so the list's first load already holds it.
        created("09-01-" + YEAR, "Audit");
        HrModulesActivity modules = DashboardTest.module(2, 0);
        RecyclerView pending = LeaveTest.tab(modules.findViewById(R.id.leaves_pager), 1).findViewById(R.id.od_list);
        Loop.until(() -> pending.getChildCount() == 1);
        pending.getChildAt(0).performClick();

        // The details screen is built by hand from the intent FeedTest.next returns for the
        // modules screen.
        ODDetailsActivity details = Robolectric.buildActivity(ODDetailsActivity.class,
                FeedTest.next(modules, ODDetailsActivity.class)).setup().get();
        assertEquals("Audit", ((TextView) details.findViewById(R.id.reason)).getText().toString());
        // The requestor's own OD shows the delete button, while the approver test below expects it
        // hidden.
        assertEquals(View.VISIBLE, details.findViewById(R.id.delete_btn).getVisibility());
        details.findViewById(R.id.delete_btn).performClick();
        Dialogs.press(Dialogs.next(null), DialogInterface.BUTTON_POSITIVE);
        Loop.until(() -> {
            // BooleanSupplier cannot throw checked exceptions, so a failing read counts as "not
            // yet empty" and the wait goes on.
            try {
                return ods("1002/self/P").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
        // Loop.until also returns at its time limit, so the result is asserted again here.
        assertEquals(0, ods("1002/self/P").length());
    }

    @Test
    public void anApproverApprovesOneRejectsAnotherAndCannotDeleteThem() throws Exception {
        created("10-01-" + YEAR, "Audit");
        created("10-05-" + YEAR, "Training");
        // Both requests were posted for 1002; from here on, the screens are seen as user 1001.
        SignInTest.signedIn("1001", "manager1");
        HrModulesActivity modules = DashboardTest.module(2, 2);
        RecyclerView pending = LeaveTest.tab(modules.findViewById(R.id.leaves_pager), 0).findViewById(R.id.od_list);
        Loop.until(() -> pending.getChildCount() == 2);

        pending.getChildAt(0).performClick();
        ODDetailsActivity details = Robolectric.buildActivity(ODDetailsActivity.class,
                FeedTest.next(modules, ODDetailsActivity.class)).setup().get();
        // The approver gets no delete button, even on a pending request.
        assertEquals(View.GONE, details.findViewById(R.id.delete_btn).getVisibility());

        // Rows are found by reason rather than by position, because the list shrinks after each
        // decision.
        decide(pending, "Audit", R.id.approve_btn);
        decide(pending, "Training", R.id.reject_btn);
        HrModulesActivity reopened = DashboardTest.module(2, 2);
        // After reopening, page 1 must hold only the approved Audit request and page 2 only the
        // rejected Training one.
        for (int tab = 1; tab <= 2; tab++) {
            RecyclerView list = LeaveTest.tab(reopened.findViewById(R.id.leaves_pager), tab).findViewById(R.id.od_list);
            Loop.until(() -> list.getChildCount() == 1);
            assertEquals(tab == 1 ? "Audit" : "Training", ((TextView) list.getChildAt(0).findViewById(R.id.reason)).getText().toString());
        }
        assertEquals("Rejected", ods("1001/others/R").getJSONObject(0).getString("approverComment"));
    }

    @Test
    public void leavingMyOdsAndTheApprovalsBeforeTheListsAnswer() throws Exception {
        SignInTest.signedIn("1001", "manager1");
        // HrService is put on hold before the two screens are built and handed to the inherited
        // leaveBeforeTheAnswers.
        HrService.hold(true);
        leaveBeforeTheAnswers(true, DashboardTest.moduleScreen(2, 0), DashboardTest.moduleScreen(2, 2));
    }

    /**
     * Acts on the row with the given reason through its own button and the confirmation dialog,
     * then waits for that row to leave the list.
     */
    private static void decide(RecyclerView list, String reason, int button) throws Exception {
        Loop.until(() -> row(list, reason) != null);
        Dialog previous = ShadowDialog.getLatestDialog();
        row(list, reason).findViewById(button).performClick();
        Dialogs.press(Dialogs.next(previous), DialogInterface.BUTTON_POSITIVE);
        // The wait also ends if the list itself stops being shown, not only when the row is gone.
        Loop.until(() -> row(list, reason) == null || !list.isShown());
    }

    /**
     * Scans only the rows currently attached to the RecyclerView and returns the first whose
     * reason matches exactly, or null.
     */
    private static View row(RecyclerView list, String reason) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.reason)).getText().toString().equals(reason)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The OD request screen, reached from the module menu, with its text fields filled. */
    private static OdTourRequestActivity form() throws Exception {
        HrModulesActivity modules = DashboardTest.module(2, 1);
        OdTourRequestActivity request = Robolectric.buildActivity(OdTourRequestActivity.class,
                FeedTest.next(modules, OdTourRequestActivity.class)).setup().get();
        ((EditText) request.findViewById(R.id.edittext_contact)).setText("9876543210");
        ((EditText) request.findViewById(R.id.edittext_reason)).setText("Installation");
        ((EditText) request.findViewById(R.id.edittext_details)).setText("New server");
        ((EditText) request.findViewById(R.id.edittext_destination)).setText("Client site");
        // No dates are picked here. Callers set them with pick, or leave them empty as the refusal
        // test does.
        return request;
    }

    /**
     * Opens the field's date dialog, sets the date and confirms, then does the same with the time
     * dialog that follows; minutes are always 0. DatePickerDialog counts months from 0, so
     * LocalDate.of(YEAR, 8, 3) becomes updateDate(YEAR, 7, 3).
     */
    private static void pick(OdTourRequestActivity request, int field, LocalDate date, int hour) throws Exception {
        Dialog previous = ShadowDialog.getLatestDialog();
        request.findViewById(field).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) Dialogs.next(previous);
        datePicker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        Dialogs.press(datePicker, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog timePicker = (TimePickerDialog) Dialogs.next(datePicker);
        timePicker.updateTime(hour, 0);
        Dialogs.press(timePicker, DialogInterface.BUTTON_POSITIVE);
    }

    /** A pending OD of the signed-in employee, set up through the service as the request screen sends it. */
    private static void created(String date, String reason) throws Exception {
        // Every value, hours included, is a string, and both ends use the same day, from hour 9 to
        // hour 18.
        JSONObject request = new JSONObject().put("requestor", "1002").put("type", "OD")
                .put("startDate", date).put("startHour", "9").put("startMin", "0")
                .put("endDate", date).put("endHour", "18").put("endMin", "0")
                .put("reason", reason).put("detail", "d").put("destination", "Branch").put("contactPhoneNumber", "9876543210");
        HrService.call("POST", "/eSCLatorServices/OutDutyService.svc/", request.toString());
    }

    /**
     * Returns the odData array of the GET answer. org.json throws if that key is absent, which is
     * why callers inside a wait catch exceptions.
     */
    private static JSONArray ods(String path) throws Exception {
        return HrService.call("GET", "/eSCLatorServices/OutDutyService.svc/" + path, null).getJSONArray("odData");
    }
}

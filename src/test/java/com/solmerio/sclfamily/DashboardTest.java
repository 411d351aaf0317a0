/*
 * Tests the Dashboard's menu and the HR module menu it opens. It also provides static helpers that
 * LeaveTest and FeedTest use to reach that menu. Each helper builds the Dashboard, clicks its menu
 * item, builds HrModulesActivity from the intent the Dashboard started, and waits until the
 * expandable list exists. The approver flag is read from shared preferences, so openModules must
 * write it before the Dashboard is built. module(group, child) then taps one entry by its position
 * in the expandable list.
 */
package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.solmerio.sclfamily.activities.DashboardActivity;
import com.solmerio.sclfamily.activities.HrModulesActivity;
import com.solmerio.sclfamily.activities.LeaveRequestActivity;
import com.solmerio.sclfamily.activities.PollingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void signedIn() throws Exception {
        // Clears the database and signs in emp1001 before every test, so no data carries over from
        // an earlier test.
        Firebase.reset("emp1001");
    }

    @Test
    public void approverModuleMenuHasForApprovalEntries() throws Exception {
        // Entries are flattened group by group, child by child. Being an approver adds a "For
        // Approval" entry after My Attendance, after Leave Request and after OD/Tour Request.
        assertEquals("[My Attendance, For Approval, My Leave, Leave Balance Detail, Leave Request, For Approval, "
                + "My OD, OD/Tour Request, For Approval]", moduleEntries(true).toString());
    }

    @Test
    public void otherEmployeesModuleMenuHasNone() throws Exception {
        assertEquals("[My Attendance, My Leave, Leave Balance Detail, Leave Request, My OD, OD/Tour Request]",
                moduleEntries(false).toString());
    }

    @Test
    public void pollingScreenOpens() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The shadow runs the Dashboard's menu handling, but Robolectric does not launch the
        // started activity, so the test reads the intent and builds the screen itself.
        shadowOf(dashboard).clickMenuItem(R.id.action_polling);

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PollingActivity.class.getName(), started.getComponent().getClassName());
        PollingActivity polling = Robolectric.buildActivity(PollingActivity.class, started).setup().get();
        assertNotNull(polling.findViewById(R.id.fab));
        // Nothing is asserted after the click, so the test passes as long as tapping the button
        // throws nothing.
        polling.findViewById(R.id.fab).performClick();
    }

    @Test
    public void theModuleMenusBackArrowReturnsToTheDashboard() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        HrModulesActivity modules = modules(dashboard);
        modules.findViewById(R.id.back_button).performClick();

        // Only the module menu finishes; the Dashboard below it stays alive.
        assertTrue(modules.isFinishing());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void upFromTheLeaveRequestReturnsToTheModuleMenu() throws Exception {
        // Group 1, child 2 is Leave Request in both the approver and the non-approver menu, so
        // this works whatever flag is stored.
        HrModulesActivity modules = module(1, 2);
        LeaveRequestActivity request = Robolectric.buildActivity(LeaveRequestActivity.class,
                FeedTest.next(modules, LeaveRequestActivity.class)).setup().get();
        // Dialogs.find walks the toolbar depth first and returns the first ImageButton it meets,
        // which the test taps as the up arrow.
        Dialogs.find(request.findViewById(R.id.toolbar), ImageButton.class).performClick();

        assertTrue(request.isFinishing());
        // The up target is checked through getSupportParentActivityIntent, because the click only
        // finishes the request screen and starts nothing the shadow could report.
        assertEquals(HrModulesActivity.class.getName(), request.getSupportParentActivityIntent().getComponent().getClassName());
        assertFalse(modules.isFinishing());
        assertNotNull(modules.findViewById(R.id.expandableListView));
    }

    /** Signs in as an approver or not (the preference sign-in stores) and opens the module menu. */
    static HrModulesActivity openModules(boolean approver) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the Dashboard and the module
        // menu read it.
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.authority), approver).commit();
        return modules();
    }

    static HrModulesActivity modules() throws Exception {
        return modules(Robolectric.buildActivity(DashboardActivity.class).setup().get());
    }

    /** The Dashboard's "HR Modules" item: the HR module activity it starts, showing the module menu. */
    static HrModulesActivity modules(DashboardActivity dashboard) throws Exception {
        return modulesScreen(dashboard).get();
    }

    /** As modules, with the controller that takes the activity through its life cycle. */
    static ActivityController<HrModulesActivity> modulesScreen(DashboardActivity dashboard) throws Exception {
        // The Dashboard must be set up already, because its options menu has to exist for the
        // click.
        shadowOf(dashboard).clickMenuItem(R.id.action_modules);
        ActivityController<HrModulesActivity> screen = Robolectric.buildActivity(HrModulesActivity.class,
                FeedTest.next(dashboard, HrModulesActivity.class)).setup();
        // The list may appear only after the activity's setup work runs, so this waits for it
        // rather than reading it straight away.
        Loop.until(() -> screen.get().findViewById(R.id.expandableListView) != null);
        return screen;
    }

    /** Opens the module menu of the signed-in user's Dashboard and taps an entry. */
    static HrModulesActivity module(int group, int child) throws Exception {
        return moduleScreen(group, child).get();
    }

    /** As module, with the activity's controller. */
    static ActivityController<HrModulesActivity> moduleScreen(int group, int child) throws Exception {
        ActivityController<HrModulesActivity> screen = modulesScreen(Robolectric.buildActivity(DashboardActivity.class).setup().get());
        ExpandableListView list = screen.get().findViewById(R.id.expandableListView);
        // The group and child are packed into one position and mapped to the list's flat row
        // index, which performItemClick takes; no view and id 0 are passed.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        // Loop.until is given a condition that already holds, so control returns at its first
        // check, before the caller reads the screen the tap opened.
        Loop.until(() -> true);
        return screen;
    }

    /**
     * Reads the entries through the adapter rather than the visible rows, so entries of collapsed
     * groups are counted too.
     */
    private static List<String> moduleEntries(boolean approver) throws Exception {
        HrModulesActivity modules = openModules(approver);
        ExpandableListAdapter adapter = ((ExpandableListView) modules.findViewById(R.id.expandableListView))
                .getExpandableListAdapter();
        List<String> entries = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                entries.add((String) adapter.getChild(group, child));
            }
        }
        return entries;
    }
}

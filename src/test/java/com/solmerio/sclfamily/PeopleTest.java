/*
 * Checks the colleague directory, a colleague's details and the signed-in user's profile against
 * Firebase data seeded before each test. Each screen is reached from a freshly built dashboard: a
 * menu item is clicked and the screen is built from the intent that click records. Some tests
 * write to Firebase while a screen is open and wait with Loop.until for it to follow, so listeners
 * are exercised as well as the first load. Profile saves and the photo upload are checked by
 * reading Firebase back.
 */
package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;

import com.solmerio.sclfamily.activities.ColleagueDetailsActivity;
import com.solmerio.sclfamily.activities.ColleaguesActivity;
import com.solmerio.sclfamily.activities.DashboardActivity;
import com.solmerio.sclfamily.activities.MyProfileActivity;
import com.solmerio.sclfamily.model.UserProfile;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    /**
     * Resets Firebase with emp1002, whose profile the profile screen loads. Department, extension,
     * mobile, team and about text sit in each profile's last five arguments, as the details test
     * reads them back.
     */
    @Before
    public void users() throws Exception {
        Firebase.reset("emp1002");
        Firebase.set("users/emp1001", new UserProfile("emp1001", "Asha Rao", "Manager", "https://127.0.0.1/p/1001.png",
                "HR", "201", "9800000001", "People", "Runs HR"));
        Firebase.set("users/emp1002", new UserProfile("emp1002", "Vikram Shah", "Engineer", "https://127.0.0.1/p/1002.png",
                "IT", "202", "9800000002", "Apps", "Builds apps"));
        Firebase.set("users/emp1003", new UserProfile("emp1003", "Meera Iyer", "Trainee", "https://127.0.0.1/p/1003.png",
                "IT", "203", "9800000003", "Apps", "Learns"));
    }

    @Test
    public void directoryListsEveryoneAndSearchNarrowsByName() throws Exception {
        ColleaguesActivity activity = open(R.id.action_colleagues, ColleaguesActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_colleagues);
        // The adapter loads asynchronously. The count is asserted again because the wait can also
        // end at its time limit.
        Loop.until(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        SearchView search = Dialogs.find(activity.getWindow().getDecorView(), SearchView.class);
        // An uppercase query still leaves only "Meera Iyer", and the count changes with no wait.
        // So matching ignores case and follows the query text without a submit.
        search.setQuery("MEERA", false);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void colleagueDetailsShowAllFieldsAndDialTheMobile() throws Exception {
        ColleaguesActivity activity = open(R.id.action_colleagues, ColleaguesActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_colleagues);
        Loop.until(() -> list.getChildCount() == 3);
        // The third attached row is Meera Iyer, the third user seeded.
        list.getChildAt(2).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        ColleagueDetailsActivity details = Robolectric.buildActivity(ColleagueDetailsActivity.class, intent).setup().get();
        TextView mobile = details.findViewById(R.id.mobile_no_tv);
        // The details load asynchronously, and a non-empty mobile number is taken as the sign that
        // loading has finished.
        Loop.until(() -> mobile.getText().length() > 0);
        assertEquals("Meera Iyer", text(details, R.id.colleague_name));
        assertEquals("IT", text(details, R.id.department_tv));
        assertEquals("Apps", text(details, R.id.team_name_tv));
        assertEquals("203", text(details, R.id.extension_no_tv));
        assertEquals("Learns", text(details, R.id.aboutme_text_tv));
        assertEquals("9800000003", mobile.getText().toString());

        // Tapping the number starts a dial intent with a tel: URI rather than placing the call.
        mobile.performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9800000003", dial.getDataString());
    }

    @Test
    public void theDirectoryFollowsChangesAfterAPauseAndWhileSearching() throws Exception {
        ActivityController<ColleaguesActivity> screen = openScreen(R.id.action_colleagues, ColleaguesActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.recycler_colleagues);
        Loop.until(() -> list.getChildCount() == 3);
        // Pausing and resuming before the write checks that the screen still receives changes
        // after coming back.
        screen.pause().resume();
        Firebase.set("users/emp1003/department", "Ops");
        Loop.until(() -> rowText(list, 2, R.id.department_tv).equals("Ops"));
        assertEquals("Ops", rowText(list, 2, R.id.department_tv));

        SearchView search = Dialogs.find(screen.get().getWindow().getDecorView(), SearchView.class);
        // With the filter set, a rename and a deletion arrive and only the match stays visible.
        // Clearing the query shows the two remaining users, with the renamed emp1002 now first
        // because emp1001 is gone.
        search.setQuery("MEERA", false);
        Firebase.set("users/emp1002/username", "Vikram S. Shah");
        Firebase.set("users/emp1001", null);
        Loop.until(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Meera Iyer", rowText(list, 0, R.id.colleague_name));
        search.setQuery("", false);
        Loop.until(() -> list.getChildCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Vikram S. Shah", rowText(list, 0, R.id.colleague_name));
    }

    @Test
    public void aColleagueWithoutAPhotoOrARecord() throws Exception {
        Firebase.set("users/emp1003/photoUrl", null);
        ColleaguesActivity activity = open(R.id.action_colleagues, ColleaguesActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_colleagues);
        Loop.until(() -> list.getChildCount() == 3);
        // The first row's holder is rebound to position 2, the user whose photo URL was set to
        // null, to exercise a reused holder. The test then requires its click to start no screen.
        RecyclerView.ViewHolder reused = list.getChildViewHolder(list.getChildAt(0));
        list.getAdapter().bindViewHolder(reused, 2);
        reused.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Built straight from the user-key extra, without the list, so the screen's own load is
        // what fills the name.
        ColleagueDetailsActivity details = Robolectric.buildActivity(ColleagueDetailsActivity.class,
                new Intent().putExtra(ColleagueDetailsActivity.EXTRA_USER_KEY, "emp1003")).setup().get();
        Loop.until(() -> text(details, R.id.colleague_name).length() > 0);
        assertEquals("Meera Iyer", text(details, R.id.colleague_name));
        Firebase.set("users/emp1003", null);
        // The condition is already true, so the loop body is skipped and only the final idle runs.
        // This lets the deletion reach the screen before the name is checked to be unchanged.
        Loop.until(() -> true);
        assertEquals("Meera Iyer", text(details, R.id.colleague_name));
    }

    @Test
    public void myProfileSavesItsFieldsAndReturnsToDashboard() throws Exception {
        MyProfileActivity activity = open(R.id.action_profile, MyProfileActivity.class);
        // Waiting for the stored name ensures the profile has loaded before fill overwrites the
        // fields.
        Loop.until(() -> text(activity, R.id.profile_name_tv).equals("Vikram Shah"));
        fill(activity, "Finance", "Ledgers", "555", "9811111111", "Counts things");
        activity.findViewById(R.id.btn_profile).performClick();

        // Saving is asynchronous, so the test waits until a started activity appears before taking
        // it.
        Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        // The mask test passes whatever other flags are also set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        UserProfile saved = Firebase.read("users/emp1002", UserProfile.class);
        assertEquals("Finance", saved.department);
        assertEquals("Ledgers", saved.team);
        assertEquals("555", saved.extension);
        assertEquals("9811111111", saved.mobileno);
        assertEquals("Counts things", saved.aboutme);
        // The name is not among the filled fields and keeps its seeded value.
        assertEquals("Vikram Shah", saved.username);
    }

    @Test
    public void anEmptyProfileFieldIsRequiredAndNothingIsWritten() throws Exception {
        MyProfileActivity activity = open(R.id.action_profile, MyProfileActivity.class);
        Loop.until(() -> text(activity, R.id.profile_name_tv).equals("Vikram Shah"));
        fill(activity, "Finance", "", "555", "9811111111", "Counts things");
        activity.findViewById(R.id.btn_profile).performClick();
        Loop.until(() -> ((EditText) activity.findViewById(R.id.team_et)).getError() != null);

        assertEquals("Required", ((EditText) activity.findViewById(R.id.team_et)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The department stays at its seeded "IT" even though "Finance" was typed, so the whole
        // save was refused, not just the team.
        assertEquals("IT", Firebase.read("users/emp1002", UserProfile.class).department);
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAndBecomesThePhotoUrl() throws Exception {
        MyProfileActivity activity = open(R.id.action_profile, MyProfileActivity.class);
        activity.findViewById(R.id.myprofilePic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, pick.requestCode);

        // A real 40 by 30 PNG is written to the cache directory so the cropper has an image file
        // to open.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing back the picked file as the result is what leads the profile screen to start the
        // cropper checked next.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The cropper really runs. Its result code and intent after setup are then delivered to
        // the profile screen as the crop's answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Loop.until(() -> {
            try {
                // Firebase.read can throw InterruptedException, which a BooleanSupplier cannot, so
                // an interruption just continues the wait.
                return Firebase.read("users/emp1002/photoUrl", String.class).startsWith("file:");
            } catch (InterruptedException e) {
                return false;
            }
        });
        Uri uploaded = Uri.parse(Firebase.read("users/emp1002/photoUrl", String.class));
        // The stored URL is a file: URI whose file is non-empty and lies under a photos directory.
        assertTrue(new File(uploaded.getPath()).length() > 0);
        assertTrue(uploaded.getPath().contains("/photos/"));
    }

    private static <T extends Activity> T open(int menuItem, Class<T> screen) {
        return openScreen(menuItem, screen).get();
    }

    /**
     * A new dashboard is built on every call. The recorded intent must target the requested class
     * before that screen is built and taken through setup.
     */
    private static <T extends Activity> ActivityController<T> openScreen(int menuItem, Class<T> screen) {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(dashboard).clickMenuItem(menuItem);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * The row is the index among attached children, not the adapter position; the two match only
     * while every row is on screen.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Sets the five editable profile fields; an empty string leaves a field blank for the
     * required-field check.
     */
    private static void fill(Activity activity, String department, String team, String extension, String mobile, String about) {
        ((EditText) activity.findViewById(R.id.department_et)).setText(department);
        ((EditText) activity.findViewById(R.id.team_et)).setText(team);
        ((EditText) activity.findViewById(R.id.extension_et)).setText(extension);
        ((EditText) activity.findViewById(R.id.mobileno_et)).setText(mobile);
        ((EditText) activity.findViewById(R.id.abtme_et)).setText(about);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

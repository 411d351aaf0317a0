package com.solmerio.sclfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.solmerio.sclfamily.activities.DashboardActivity;
import com.solmerio.sclfamily.activities.SignInActivity;
import com.solmerio.sclfamily.activities.SplashScreen;
import com.solmerio.sclfamily.model.UserProfile;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void startService() throws Exception {
        HrService.start();
    }

    @AfterClass
    public static void stopService() throws Exception {
        HrService.stop();
    }

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void splashOpensSignInAfterItsDelay() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signingInReachesDashboardWithClaimsAndProfile() throws Exception {
        SignInActivity activity = signIn("1001", "manager1");

        Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        assertEquals("1001", prefs.getString(activity.getString(R.string.emp_id), null));
        assertEquals("Asha Rao", prefs.getString(activity.getString(R.string.emp_name), null));
        assertTrue(prefs.getBoolean(activity.getString(R.string.authority), false));
        assertEquals(activity.getString(R.string.employee_images) + "1001.png",
                prefs.getString(activity.getString(R.string.photo_url), null));

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserProfile[] profile = new UserProfile[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                profile[0] = dataSnapshot.getValue(UserProfile.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Loop.until(() -> profile[0] != null);
        assertEquals("Asha Rao", profile[0].username);
        assertEquals(uid, profile[0].id);
        assertEquals("Manager", profile[0].role);
    }

    @Test
    public void emptyFieldsAreRequired() throws Exception {
        SignInActivity activity = signIn("", "");

        assertEquals("Required", ((EditText) activity.findViewById(R.id.field_email)).getError().toString());
        assertEquals("Required", ((EditText) activity.findViewById(R.id.field_password)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsInvalidCredentials() throws Exception {
        SignInActivity activity = signIn("1002", "wrong");

        Loop.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Signs in through the sign-in screen, as the app does, and waits for the Dashboard to be opened. */
    static void signedIn(String empId, String password) throws Exception {
        FirebaseAuth.getInstance().signOut();
        SignInActivity activity = signIn(empId, password);
        Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    static SignInActivity signIn(String empId, String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.field_email)).setText(empId);
        ((EditText) activity.findViewById(R.id.field_password)).setText(password);
        assertNotNull(activity.findViewById(R.id.button_sign_in));
        activity.findViewById(R.id.button_sign_in).performClick();
        return activity;
    }
}

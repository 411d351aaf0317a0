/*
 * Base class for the HR screen tests. Before each test it starts the HR service process and signs
 * in employee 1002; after each test it stops the service. leaveBeforeTheAnswers lets a test
 * destroy screens while the held service has not replied yet.
 */
package com.solmerio.sclfamily;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** The HR screens' tests: the HR service stand-in runs for each test and the employee 1002 is signed in. */
public abstract class HrScreensTest {

    @Before
    public void signedInWithTheService() throws Exception {
        HrService.start();
        SignInTest.signedIn("1002", "staff2");
    }

    @After
    public void stopService() throws Exception {
        HrService.stop();
    }

    /**
     * Leaves screens, as the back key does, while the held service has not answered them; then lets the
     * service answer, or kills it so that their calls fail, and runs the main looper while the late
     * answers arrive.
     */
    static void leaveBeforeTheAnswers(boolean serviceFails, ActivityController<?>... screens) throws Exception {
        for (ActivityController<?> screen : screens) {
            // Moves each screen through pause, stop and destroy in the order the activity life
            // cycle requires.
            screen.pause().stop().destroy();
        }
        if (serviceFails) {
            HrService.kill();
        } else {
            HrService.hold(false);
        }
        // Keeps looping for two seconds of wall time so that late replies reach the destroyed
        // screens. Such a test passes if nothing throws meanwhile.
        long end = System.currentTimeMillis() + 2_000;
        Loop.until(() -> System.currentTimeMillis() > end);
    }
}

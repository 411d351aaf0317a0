package com.solmerio.sclfamily;

import org.junit.After;
import org.junit.Before;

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
}

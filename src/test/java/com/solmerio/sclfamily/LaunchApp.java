/*
 * Walks through the app's start by hand. It starts the HR service, builds the launcher splash
 * activity and advances the main looper by three seconds so the splash's delayed start can fire.
 * It then builds whichever activity was started and prints both screen names. The finally block
 * stops the service even when a step throws.
 */
package com.solmerio.sclfamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solmerio.sclfamily.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start (README: mvn -q test -Dtest=LaunchApp): with the HR service stand-in running, the launcher
 * activity comes up, its splash time passes, and the screen it opens is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        HrService.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            System.out.println("Screen up: " + splash.getClass().getSimpleName());
            // Three seconds of looper time let delayed work posted by the splash run. If no
            // activity has been started by then, the next step fails with a NullPointerException.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class named in the intent is loaded by reflection and narrowed to Activity, so
            // any target screen can be built.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("Screen up: " + screen.getClass().getSimpleName());
        } finally {
            HrService.stop();
        }
    }
}

/*
 * Each pass advances the looper's clock by 20 ms, then sleeps 10 ms of real time so work on other
 * threads can post back. A final idle drains what is left. Returning gives no sign of whether the
 * condition held.
 */
package com.solmerio.sclfamily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper, as the device would, until a condition holds or 15 s have passed. */
public final class Loop {

    private Loop() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

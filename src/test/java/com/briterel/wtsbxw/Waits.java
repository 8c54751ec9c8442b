/*
 * Both until variants share one loop that checks the condition, sleeps 20 ms of real time and then
 * idles the main looper, failing with an AssertionError once 5 s of wall time have passed.
 * settle() has no condition: twelve passes of an 80 ms sleep and an idle, about a second.
 */
package com.briterel.wtsbxw;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Lets the main looper run until a request that went through the io threads has landed.
 */
public final class Waits {
    private Waits() {
    }

    /** Runs what is due on the main looper until the condition holds, 5 s at most. */
    public static void until(BooleanSupplier condition) {
        until(condition, ShadowLooper::idleMainLooper);
    }

    /** The same, with the looper's clock moving on 20 ms a pass, so what a screen posts with a delay runs too. */
    public static void untilAdvancingClock(BooleanSupplier condition) {
        until(condition, () -> ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS));
    }

    private static void until(BooleanSupplier condition, Runnable idle) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before any sleep, so one already true returns at once without
        // idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives other threads time to post results; idling alone would not
                // wait for them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle.run();
        }
    }

    /** Lets the requests a test's screens started land within that test, so none reaches the next. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}

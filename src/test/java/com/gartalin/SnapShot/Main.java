/*
 * main runs this class's one test through JUnit and exits with 0 on success or 1 on failure. The
 * test takes SnapShot through create, start and resume, then prints whether it has already
 * finished.
 */
package com.gartalin.SnapShot;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric, the host, creates SnapShot as a launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class Main {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Main.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        SnapShot activity = Robolectric.buildActivity(SnapShot.class).setup().get();
        System.out.println(activity.isFinishing() ? "SnapShot finished" : "SnapShot is on screen");
    }
}

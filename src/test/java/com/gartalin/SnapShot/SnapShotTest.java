/*
 * Builds SnapShot through setup and asserts that it is already finishing. With the Protect stub,
 * verify always returns false.
 */
package com.gartalin.SnapShot;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapShotTest {
    @Test
    public void startFinishesWhenProtectionRefuses() {
        SnapShot activity = Robolectric.buildActivity(SnapShot.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}

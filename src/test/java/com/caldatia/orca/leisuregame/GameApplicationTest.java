/*
 * Checks that the first launch stores one of two channel names, and that a later onCreate keeps a
 * channel that is already stored.
 */
package com.caldatia.orca.leisuregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void firstLaunchStoresAChannelThatLaterLaunchesKeep() {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);
        String first = prefs.getChannel();
        assertTrue(first, Arrays.asList("a_follow_days", "b_follow_numbers").contains(first));

        prefs.setChannel("stored");
        // Runs onCreate again, as a later launch would; "stored" must survive it.
        app.onCreate();
        assertEquals("stored", prefs.getChannel());
    }
}

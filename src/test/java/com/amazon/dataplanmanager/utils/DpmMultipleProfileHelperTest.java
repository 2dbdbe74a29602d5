/*
 * Checks that sendBroadcastToAdultProfiles sends the intent once for each listed profile whose
 * household role is not CHILD, with profiles and roles given as system properties.
 */
package com.amazon.dataplanmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazon.dataplanmanager.AppTestRunner;
import com.amazon.dataplanmanager.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DpmMultipleProfileHelperTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void broadcastGoesToEachAdultProfileAndNoChild() {
        // the owner has no household (counts as adult), 10 is a child, 11 an adult
        System.setProperty("amazon.profile.ids", "0,10,11");
        System.setProperty("amazon.household.role.10", "CHILD");
        System.setProperty("amazon.household.role.11", "ADULT");
        Application app = RuntimeEnvironment.getApplication();

        new DpmMultipleProfileHelper(app).sendBroadcastToAdultProfiles(
                new Intent("com.amazon.dataplanmanager.action.CALL_GET_NEXT_ACTION"));

        // Profiles 0 and 11 receive it and 10 does not, so two broadcasts are recorded on the
        // application.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }
}

/*
 * Follows the profile's history row to ProfileHistoryActivity and checks that a conversion saved
 * and liked through the back end appears there with a red like icon. The screen is built from the
 * very intent the profile started, so it gets the same session extras.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileHistoryActivityTest extends HistoryTestBase {

    @Test
    public void profilesHistoryEntryOpensTheUsersHistory() throws Exception {
        like(save(6, "Hour", "2", "Minute", "120 (Minute)"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, screenIntent(home, ProfileActivity.class)).setup().get();
        profile.findViewById(R.id.historyBox).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileHistoryActivity.class.getName(), started.getComponent().getClassName());

        ProfileHistoryActivity screen = Robolectric.buildActivity(ProfileHistoryActivity.class, started).setup().get();
        LinearLayout list = screen.findViewById(R.id.historyLayout);
        // The list fills from the back end after setup, so the test polls for the row before
        // reading its icon colour.
        waitFor("the history row", () -> shown(list).contains("2 Hour = 120 (Minute)"));
        assertTrue(red(row(list, "2 Hour = 120 (Minute)")));
    }
}

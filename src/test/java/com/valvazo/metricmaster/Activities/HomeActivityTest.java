/*
 * Checks that each of HomeActivity's eleven tiles and icons starts the matching screen and passes
 * on the logged-in session. The test logs in through the back end and builds HomeActivity from the
 * login result. It then clicks each target in turn and reads the intent Robolectric recorded. The
 * two arrays are paired by index, so a new target must go at the same position in both.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends BackEndTestBase {

    @Test
    public void eachTargetStartsItsScreenWithTheSession() {
        // logIn returns the intent that opens home; its auth_token and userData extras are the
        // session that every started screen must carry.
        Intent login = logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, screenIntent(login, HomeActivity.class)).setup().get();
        int userId = ((UserData) login.getSerializableExtra("userData")).getUserId();

        int[] targets = {R.id.lengthBox, R.id.areaBox, R.id.energyBox, R.id.volumeBox, R.id.weightBox, R.id.timeBox,
                R.id.speedBox, R.id.temperatureBox, R.id.historyIcon, R.id.favoritesIcon, R.id.userIcon};
        Class<?>[] screens = {LengthUnitsActivity.class, AreaUnitsActivity.class, EnergyUnitsActivity.class,
                VolumeUnitsActivity.class, WeightUnitsActivity.class, TimeUnitsActivity.class, SpeedUnitsActivity.class,
                TemperatureUnitsActivity.class, HistoryActivity.class, FavouriteActivity.class, ProfileActivity.class};
        // getNextStartedActivity removes the recorded intent as it returns it, so each click is
        // checked against its own start and not one left from the previous click.
        for (int i = 0; i < targets.length; i++) {
            home.findViewById(targets[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(login.getStringExtra("auth_token"), started.getStringExtra("auth_token"));
            // userData is compared by user id, not by object identity.
            UserData userData = (UserData) started.getSerializableExtra("userData");
            assertNotNull(userData);
            assertEquals(userId, userData.getUserId());
        }
    }
}

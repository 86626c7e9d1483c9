/*
 * Tests the speed converter: a single conversion, units picked from the arrow drop-downs, the
 * all-units table, and saving then liking a repeated conversion.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void oneMeterPerSecondIsThreePointSixKilometersPerHour() {
        SpeedUnitsActivity activity = open(logIn(), SpeedUnitsActivity.class);
        assertEquals("3.6 (Kilometer/hour [km/h])", convert(activity, "Meter/second [m/s]", "Kilometer/hour [km/h]", "1"));
    }

    @Test
    public void convertsFromTheArrowsShowsAllLikesARepeatedSaveAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        SpeedUnitsActivity activity = open(home, SpeedUnitsActivity.class);
        convert(activity, "Meter/second [m/s]", "Meter/second [m/s]", "1");
        // With 1 typed, making km/h the from unit gives 1/3.6 = 0.2777777778 m/s, shown to ten
        // decimals. Making m/min the target then gives 0.2777777778 × 60 = 16.6666666667.
        assertEquals("0.2777777778 (Meter/second [m/s])", pick(activity, R.id.idFromDropDown, R.id.fromUnitSpinner, "Kilometer/hour [km/h]"));
        assertEquals("16.6666666667 (Meter/minute [m/min])", pick(activity, R.id.idToDropDown, R.id.toUnitSpinner, "Meter/minute [m/min]"));
        activity.findViewById(R.id.showAllUnits).performClick();
        // The table converts from the from unit, so its m/s row repeats the first result.
        assertEquals("0.2777777778", tableValue(activity, "Meter/second [m/s]"));

        saveOnceThenLikeTheRepeatedConversion(home, activity, "Kilometer/hour [km/h]", "Meter/minute [m/min]", "1");
        opensWithNoStoredToken(home, SpeedUnitsActivity.class);
    }
}

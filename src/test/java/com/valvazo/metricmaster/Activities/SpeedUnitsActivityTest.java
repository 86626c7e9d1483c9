package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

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
}

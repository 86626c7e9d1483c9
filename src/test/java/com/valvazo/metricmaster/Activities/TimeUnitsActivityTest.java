/*
 * Tests the time converter: one conversion, units picked from the arrows, the all-units table and
 * a liked repeated save. The second test ends by reopening the screen with no token stored.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void oneSecondIsAThousandMilliseconds() {
        TimeUnitsActivity activity = open(logIn(), TimeUnitsActivity.class);
        assertEquals("1000 (Millisecond)", convert(activity, "Second", "Millisecond", "1"));
    }

    @Test
    public void convertsFromTheArrowsShowsAllLikesARepeatedSaveAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        TimeUnitsActivity activity = open(home, TimeUnitsActivity.class);
        convert(activity, "Second", "Second", "2");
        // With 2 typed, making Millisecond the from unit gives 2 ms = 0.002 s, and making
        // Microsecond the target gives 2000 µs.
        assertEquals("0.002 (Second)", pick(activity, R.id.idFromDropDown, R.id.fromUnitSpinner, "Millisecond"));
        assertEquals("2000 (Microsecond)", pick(activity, R.id.idToDropDown, R.id.toUnitSpinner, "Microsecond"));
        activity.findViewById(R.id.showAllUnits).performClick();
        // The table converts from Millisecond, so its Second row matches the first result.
        assertEquals("0.002", tableValue(activity, "Second"));

        saveOnceThenLikeTheRepeatedConversion(home, activity, "Millisecond", "Microsecond", "2");
        opensWithNoStoredToken(home, TimeUnitsActivity.class);
    }
}

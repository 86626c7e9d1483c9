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
    public void showsAllUnitsFromTheFromUnitAndLikesARepeatedSave() throws Exception {
        Intent home = logIn();
        TimeUnitsActivity activity = open(home, TimeUnitsActivity.class);
        convert(activity, "Millisecond", "Microsecond", "2");
        activity.findViewById(R.id.showAllUnits).performClick();
        assertEquals("0.002", tableValue(activity, "Second"));

        saveOnceThenLikeTheRepeatedConversion(home, activity, "Millisecond", "Microsecond", "2");
    }
}

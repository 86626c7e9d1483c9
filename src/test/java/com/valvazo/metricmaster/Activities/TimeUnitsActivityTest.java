package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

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
}

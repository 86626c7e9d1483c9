package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeightUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void oneKilogramIsAThousandGrams() {
        WeightUnitsActivity activity = open(logIn(), WeightUnitsActivity.class);
        assertEquals("1000 (Gram)", convert(activity, "Kilogram", "Gram", "1"));
    }
}

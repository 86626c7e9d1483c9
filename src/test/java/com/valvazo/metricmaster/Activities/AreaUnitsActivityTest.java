package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void convertsHectareToSquareMeter() {
        AreaUnitsActivity area = open(logIn(), AreaUnitsActivity.class);
        assertEquals("10000 (Square Meter)", convert(area, "Hectare", "Square Meter", "1"));
    }
}

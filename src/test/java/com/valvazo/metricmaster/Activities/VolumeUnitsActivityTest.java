package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void convertsLiterToMilliliter() {
        VolumeUnitsActivity volume = open(logIn(), VolumeUnitsActivity.class);
        assertEquals("1000 (Milliliter)", convert(volume, "Liter", "Milliliter", "1"));
    }
}

package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvazo.metricmaster.R;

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

    @Test
    public void showsAllUnitsFromTheFromUnitAndLikesARepeatedSave() throws Exception {
        Intent home = logIn();
        AreaUnitsActivity area = open(home, AreaUnitsActivity.class);
        convert(area, "Hectare", "Acre", "1");
        area.findViewById(R.id.showAllUnits).performClick();
        assertEquals("0.01", tableValue(area, "Square Kilometer"));

        saveOnceThenLikeTheRepeatedConversion(home, area, "Hectare", "Acre", "1");
    }
}

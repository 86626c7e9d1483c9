/*
 * Robolectric tests of the volume converter after a login: a one-value conversion, then unit
 * changes through both drop-downs, the show-all table, and the shared save, like and reopen steps
 * for 2 Liter to Milliliter.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvazo.metricmaster.R;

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

    @Test
    public void convertsFromTheArrowsShowsAllLikesARepeatedSaveAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        VolumeUnitsActivity volume = open(home, VolumeUnitsActivity.class);
        // Same unit on both sides, so each later pick changes only one side: 2 Liter is 0.002
        // Cubic Meter, then 2000 Milliliter.
        convert(volume, "Cubic Meter", "Cubic Meter", "2");
        assertEquals("0.002 (Cubic Meter)", pick(volume, R.id.idFromDropDown, R.id.fromUnitSpinner, "Liter"));
        assertEquals("2000 (Milliliter)", pick(volume, R.id.idToDropDown, R.id.toUnitSpinner, "Milliliter"));
        volume.findViewById(R.id.showAllUnits).performClick();
        // Table cells hold the bare number, with no unit suffix.
        assertEquals("0.002", tableValue(volume, "Cubic Meter"));

        saveOnceThenLikeTheRepeatedConversion(home, volume, "Liter", "Milliliter", "2");
        opensWithNoStoredToken(home, VolumeUnitsActivity.class);
    }
}

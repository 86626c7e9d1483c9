/*
 * Checks the energy converter against the back end with the shared converter steps: kilojoule and
 * kilowatt-hour to joule, the arrow lists, the show-all table, saving with likes, and reopening
 * without a stored token.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnergyUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void convertsKilojouleAndKilowattHourToJoule() {
        EnergyUnitsActivity energy = open(logIn(), EnergyUnitsActivity.class);
        assertEquals("1000 (Joule [J])", convert(energy, "Kilojoule [kJ]", "Joule [J]", "1"));
        String kilowattHour = convert(energy, "Kilowatt-hour [kW*h]", "Joule [J]", "1");
        // The factor per joule has ten digits (0.0000002777777777), so the result is 3600000.001.
        assertEquals(3600000, Double.parseDouble(kilowattHour.substring(0, kilowattHour.indexOf(' '))), 0.01);
    }

    @Test
    public void convertsFromTheArrowsShowsAllLikesARepeatedSaveAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        EnergyUnitsActivity energy = open(home, EnergyUnitsActivity.class);
        // Joule to joule sets both spinners first. Picking kilojoule then gives 1000, and changing
        // the target to watt-hour gives 1000 / 3600 = 0.2777778 at seven decimals.
        convert(energy, "Joule [J]", "Joule [J]", "1");
        assertEquals("1000 (Joule [J])", pick(energy, R.id.idFromDropDown, R.id.fromUnitSpinner, "Kilojoule [kJ]"));
        assertEquals("0.2777778 (Watt-hour [W*h])", pick(energy, R.id.idToDropDown, R.id.toUnitSpinner, "Watt-hour [W*h]"));
        energy.findViewById(R.id.showAllUnits).performClick();
        // The table lists every unit for the current input, so 1 kJ shows as 1000 in the Joule
        // row.
        assertEquals("1000", tableValue(energy, "Joule [J]"));

        saveOnceThenLikeTheRepeatedConversion(home, energy, "Kilojoule [kJ]", "Watt-hour [W*h]", "1");
        opensWithNoStoredToken(home, EnergyUnitsActivity.class);
    }
}

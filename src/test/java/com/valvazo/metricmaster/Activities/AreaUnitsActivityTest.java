/*
 * Checks the area converter against the back end with the shared converter steps: a direct
 * conversion, choosing units through the arrow lists, the show-all table, history saving with
 * likes, and reopening without a stored token.
 */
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
        // One hectare is 10000 square metres, and the result text carries the target unit in
        // parentheses.
        assertEquals("10000 (Square Meter)", convert(area, "Hectare", "Square Meter", "1"));
    }

    @Test
    public void convertsFromTheArrowsShowsAllLikesARepeatedSaveAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        AreaUnitsActivity area = open(home, AreaUnitsActivity.class);
        // Both spinners are set first so each pick below changes one side only: Hectare to Square
        // Meter gives 10000, then Hectare to Acre gives 2.471054.
        convert(area, "Square Meter", "Square Meter", "1");
        assertEquals("10000 (Square Meter)", pick(area, R.id.idFromDropDown, R.id.fromUnitSpinner, "Hectare"));
        assertEquals("2.471054 (Acre)", pick(area, R.id.idToDropDown, R.id.toUnitSpinner, "Acre"));
        area.findViewById(R.id.showAllUnits).performClick();
        // With Hectare and value 1 still chosen, the table row for square kilometres shows 0.01.
        assertEquals("0.01", tableValue(area, "Square Kilometer"));

        saveOnceThenLikeTheRepeatedConversion(home, area, "Hectare", "Acre", "1");
        opensWithNoStoredToken(home, AreaUnitsActivity.class);
    }
}

/*
 * Robolectric tests of the weight converter after a login: a one-value conversion, then unit
 * changes through both drop-downs, the show-all table, and the shared save, like and reopen steps
 * for 1 Gram to Milligram.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valvazo.metricmaster.R;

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

    @Test
    public void convertsFromTheArrowsShowsAllLikesARepeatedSaveAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        WeightUnitsActivity activity = open(home, WeightUnitsActivity.class);
        // Same unit on both sides, so each later pick changes only one side: 1 Gram is 0.001
        // Kilogram, then 1000 Milligram.
        convert(activity, "Kilogram", "Kilogram", "1");
        assertEquals("0.001 (Kilogram)", pick(activity, R.id.idFromDropDown, R.id.fromUnitSpinner, "Gram"));
        assertEquals("1000 (Milligram)", pick(activity, R.id.idToDropDown, R.id.toUnitSpinner, "Milligram"));
        activity.findViewById(R.id.showAllUnits).performClick();
        // Unlike the result line, the table cell has no unit in parentheses.
        assertEquals("0.001", tableValue(activity, "Kilogram"));

        saveOnceThenLikeTheRepeatedConversion(home, activity, "Gram", "Milligram", "1");
        opensWithNoStoredToken(home, WeightUnitsActivity.class);
    }
}

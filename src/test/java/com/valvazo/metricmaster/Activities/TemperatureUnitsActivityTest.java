/*
 * Tests the temperature converter, whose units are offset rather than only scaled: a single
 * conversion, arrow-picked units, the all-units table, and a liked repeated save.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemperatureUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void hundredCelsiusIsTwoHundredTwelveFahrenheit() {
        TemperatureUnitsActivity activity = open(logIn(), TemperatureUnitsActivity.class);
        assertEquals("212 (Fahrenheit)", convert(activity, "Celsius", "Fahrenheit", "100"));
    }

    @Test
    public void unitsPickedFromTheArrowsConvertAndShowAllUnitsConvertsFromTheFromUnit() {
        TemperatureUnitsActivity activity = open(logIn(), TemperatureUnitsActivity.class);
        // With 212 typed and Celsius to Celsius selected, making Fahrenheit the from unit reads
        // 212 °F, which is 100 °C. Making Kelvin the target then gives 100 + 273.15 = 373.15.
        convert(activity, "Celsius", "Celsius", "212");
        assertEquals("100 (Celsius)", pick(activity, R.id.idFromDropDown, R.id.fromUnitSpinner, "Fahrenheit"));
        assertEquals("373.15 (Kelvin)", pick(activity, R.id.idToDropDown, R.id.toUnitSpinner, "Kelvin"));
        activity.findViewById(R.id.showAllUnits).performClick();

        TableLayout table = activity.findViewById(R.id.resultTable);
        List<String> rows = new ArrayList<>();
        // Only TableRow children are read, so any other view in the table is skipped; each row's
        // first two cells give the unit and the value.
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
            }
        }
        // The table lists the units in this fixed order, each converted from 212 Fahrenheit.
        assertEquals(Arrays.asList("Celsius 100", "Kelvin 373.15", "Fahrenheit 212"), rows);
    }

    @Test
    public void likesARepeatedSaveAndOpensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        TemperatureUnitsActivity activity = open(home, TemperatureUnitsActivity.class);
        saveOnceThenLikeTheRepeatedConversion(home, activity, "Fahrenheit", "Kelvin", "212");
        opensWithNoStoredToken(home, TemperatureUnitsActivity.class);
    }
}

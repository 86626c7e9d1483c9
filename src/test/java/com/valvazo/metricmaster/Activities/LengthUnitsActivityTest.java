/*
 * Tests the length converter screen: a single conversion, saving and liking a conversion through
 * the back end, and the show-all-units table and clear button. Each test opens the screen from a
 * fresh login. Results are compared as the text shown on screen: the value followed by the target
 * unit in brackets.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LengthUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void convertsTheFirstValueTyped() {
        LengthUnitsActivity length = open(logIn(), LengthUnitsActivity.class);
        assertEquals("5000 (Meter)", convert(length, "Kilometer", "Meter", "5"));
    }

    @Test
    public void savesAConversionOnceLikesThenUnlikesThatEntryAndReopensWithNoStoredToken() throws Exception {
        Intent home = logIn();
        LengthUnitsActivity length = open(home, LengthUnitsActivity.class);
        saveOnceThenLikeTheRepeatedConversion(home, length, "Kilometer", "Meter", "5");
        // The first entry of the user's history keeps the result text exactly as displayed, unit
        // suffix included.
        assertEquals("5000 (Meter)", history(home).getJSONObject(0).getString("toValue"));
        opensWithNoStoredToken(home, LengthUnitsActivity.class);
    }

    @Test
    public void showAllUnitsAsksForAValueConvertsFromTheFromUnitAndClears() {
        LengthUnitsActivity length = open(logIn(), LengthUnitsActivity.class);
        length.findViewById(R.id.showAllUnits).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Pressing show-all-units before any value is typed only raises this prompt dialog.
        assertEquals("Please Enter the values", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // With 5 typed and Meter to Meter selected, making Kilometer the from unit reads 5 km as
        // 5000 m, and making Centimeter the target gives 500000. The table then converts from
        // Kilometer, so Meter shows 5000 and Kilometer shows 5.
        convert(length, "Meter", "Meter", "5");
        assertEquals("5000 (Meter)", pick(length, R.id.idFromDropDown, R.id.fromUnitSpinner, "Kilometer"));
        assertEquals("500000 (Centimeter)", pick(length, R.id.idToDropDown, R.id.toUnitSpinner, "Centimeter"));
        length.findViewById(R.id.showAllUnits).performClick();
        assertEquals("5000", tableValue(length, "Meter"));
        assertEquals("5", tableValue(length, "Kilometer"));

        // Clear must empty the input, the result and every table row, so tableValue finds no Meter
        // row and returns null.
        length.findViewById(R.id.clear).performClick();
        assertEquals("", ((TextView) length.findViewById(R.id.enterValues)).getText().toString());
        assertEquals("", ((TextView) length.findViewById(R.id.result)).getText().toString());
        assertEquals(0, ((TableLayout) length.findViewById(R.id.resultTable)).getChildCount());
        assertNull(tableValue(length, "Meter"));
    }
}

package com.valvazo.metricmaster.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvazo.metricmaster.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LengthUnitsActivityTest extends ConverterTestSupport {

    @Test
    public void convertsTheFirstValueTyped() {
        LengthUnitsActivity length = open(logIn(), LengthUnitsActivity.class);
        assertEquals("5000 (Meter)", convert(length, "Kilometer", "Meter", "5"));
    }

    @Test
    public void savesAConversionOnceAndLikesThenUnlikesThatEntry() throws Exception {
        Intent home = logIn();
        LengthUnitsActivity length = open(home, LengthUnitsActivity.class);
        convert(length, "Kilometer", "Meter", "5");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the saved entry", () -> history(home).length() == 1);
        int id = history(home).getJSONObject(0).getInt("historyId");
        assertEquals("5000 (Meter)", history(home).getJSONObject(0).getString("toValue"));
        waitFor("the saved id", () -> (int) ReflectionHelpers.getField(length, "currentHistoryId") == id);

        length.findViewById(R.id.clear).performClick();
        convert(length, "Kilometer", "Meter", "5");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the entry found again", () -> (int) ReflectionHelpers.getField(length, "currentHistoryId") == id);
        assertEquals(1, history(home).length());

        String favourite = "/favourites/user/1/history/" + id;
        length.findViewById(R.id.likeIcon).performClick();
        waitFor("the like", () -> get(home, favourite) != null);
        length.findViewById(R.id.likeIcon).performClick();
        waitFor("the unlike", () -> get(home, favourite) == null);
    }

    @Test
    public void showAllUnitsAsksForAValueConvertsFromTheFromUnitAndClears() {
        LengthUnitsActivity length = open(logIn(), LengthUnitsActivity.class);
        length.findViewById(R.id.showAllUnits).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Please Enter the values", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        convert(length, "Kilometer", "Meter", "5");
        length.findViewById(R.id.showAllUnits).performClick();
        assertEquals("5000", tableValue(length, "Meter"));
        assertEquals("5", tableValue(length, "Kilometer"));

        length.findViewById(R.id.clear).performClick();
        assertEquals("", ((TextView) length.findViewById(R.id.enterValues)).getText().toString());
        assertEquals("", ((TextView) length.findViewById(R.id.result)).getText().toString());
        assertEquals(0, ((TableLayout) length.findViewById(R.id.resultTable)).getChildCount());
        assertNull(tableValue(length, "Meter"));
    }

    private static JSONArray history(Intent home) {
        try {
            return new JSONArray(get(home, "/history/user/1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String tableValue(LengthUnitsActivity length, String unit) {
        TableLayout table = length.findViewById(R.id.resultTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow && unit.equals(((TextView) ((TableRow) child).getChildAt(0)).getText().toString())) {
                return ((TextView) ((TableRow) child).getChildAt(1)).getText().toString();
            }
        }
        return null;
    }
}

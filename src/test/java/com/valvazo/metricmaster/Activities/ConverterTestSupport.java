package com.valvazo.metricmaster.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


/** Shared steps of the converter tests: open converter X, wait for its units, choose units, type a value. */
public abstract class ConverterTestSupport extends BackEndTestBase {

    /** Starts the converter with the extras the home screen passes and waits until its units have loaded. */
    public static <T extends Activity> T open(Intent home, Class<T> converter) {
        T activity = Robolectric.buildActivity(converter, screenIntent(home, converter)).setup().get();
        Spinner from = activity.findViewById(R.id.fromUnitSpinner);
        waitFor("the units of " + converter.getSimpleName(), () -> from.getAdapter() != null && from.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Chooses the units by name, then types the value (the conversion runs on a text change; the
     * item-selected listeners attach only on a touch), and returns the result text.
     */
    public static String convert(Activity activity, String fromUnit, String toUnit, String value) {
        choose(activity.findViewById(R.id.fromUnitSpinner), fromUnit);
        choose(activity.findViewById(R.id.toUnitSpinner), toUnit);
        ((TextView) activity.findViewById(R.id.enterValues)).setText(value);
        shadowOf(getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    public static void choose(Spinner spinner, String unit) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (unit.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        fail("no unit " + unit);
    }

    /**
     * Taps the arrow next to a spinner, which opens its unit list, and picks the unit there (the list
     * sets the spinner's selection); returns the result text.
     */
    public static String pick(Activity activity, int arrow, int spinner, String unit) {
        activity.findViewById(arrow).performClick();
        choose(activity.findViewById(spinner), unit);
        shadowOf(getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.result)).getText().toString();
    }

    /** The value that the show-all table lists for the unit, or null. */
    public static String tableValue(Activity activity, String unit) {
        TableLayout table = activity.findViewById(R.id.resultTable);
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow && unit.equals(((TextView) ((TableRow) child).getChildAt(0)).getText().toString())) {
                return ((TextView) ((TableRow) child).getChildAt(1)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Converts, waits for the save (2 s after typing) and checks that the result shown was stored
     * once; clears and converts the same again: that save finds the entry and hands its id to the
     * like, which adds and then removes that entry's favourite.
     */
    public static void saveOnceThenLikeTheRepeatedConversion(Intent home, Activity activity, String fromUnit, String toUnit, String value) throws Exception {
        String shown = convert(activity, fromUnit, toUnit, value);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the saved entry", () -> history(home).length() == 1);
        JSONObject entry = history(home).getJSONObject(0);
        assertEquals(shown, entry.getString("toValue"));
        int id = entry.getInt("historyId");
        waitFor("the saved id", () -> (int) ReflectionHelpers.getField(activity, "currentHistoryId") == id);

        activity.findViewById(R.id.clear).performClick();
        convert(activity, fromUnit, toUnit, value);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the entry found again", () -> (int) ReflectionHelpers.getField(activity, "currentHistoryId") == id);
        assertEquals(1, history(home).length());

        String favourite = "/favourites/user/1/history/" + id;
        activity.findViewById(R.id.likeIcon).performClick();
        waitFor("the like", () -> get(home, favourite) != null);
        activity.findViewById(R.id.likeIcon).performClick();
        waitFor("the unlike", () -> get(home, favourite) == null);
    }

    /** With no token stored (as after Profile's log out), the converter opens and stays open. */
    public static void opensWithNoStoredToken(Intent home, Class<? extends Activity> converter) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE)
                .edit().remove("auth_token").commit();
        assertFalse(open(home, converter).isFinishing());
    }

    public static JSONArray history(Intent home) {
        try {
            return new JSONArray(get(home, "/history/user/1"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** GETs a back-end path (after /api) with the session's token: the body on 2xx, else null. */
    public static String get(Intent home, String path) {
        String answer = api(home.getStringExtra("auth_token"), "GET", "/api" + path, null);
        return answer.startsWith("2") ? answer.substring(4) : null;
    }
}

package com.valvazo.metricmaster.Activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.R;

import org.robolectric.Robolectric;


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

    /** GETs a back-end path (after /api) with the session's token: the body on 2xx, else null. */
    public static String get(Intent home, String path) {
        String answer = api(home.getStringExtra("auth_token"), "GET", "/api" + path, null);
        return answer.startsWith("2") ? answer.substring(4) : null;
    }
}

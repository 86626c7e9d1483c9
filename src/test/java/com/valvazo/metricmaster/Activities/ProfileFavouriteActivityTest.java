/*
 * Checks that ProfileFavouriteActivity sends its search to the back end as searchText, which is
 * matched against converter names. Two liked conversions give four list entries, a header and a
 * row for each, before the search narrows them to the temperature pair.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvazo.metricmaster.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileFavouriteActivityTest extends HistoryTestBase {

    /** searchText also matches the converter's name, which FavouriteActivity's fromUnit filter does not. */
    @Test
    public void searchGoesToTheServerAsSearchText() throws Exception {
        like(save(1, "Meter", "5", "Centimeter", "500 (Centimeter)"));
        like(save(8, "Celsius", "100", "Fahrenheit", "212 (Fahrenheit)"));
        ProfileFavouriteActivity screen = Robolectric.buildActivity(ProfileFavouriteActivity.class,
                screenIntent(home, ProfileFavouriteActivity.class)).setup().get();
        LinearLayout list = screen.findViewById(R.id.favoriteList);
        waitFor("the favourites", () -> shown(list).size() == 4);

        EditText search = screen.findViewById(R.id.enterSearchValues);
        // The search box stays hidden until the search icon is pressed.
        assertEquals(View.GONE, search.getVisibility());
        screen.findViewById(R.id.searchIcon).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("temp");
        // The main looper is run forward half a second so that any delayed work posted by the text
        // change runs. The list is then polled until the server's answer is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the search", () -> shown(list).equals(List.of("Temperature", "100 Celsius = 212 (Fahrenheit)")));
    }
}

/*
 * Tests the favourites screen, using HistoryTestBase's helpers to save and like conversions on the
 * back end before the screen opens. Liked entries appear grouped under a converter heading,
 * unliked ones are left out, the search box narrows the list by source unit or result text, and
 * tapping a row's heart deletes the favourite on the server.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class FavouriteActivityTest extends HistoryTestBase {

    @Test
    public void listsLikedConversionsUnderTheirConverterAndSearchNarrowsThem() throws Exception {
        // The first argument chooses the group: 1 lists under Length and 8 under Temperature, as
        // the headings checked below show.
        like(save(1, "Meter", "5", "Centimeter", "500 (Centimeter)"));
        like(save(8, "Celsius", "100", "Fahrenheit", "212 (Fahrenheit)"));
        // This entry is saved but never liked, so it must not appear.
        save(1, "Mile", "7", "Kilometer", "11.27 (Kilometer)");
        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class, screenIntent(home, FavouriteActivity.class)).setup().get();
        LinearLayout list = screen.findViewById(R.id.favoriteList);
        waitFor("the favourites", () -> shown(list).contains("100 Celsius = 212 (Fahrenheit)"));
        List<String> all = shown(list);
        // Each heading is followed directly by its entries, so the item after Length is the metre
        // conversion.
        assertEquals("5 Meter = 500 (Centimeter)", all.get(all.indexOf("Length") + 1));
        assertEquals("100 Celsius = 212 (Fahrenheit)", all.get(all.indexOf("Temperature") + 1));
        assertFalse(all.contains("7 Mile = 11.27 (Kilometer)"));

        EditText search = screen.findViewById(R.id.enterSearchValues);
        screen.findViewById(R.id.searchIcon).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // Lower-case input still has to match Celsius.
        search.setText("celsius");
        // Moving the main looper on by 500 ms lets a delayed search run before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the fromUnit search", () -> shown(list).equals(List.of("Temperature", "100 Celsius = 212 (Fahrenheit)")));
        // 500 matches only the metre entry's result text, and its heading stays shown with it.
        search.setText("500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the toValue search", () -> shown(list).equals(List.of("Length", "5 Meter = 500 (Centimeter)")));
    }

    @Test
    public void unlikeRemovesTheFavourite() throws Exception {
        int id = save(4, "Liter", "2", "Milliliter", "2000 (Milliliter)");
        like(id);
        FavouriteActivity screen = Robolectric.buildActivity(FavouriteActivity.class, screenIntent(home, FavouriteActivity.class)).setup().get();
        LinearLayout list = screen.findViewById(R.id.favoriteList);
        waitFor("the favourite", () -> shown(list).contains("2 Liter = 2000 (Milliliter)"));

        row(list, "2 Liter = 2000 (Milliliter)").findViewById(R.id.likeIcon).performClick();
        // The heart stops being red at once, before the server answers.
        assertFalse(red(row(list, "2 Liter = 2000 (Milliliter)")));
        // The favourite endpoint answering 404 shows the back end removed it.
        waitFor("the favourite to go", () -> favourite(id).startsWith("404"));
    }
}

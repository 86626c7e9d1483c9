/*
 * Tests the history screen against the back end, using HistoryTestBase to save and like
 * conversions for the test user before the screen opens. The first test checks that a liked row
 * shows a red heart, that Select all from the popup menu checks every row and shows the delete
 * icon, and that deleting empties both the list and the server history. The second checks that a
 * row's heart adds and then removes the favourite on the server, with the colour changing at once.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.valvazo.metricmaster.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends HistoryTestBase {

    @Test
    public void listsWithLikesThenSelectAllAndDeleteEmptyTheHistory() throws Exception {
        save(1, "Meter", "5", "Centimeter", "500 (Centimeter)");
        like(save(8, "Celsius", "100", "Fahrenheit", "212 (Fahrenheit)"));
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, screenIntent(home, HistoryActivity.class)).setup().get();
        LinearLayout list = screen.findViewById(R.id.historyLayout);
        // containsAll lets the two saved rows load in any order.
        waitFor("the history rows", () -> shown(list).containsAll(List.of("5 Meter = 500 (Centimeter)", "100 Celsius = 212 (Fahrenheit)")));
        assertFalse(red(row(list, "5 Meter = 500 (Centimeter)")));
        assertTrue(red(row(list, "100 Celsius = 212 (Fahrenheit)")));
        View deleteIcon = screen.findViewById(R.id.delete_icon);
        // The delete icon stays hidden while no row is selected.
        assertEquals(View.GONE, deleteIcon.getVisibility());

        screen.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem selectAll = menu.getMenu().findItem(R.id.menu_select_all);
        assertEquals("Select all", selectAll.getTitle().toString());
        // Calling the popup's listener with the item is how a tap on Select all reaches the
        // screen.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(selectAll);
        // Every row's checkbox must be checked, the liked row included.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.history_checkbox)).isChecked());
        }
        assertEquals(View.VISIBLE, deleteIcon.getVisibility());

        deleteIcon.performClick();
        // The rows leave the list at once, before the back end confirms the delete.
        assertEquals(0, list.getChildCount());
        // The answer puts the status first, so "200 []" means the server now returns an empty
        // history array for this user.
        waitFor("the back end to drop the history", () -> api("GET", "/api/history/user/" + userId, null).equals("200 []"));
        // A new screen shows the empty-history text, proving the list is loaded from the server
        // and not kept from the old views.
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, screenIntent(home, HistoryActivity.class)).setup().get();
        waitFor("the empty-history text", () -> again.findViewById(R.id.no_history_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void likeOnARowAddsTheFavouriteAndASecondClickRemovesIt() throws Exception {
        int id = save(5, "Kilogram", "3", "Gram", "3000 (Gram)");
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class, screenIntent(home, HistoryActivity.class)).setup().get();
        LinearLayout list = screen.findViewById(R.id.historyLayout);
        waitFor("the row", () -> shown(list).contains("3 Kilogram = 3000 (Gram)"));
        View like = row(list, "3 Kilogram = 3000 (Gram)").findViewById(R.id.likeIcon);

        like.performClick();
        // The heart turns red at once, while the check below polls the server for the favourite
        // itself.
        assertTrue(red(row(list, "3 Kilogram = 3000 (Gram)")));
        // favourite(id) starts with the status code, so 200 means the favourite exists and 404
        // that it is gone.
        waitFor("the favourite", () -> favourite(id).startsWith("200"));
        like.performClick();
        assertFalse(red(row(list, "3 Kilogram = 3000 (Gram)")));
        waitFor("the favourite to go", () -> favourite(id).startsWith("404"));
    }
}

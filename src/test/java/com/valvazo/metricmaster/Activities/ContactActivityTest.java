/*
 * Tests the contact screen's report form against the back end. A valid description brings up a
 * success dialog whose OK button leads to the profile screen with the token passed on. An empty or
 * overlong description is refused with a toast, and no dialog appears.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends BackEndTestBase {

    private Intent session;

    /**
     * Logs in again for each screen, so the session field matches the screen just opened.
     */
    private ContactActivity open() {
        session = logIn();
        return Robolectric.buildActivity(ContactActivity.class, screenIntent(session, ContactActivity.class)).setup().get();
    }

    private static void send(ContactActivity contact, String description) {
        ((TextView) contact.findViewById(R.id.description)).setText(description);
        contact.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void aReportIsSentAndOkLeadsBackToProfile() {
        ContactActivity contact = open();
        ((TextView) contact.findViewById(R.id.enterEmailId)).setText(EMAIL);
        // 200 characters is the accepted length here, one less than the 201 the refusal test uses.
        send(contact, "x".repeat(200));

        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Report sent successfully", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls because the profile screen is started only once the click has been handled; peek
        // leaves the intent for getNextStartedActivity to take.
        waitFor("the profile screen", () -> shadowOf(contact).peekNextStartedActivity() != null);
        Intent profile = shadowOf(contact).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The token has to survive this step so the profile screen can keep calling the back end.
        assertEquals(session.getStringExtra("auth_token"), profile.getStringExtra("auth_token"));
    }

    @Test
    public void anEmptyOrTooLongDescriptionIsRefused() throws Exception {
        ContactActivity contact = open();
        for (String description : new String[] {"", "x".repeat(201)}) {
            // Resetting the toast shadow makes each pass check its own message rather than the one
            // left by the previous pass.
            ShadowToast.reset();
            send(contact, description);
            assertEquals("Please enter a description (up to 200 characters)", ShadowToast.getTextOfLatestToast());
        }
        // The pause and looper idle give any request that was sent time to produce a dialog, so a
        // null dialog means neither description went out.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Runs Robolectric tests of the account screen against the back end reached through
 * BackEndTestBase. Each test opens the screen with a logged-in session, waits for the fetched
 * profile, edits it, and then checks what a newly opened screen shows. The session intent is
 * created on first use and reused, so later opens within a test see the same user. Replies arrive
 * on other threads, so every check of server state first polls with waitFor instead of reading at
 * once.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends BackEndTestBase {

    /**
     * open sets this on first use. The picture test assigns it itself because it needs a session
     * before it calls open.
     */
    private Intent session;

    /** Opens the account screen and waits until it shows the profile fetched from the back end. */
    private AccountActivity open() {
        if (session == null) {
            session = logIn();
        }
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                screenIntent(session, AccountActivity.class)).setup().get();
        // Waiting for the header name gives the profile reply time to fill the form; reading
        // fields earlier could see empty text.
        waitFor("the profile", () -> text(account, R.id.textNames).length() > 0);
        return account;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndSavesTheEdits() {
        AccountActivity account = open();
        assertEquals("Demo User", text(account, R.id.editTextName));
        assertEquals(EMAIL, text(account, R.id.editTextEmail));
        assertEquals("15/08/1990", text(account, R.id.editDateOfBirth));
        assertEquals("9876543210", text(account, R.id.editMobile));
        assertTrue(((RadioButton) account.findViewById(R.id.radioMale)).isChecked());
        // Submit stays disabled until the edit icon is tapped below.
        assertFalse(account.findViewById(R.id.submitButton).isEnabled());

        account.findViewById(R.id.editMyProfile).performClick();
        ((TextView) account.findViewById(R.id.editTextName)).setText("Ada Lovelace");
        ((TextView) account.findViewById(R.id.editMobile)).setText("919876543210");
        account.findViewById(R.id.radioFemale).performClick();
        account.findViewById(R.id.editDateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 1991, 2, 5 is 5 March 1991. The reopened screen
        // shows it as 5/3/1991, without the leading zeros of the 15/08/1990 it first received.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the picker's date callback before submit reads the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
        account.findViewById(R.id.submitButton).performClick();
        waitFor("the update", () -> "Profile updated!".equals(ShadowToast.getTextOfLatestToast()));

        // A new screen instance shows the edits reached the back end and are not just left over in
        // the old views.
        AccountActivity again = open();
        assertEquals("Ada Lovelace", text(again, R.id.textNames));
        assertEquals("5/3/1991", text(again, R.id.editDateOfBirth));
        assertEquals("919876543210", text(again, R.id.editMobile));
        assertTrue(((RadioButton) again.findViewById(R.id.radioFemale)).isChecked());
    }

    @Test
    public void aNineDigitMobileOrAnEmptyDateIsRefusedAndNotSent() throws Exception {
        AccountActivity account = open();
        String before = text(account, R.id.editMobile);
        account.findViewById(R.id.editMyProfile).performClick();
        ((TextView) account.findViewById(R.id.editMobile)).setText("987654321");
        account.findViewById(R.id.submitButton).performClick();

        waitFor("the refusal", () -> ((TextView) account.findViewById(R.id.editMobile)).getError() != null);
        // The pause leaves time for an update, had one been sent, to reach the back end before the
        // stored number is read back through a new screen.
        Thread.sleep(500);
        assertEquals(before, text(open(), R.id.editMobile));

        ((TextView) account.findViewById(R.id.editMobile)).setText("919876543210");
        ((TextView) account.findViewById(R.id.editDateOfBirth)).setText("");
        account.findViewById(R.id.submitButton).performClick();
        waitFor("the date's refusal", () -> ((TextView) account.findViewById(R.id.editDateOfBirth)).getError() != null);
        Thread.sleep(500);
        assertEquals(before, text(open(), R.id.editMobile));
    }

    @Test
    public void aPickedPictureIsSavedAndShownAgain() throws Exception {
        session = logIn();
        // The account screen is started from a real profile screen for a result, so its result can
        // later be handed back to this same profile instance.
        ProfileActivity opener = Robolectric.buildActivity(ProfileActivity.class, screenIntent(session, ProfileActivity.class)).setup().get();
        opener.findViewById(R.id.accountBox).performClick();
        ShadowActivity.IntentForResult toAccount = shadowOf(opener).getNextStartedActivityForResult();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, toAccount.intent).setup().get();
        waitFor("the profile", () -> text(account, R.id.textNames).length() > 0);
        account.findViewById(R.id.editMyProfile).performClick();
        account.findViewById(R.id.profile_image).performClick();
        // In edit mode, tapping the picture starts a pick intent for a result, which the test
        // answers itself.
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3 by 2 pixel PNG is encoded in memory and registered with the shadow content resolver
        // under the picked URI, so the screen reads it like any chosen image.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(account.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        // The copy lands in app storage under a name ending in the user id, 1 here.
        assertTrue(new File(account.getFilesDir(), "profile_images/profile_image_1.jpg").exists());
        // Back from Account hands the picture to the Profile screen that opened it.
        shadowOf(opener).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertTrue(((ImageView) opener.findViewById(R.id.accountImage)).getDrawable() instanceof BitmapDrawable);
        // Back starts a new ProfileActivity, so the test also checks that this fresh screen loads
        // the saved picture.
        account.findViewById(R.id.back_I_con).performClick();
        Intent back = shadowOf(account).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, back).setup().get();
        assertTrue(((ImageView) profile.findViewById(R.id.accountImage)).getDrawable() instanceof BitmapDrawable);
        // A newly opened account screen shows the picture too, so it outlives the screen that
        // picked it.
        assertTrue(((ImageView) open().findViewById(R.id.profile_image)).getDrawable() instanceof BitmapDrawable);
    }
}

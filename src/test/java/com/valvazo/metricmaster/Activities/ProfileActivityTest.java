/*
 * Tests ProfileActivity's rows and actions with a real login. Each row must open its screen with
 * the session, share must open the store page, and upgrade must show a dialog. Logout must end the
 * session both on the device and on the back end. This is checked by asking the back end for a
 * profile with the old token before and after logout, expecting 200 and then 401.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends BackEndTestBase {

    /**
     * The store address used by the share row. The same string builds the intent the registered
     * browser answers to and the data the test expects.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.valvazo.metricmaster";

    /**
     * Set by open and read by the tests to compare the token carried by each started screen.
     */
    private Intent session;

    private ProfileActivity open() {
        session = logIn();
        return Robolectric.buildActivity(ProfileActivity.class, screenIntent(session, ProfileActivity.class)).setup().get();
    }

    @Test
    public void eachRowOpensItsScreenWithTheSession() {
        ProfileActivity profile = open();
        int[] rows = {R.id.accountBox, R.id.notificationBox, R.id.historyBox, R.id.favoritesBox, R.id.contactBox};
        Class<?>[] screens = {AccountActivity.class, NotificationActivity.class, ProfileHistoryActivity.class,
                ProfileFavouriteActivity.class, ContactActivity.class};
        for (int i = 0; i < rows.length; i++) {
            profile.findViewById(rows[i]).performClick();
            Intent started = shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(session.getStringExtra("auth_token"), started.getStringExtra("auth_token"));
            assertEquals(1, ((UserData) started.getSerializableExtra("userData")).getUserId());
        }
    }

    @Test
    public void shareOpensTheStorePage() {
        ProfileActivity profile = open();
        // Robolectric's package manager resolves no activities unless told to. Registering a
        // browser for this exact VIEW intent gives the share row's intent an activity to resolve
        // to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);

        profile.findViewById(R.id.shareBox).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(STORE, started.getDataString());
    }

    @Test
    public void upgradeShowsTheProDialog() {
        ProfileActivity profile = open();
        profile.findViewById(R.id.UpgradeProVersion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Pro version"));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        ProfileActivity profile = open();
        String token = session.getStringExtra("auth_token");
        assertEquals(200, status(token));

        // Logout asks for confirmation first, so the dialog's positive button is clicked to
        // continue.
        profile.findViewById(R.id.logoutIcon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen is not started within the click itself, so the test waits until a
        // started activity is recorded.
        waitFor("the login screen", () -> shadowOf(profile).peekNextStartedActivity() != null);

        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE)
                .contains("auth_token"));
        // 401 now shows that the back end no longer accepts the token, not only that the device
        // dropped it.
        assertEquals(401, status(token));
    }

    /** The back end's answer to a profile read with this token. */
    private static int status(String token) {
        // api returns "status body", so the first three characters are the HTTP status code.
        return Integer.parseInt(api(token, "GET", "/api/users/id/1", null).substring(0, 3));
    }
}

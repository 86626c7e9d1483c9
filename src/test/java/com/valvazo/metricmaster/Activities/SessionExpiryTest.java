package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends BackEndTestBase {

    private static final String EXPIRED = "eyJhbGciOiJIUzI1NiJ9."
            + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":1000}".getBytes(StandardCharsets.UTF_8))
            + ".c2lnbmF0dXJl";

    @Test
    public void anExpiredTokenClearsTheSessionAndOpensLogin() {
        Intent session = logIn();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        String userJson = prefs.getString("user_data", null);
        session.putExtra("auth_token", EXPIRED);

        // The converters check the intent token in onCreate and the stored one in onStart, Account the
        // stored one in both, Contact and Profile the stored one in onStart only.
        for (Class<? extends Activity> screen : List.of(LengthUnitsActivity.class, AccountActivity.class,
                ContactActivity.class, ProfileActivity.class)) {
            prefs.edit().putString("auth_token", EXPIRED).putString("user_data", userJson).commit();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, screenIntent(session, screen)).create();
            // As on a device, an activity that finishes in onCreate is not started.
            if (!controller.get().isFinishing()) {
                controller.start();
            }
            Activity opened = controller.get();
            assertTrue(screen.getSimpleName(), prefs.getAll().isEmpty());
            // Account also asks for the storage permission, so the login screen is looked for among all started.
            boolean login = false;
            for (Intent started; (started = shadowOf(opened).getNextStartedActivity()) != null; ) {
                login |= started.getComponent() != null && LoginActivity.class.getName().equals(started.getComponent().getClassName());
            }
            assertTrue(screen.getSimpleName(), login);
        }
    }

    /** Contact's and Profile's back check the token that userData carries: when it has expired, only login opens. */
    @Test
    public void backWithAnExpiredUserDataTokenOpensOnlyLogin() {
        Intent session = logIn();
        ((UserData) session.getSerializableExtra("userData")).setToken(EXPIRED);
        for (Class<? extends Activity> screen : List.of(ContactActivity.class, ProfileActivity.class)) {
            Activity opened = Robolectric.buildActivity(screen, screenIntent(session, screen)).setup().get();
            opened.findViewById(screen == ContactActivity.class ? R.id.backIcon : R.id.back_icon).performClick();
            List<String> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(opened).getNextStartedActivity()) != null; ) {
                started.add(intent.getComponent().getClassName());
            }
            assertEquals(screen.getSimpleName(), List.of(LoginActivity.class.getName()), started);
        }
    }

    /** With no token stored (as after Profile's log out), the history screens open instead of crashing. */
    @Test
    public void noStoredTokenDoesNotCrashTheHistoryScreens() {
        Intent session = logIn();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        for (Class<? extends Activity> screen : List.of(HistoryActivity.class, ProfileHistoryActivity.class)) {
            prefs.edit().remove("auth_token").commit();
            assertFalse(screen.getSimpleName(), Robolectric.buildActivity(screen, screenIntent(session, screen)).setup().get().isFinishing());
        }
    }
}

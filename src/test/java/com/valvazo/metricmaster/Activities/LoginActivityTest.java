/*
 * Tests LoginActivity against the back end with a good login, a refused password and an empty
 * field. A successful login must leave the same token in three places: the MetricMatePrefs
 * preferences, the home intent's extras and its UserData. The stored user JSON must also match the
 * e-mail typed. The failing cases check that no screen is started and that the login screen stays
 * open.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackEndTestBase {

    @Test
    public void loggingInStoresTheSessionAndOpensHome() throws Exception {
        Intent home = logIn();

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The preference file name and keys must match the ones the app writes; otherwise the
        // reads below return null and the JSON parse throws.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        String token = prefs.getString("auth_token", null);
        assertEquals(token, home.getStringExtra("auth_token"));
        JSONObject userJson = new JSONObject(prefs.getString("user_data", null));
        assertEquals(EMAIL, userJson.getString("username"));
        assertEquals(token, userJson.getString("token"));
        UserData userData = (UserData) home.getSerializableExtra("userData");
        assertEquals(userJson.getInt("userId"), userData.getUserId());
        assertEquals(token, userData.getToken());
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeCredentials(login, EMAIL, "wrong-password");

        // The refusal comes back from the back end after the click, so the test polls for the
        // toast instead of asserting at once.
        waitFor("the refusal", () -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeCredentials(login, EMAIL, "");

        // Validation happens on the screen: the empty password field gets an error.
        assertNotNull(((TextView) login.findViewById(R.id.editTextPassword)).getError());
        // The sleep and looper idle give any request that did go out time to answer; a toast or a
        // started screen after that would show that one was sent.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

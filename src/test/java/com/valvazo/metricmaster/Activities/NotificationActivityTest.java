/*
 * Opens NotificationActivity with a logged-in session and checks its fixed heading and the message
 * taken from the app_updation_msg string resource. Its back icon must start ProfileActivity with
 * the same auth_token, so the session survives the round trip.
 */
package com.valvazo.metricmaster.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valvazo.metricmaster.BackEndTestBase;
import com.valvazo.metricmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest extends BackEndTestBase {

    @Test
    public void showsTheNotificationAndGoesBackToProfile() {
        Intent session = logIn();
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class,
                screenIntent(session, NotificationActivity.class)).setup().get();
        assertEquals("App update", ((TextView) notification.findViewById(R.id.notificationText)).getText().toString());
        assertEquals(notification.getString(R.string.app_updation_msg),
                ((TextView) notification.findViewById(R.id.text)).getText().toString());

        // getNextStartedActivity returns null if the click started nothing, in which case the next
        // line throws instead of failing an assertion.
        notification.findViewById(R.id.backIcon).performClick();
        Intent profile = shadowOf(notification).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(session.getStringExtra("auth_token"), profile.getStringExtra("auth_token"));
    }
}

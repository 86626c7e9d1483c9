/*
 * Shows the notification layout and offers one way out: the back icon starts the profile screen
 * and passes on the user object and the token this screen was launched with.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

public class NotificationActivity extends AppCompatActivity {

    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        userData = (UserData) getIntent().getSerializableExtra("userData");

        findViewById(R.id.backIcon).setOnClickListener(v -> goBackProfile());
    }

    private void goBackProfile() {
        Intent intent = new Intent(NotificationActivity.this, ProfileActivity.class);
        intent.putExtra("userData", userData);
        // The token is read again from this screen's own intent rather than kept in a field, so it
        // is whatever the opener passed, or null.
        intent.putExtra("auth_token", getIntent().getStringExtra("auth_token"));
        // No finish call follows, so this screen stays below the new profile screen in the back
        // stack.
        startActivity(intent);
    }
}

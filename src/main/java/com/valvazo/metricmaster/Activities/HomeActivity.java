/*
 * Acts as the hub after sign-in. It reads the user object and token from the intent that started
 * it, and each tile or icon in its layout starts another screen with those two values passed on
 * unchanged. Both fields are set in onCreate before any click listener is attached, so openScreen
 * forwards whatever the launching intent carried, null included.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

public class HomeActivity extends AppCompatActivity {

    private UserData userData;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // If the launching intent lacks either extra, that field stays null and is passed on as
        // null to every screen opened from here.
        userData = (UserData) getIntent().getSerializableExtra("userData");
        token = getIntent().getStringExtra("auth_token");

        // Eight converter tiles and three header icons all go through openScreen, so adding a
        // screen needs only one more line in this block.
        findViewById(R.id.lengthBox).setOnClickListener(v -> openScreen(LengthUnitsActivity.class));
        findViewById(R.id.areaBox).setOnClickListener(v -> openScreen(AreaUnitsActivity.class));
        findViewById(R.id.energyBox).setOnClickListener(v -> openScreen(EnergyUnitsActivity.class));
        findViewById(R.id.volumeBox).setOnClickListener(v -> openScreen(VolumeUnitsActivity.class));
        findViewById(R.id.weightBox).setOnClickListener(v -> openScreen(WeightUnitsActivity.class));
        findViewById(R.id.timeBox).setOnClickListener(v -> openScreen(TimeUnitsActivity.class));
        findViewById(R.id.speedBox).setOnClickListener(v -> openScreen(SpeedUnitsActivity.class));
        findViewById(R.id.temperatureBox).setOnClickListener(v -> openScreen(TemperatureUnitsActivity.class));
        findViewById(R.id.historyIcon).setOnClickListener(v -> openScreen(HistoryActivity.class));
        findViewById(R.id.favoritesIcon).setOnClickListener(v -> openScreen(FavouriteActivity.class));
        findViewById(R.id.userIcon).setOnClickListener(v -> openScreen(ProfileActivity.class));
    }

    // Every screen reads "userData" and "auth_token" from its intent; the converters need the token.
    private void openScreen(Class<?> screen) {
        Intent intent = new Intent(HomeActivity.this, screen);
        intent.putExtra("userData", userData);
        intent.putExtra("auth_token", token);
        // The home screen is not finished here, so back from any opened screen returns to it.
        startActivity(intent);
    }
}

/*
 * Runs the profile screen: it shows the user's picture and routes taps to account, notification,
 * history, favourites and contact screens, the store page, a Pro info dialog and logout. A
 * UserData arrives in the launching Intent under "userData", is kept in a field, and each goto
 * method forwards it, with its token as "auth_token", to the next screen. Session checks read two
 * sources: onStart checks the token in SharedPreferences "MetricMatePrefs", while goBack checks
 * the token inside userData. Both use isTokenExpired, and an expired token leads to logoutUser,
 * which wipes the preferences and returns to the login screen.
 */
package com.valvazo.metricmaster.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    private LinearLayout accountBox, notificationBox, historyBox, favoritesBox, rateBox, contactBox, shareBox,UpgradeProVersion;
    private ImageView back_icon, accountImage, notificationImage, favoritesImage, contactImage, logoutIcon;
    /**
     * Shared state for every navigation method; set in onCreate from the Intent and replaced in
     * onActivityResult when the account screen returns an updated copy. It can be null, and then
     * each goto method only logs and does not navigate.
     */
    private UserData userData;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing lets content extend under the system bars, which is why the insets
        // listener at the end of onCreate pads the root view.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile);

        UpgradeProVersion = findViewById(R.id.UpgradeProVersion);
        // Shows a dialog with a fixed description text and no other action; the OK button only
        // dismisses it.
        UpgradeProVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Pro Version")
                        .setMessage("You are currently enjoying the Pro version with launch benefits, free for 12 months. " +
                                "After this period, the annual fee will be \u20b9150. " +
                                "Pro Features\n" +
                                "Show All Conversions\n" +
                                "History\n" +
                                "Favourites")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .show();
            }
        });

        accountBox = findViewById(R.id.accountBox);
        notificationBox = findViewById(R.id.notificationBox);
        historyBox = findViewById(R.id.historyBox);
        favoritesBox = findViewById(R.id.favoritesBox);
        rateBox = findViewById(R.id.rateBox);
        contactBox = findViewById(R.id.contactBox);
        shareBox = findViewById(R.id.shareBox);

        back_icon=findViewById(R.id.back_icon);
        accountImage = findViewById(R.id.accountImage);
        notificationImage = findViewById(R.id.notificationImage);
        favoritesImage = findViewById(R.id.favoritesImage);
        contactImage = findViewById(R.id.contactImage);

        // Casting the Serializable extra gives null when the launcher did not supply "userData";
        // loadUserData and the goto methods all check for that case.
        userData = (UserData) getIntent().getSerializableExtra("userData");
        loadUserData(userData);
        logoutIcon = findViewById(R.id.logoutIcon);

        // Opens the app's store listing URL with ACTION_VIEW rather than a share chooser.
        shareBox.setOnClickListener(v -> {
            String playStoreUrl = "https://play.google.com/store/apps/details?id=com.valvazo.metricmaster";
            Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl));
            // resolveActivity returns null when no installed app can open the URL; startActivity
            // is skipped then, so the tap does nothing instead of throwing
            // ActivityNotFoundException.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(shareIntent);
            }
        });


        back_icon.setOnClickListener(v -> goBack());
        logoutIcon.setOnClickListener(v -> logout());
        accountBox.setOnClickListener(v -> gotoAccount());
        notificationBox.setOnClickListener(v -> gotoNotification());
        historyBox.setOnClickListener(v -> gotoHistory());
        favoritesBox.setOnClickListener(v -> gotoFavourite());
        contactBox.setOnClickListener(v -> gotoContact());



        // Pads the root view by the system bar insets so content drawn edge-to-edge is not hidden
        // under the status and navigation bars; the insets are returned unconsumed so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.profilePage), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }


    /**
     * Returns to HomeActivity carrying userData and its token, but first checks the token held in
     * userData for expiry; if userData is null nothing is started and only an error is logged.
     */
    private void goBack() {
        Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);

        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            // When the userData token has expired, logoutUser starts the login screen and
            // HomeActivity is not started.
            if (isTokenExpired(token)) {
                logoutUser();
                return;
            }

            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }

            // A null token still lets navigation go ahead, just without the "auth_token" extra;
            // isTokenExpired also treats null as not expired.
            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to HomeActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }

    /**
     * The default back handling runs first, and goBack then starts HomeActivity, or the login
     * screen if the userData token has expired.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }
    /**
     * Asks for confirmation, then sends a POST to the server's logout endpoint with the stored
     * token as a Bearer header; local session data is only removed after the server answers HTTP
     * 200.
     */
    private void logout() {
        new AlertDialog.Builder(this)
                .setTitle("Logout")
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton("OK", (dialog, which) -> {
                    // The token comes from SharedPreferences, not from userData, so a user whose
                    // preferences hold no token gets the "No valid session" toast even if userData
                    // has one.
                    String token = getToken();
                    if (token != null) {
                        // Network work cannot run on the main thread on Android, so the request
                        // runs on a plain background thread and every UI change is posted back
                        // with runOnUiThread.
                        new Thread(() -> {
                            try {
                                DatabaseURls databaseURls = new DatabaseURls();
                                String apiUrl = databaseURls.url + "/api/users/logout";
                                URL url = new URL(apiUrl);
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("POST");
                                connection.setRequestProperty("Authorization", "Bearer " + token);
                                connection.setDoOutput(true);
                                // getResponseCode is what sends the request and waits for the
                                // reply; an I/O failure here lands in the catch block and shows
                                // the error toast.
                                int responseCode = connection.getResponseCode();
                                connection.disconnect();
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    runOnUiThread(() -> {
                                        // Only the "auth_token" key is removed here, unlike
                                        // logoutUser, which clears the whole preferences file.
                                        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.remove("auth_token");
                                        editor.apply();
                                        Toast.makeText(this, "Logged out successfully.", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        startActivity(intent);
                                        // finish removes this screen from the back stack, so
                                        // pressing back on the login screen does not return to the
                                        // profile.
                                        finish();
                                    });
                                } else {
                                    Log.e("ERROR", "Logout failed. Response Code: " + responseCode);
                                    runOnUiThread(() -> Toast.makeText(this, "Failed to log out. Please try again.", Toast.LENGTH_SHORT).show());
                                }
                            } catch (Exception e) {
                                Log.e("ERROR", "Exception during logout: " + e.getMessage());
                                runOnUiThread(() -> Toast.makeText(this, "Error occurred during logout. Please try again.", Toast.LENGTH_SHORT).show());
                            }
                        }).start();
                    } else {
                        Log.e("ERROR", "Token is null, cannot perform logout.");
                        Toast.makeText(this, "No valid session found. Please log in again.", Toast.LENGTH_SHORT).show();
                    }
                })
        .setNegativeButton("Cancel", null)
        .show();
    }


    /**
     * Same forwarding as the other goto methods, but started for a result so an edited profile can
     * come back; unlike goBack it does not check token expiry.
     */
    private void gotoAccount() {
        Intent intent = new Intent(ProfileActivity.this, AccountActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }

            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }
            // Request code 1: onActivityResult takes the updated userData that Account hands back.
            startActivityForResult(intent, 1);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }


    /**
     * Shows the profile picture from a local file path stored in userData; when userData, the path
     * or the file is missing it logs and leaves the image view as it was.
     */
    private void loadUserData(UserData userData) {
        if (userData == null) {
            Log.e("ERROR", "UserData object is null.");
            return;
        }
        String profileImagePath = userData.getProfileImage();
        if (profileImagePath == null || profileImagePath.isEmpty()) {
            Log.e("ERROR", "Profile image path is null or empty.");
            return;
        }
        File imgFile = new File(profileImagePath);
        if (imgFile.exists()) {
            // BitmapFactory.decodeFile returns null when the file exists but cannot be decoded,
            // and setImageBitmap(null) then clears the image.
            Bitmap profileBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            accountImage.setImageBitmap(profileBitmap);
        } else {
            Log.e("ERROR", "Profile image file does not exist: " + profileImagePath);
        }
    }

    /**
     * Only a result for request code 1 with RESULT_OK is used; a cancelled account screen or a
     * result without "updatedUserData" keeps the current userData.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("updatedUserData")) {
                // Replacing the field means later navigation forwards the updated data, and
                // loadUserData refreshes the picture at once.
                userData = (UserData) data.getSerializableExtra("updatedUserData");
                loadUserData(userData);
            }
        }
    }


    /**
     * Forwards userData and its token to the notification screen; gotoHistory, gotoFavourite and
     * gotoContact follow the same pattern for their own screens.
     */
    private void gotoNotification() {
        Intent intent = new Intent(ProfileActivity.this, NotificationActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }
            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }

    private void gotoHistory() {
        Intent intent = new Intent(ProfileActivity.this, ProfileHistoryActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }
            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }

    private void gotoFavourite() {
        Intent intent = new Intent(ProfileActivity.this, ProfileFavouriteActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }
            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }

    private void gotoContact() {
        Intent intent = new Intent(ProfileActivity.this, ContactActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }
            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }



    /**
     * Returns the saved session token, or null when none is stored; logout and onStart both read
     * it from here.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return prefs.getString("auth_token", null);
    }



    /**
     * Runs each time the screen becomes visible, including on return from other screens, so an
     * expired stored token sends the user to login before they can use the profile.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    // Reads the "exp" claim from the JWT payload and compares it with the current time
    private boolean isTokenExpired(String token) {
        // Null counts as not expired, so a missing token never triggers logoutUser from here.
        if (token == null) {
            return false;
        }
        // The dot must be escaped because split takes a regex; a JWT has three parts (header,
        // payload, signature) and only the middle one is read.
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            String payload = parts[1];
            // JWT segments use the URL-safe Base64 alphabet, with '-' and '_' in place of '+' and
            // '/', so the URL_SAFE flag is needed to decode them.
            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
            String decodedPayload = new String(decodedBytes);

            try {
                JSONObject payloadJson = new JSONObject(decodedPayload);
                // A payload without "exp" yields 0, and any current time is greater than 0, so
                // such a token counts as expired.
                long exp = payloadJson.optLong("exp", 0);
                long currentTime = System.currentTimeMillis() / 1000;
                // Both values are in seconds since the epoch: with exp 1700000000 and a current
                // time of 1700000001 the result is true, while at exactly 1700000000 it is still
                // false.
                return currentTime > exp;
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Tokens that do not split into exactly three parts, and payloads that fail JSON parsing,
        // fall through to here and count as not expired.
        return false;
    }



    /**
     * Forces a logout without contacting the server: it clears all stored preferences and opens
     * the login screen as the only screen in a new task.
     */
    private void logoutUser() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // clear removes every key in "MetricMatePrefs", not only "auth_token", and apply writes
        // the change in the background.
        prefs.edit().clear().apply();
        Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes all existing activities of the task, so back
        // from login cannot reach any screen that held the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

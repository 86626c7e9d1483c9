/*
 * Lets a signed-in user send a short report, made of a contact email and a description, to the
 * server and then go back to the profile screen. onCreate wires the views and reads the UserData
 * passed in the Intent. The send button checks the description, then posts JSON on a background
 * thread with the bearer token from the MetricMatePrefs preferences, and shows the result on the
 * UI thread. Both onStart and the return to the profile check the JWT expiry; an expired token
 * clears the stored preferences and restarts at the login screen.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    private EditText enterEmailId, description;
    private Button sendButton;
    private ImageView backIcon;

    /**
     * Comes from the launching screen under the "userData" extra; it is passed on to
     * ProfileActivity, and its user ID goes into the report.
     */
    private UserData userData;

    /**
     * Supplies the base URL, to which the send request appends the add endpoint path.
     */
    private DatabaseURls databaseURls=new DatabaseURls();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Initialize views
        backIcon = findViewById(R.id.backIcon);
        enterEmailId = findViewById(R.id.enterEmailId);
        description = findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);

        // Get UserData object from the Intent
        userData = (UserData) getIntent().getSerializableExtra("userData");

        backIcon.setOnClickListener(view -> goBackProfile());

        // Set click listener for send button
        sendButton.setOnClickListener(view -> sendEmailAndStoreData());

        // Pads the root view by the system bar insets so content is not drawn under the status or
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Allow network operations in the main thread (not recommended for production)
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private void goBackProfile() {
        Intent intent = new Intent(ContactActivity.this, ProfileActivity.class);

        // Pass the UserData object
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());

            // Pass the userData object
            intent.putExtra("userData", userData);

            // Read the token
            String token = userData.getToken();

            // Uses the token carried in userData, not the one in preferences; an expired one logs
            // out instead of opening the profile.
            if (isTokenExpired(token)) {
                logoutUser();
                return;
            }


            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }

            // Pass the token
            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }

            // Start the ProfileActivity
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }

    private void sendEmailAndStoreData() {
        String toEmail = enterEmailId.getText().toString().trim();
        String userDescription = description.getText().toString().trim();

        // The trimmed description must hold 1 to 200 characters, so 201 are rejected. The email
        // text is sent as entered, even when empty.
        if (userDescription.isEmpty() || userDescription.length() > 200) {
            Toast.makeText(this, "Please enter a description (up to 200 characters)", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each tap makes a new single-thread executor so the blocking OkHttp call stays off the UI
        // thread. shutdown below lets this one task finish and then frees the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            OkHttpClient client = new OkHttpClient();
            try {
                String token = getToken(); // Retrieve the token from shared preferences
                // A missing token stops the task before any request is built.
                if (token == null) {
                    runOnUiThread(() -> Toast.makeText(ContactActivity.this, "No authentication token found", Toast.LENGTH_LONG).show());
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userIdFk", userData.getUserId());  // Send user ID
                jsonObject.put("contentEmail", toEmail);
                jsonObject.put("description", userDescription);

                String jsonString = jsonObject.toString();
                RequestBody body = RequestBody.create(jsonString, MediaType.parse("application/json; charset=utf-8"));

                Request request = new Request.Builder()
                        .url(this.databaseURls.url+"/api/content-use/add")
                        .addHeader("Authorization", "Bearer " + token)  // Send token in Authorization header
                        .post(body)
                        .build();

                // execute blocks this worker thread until the server answers. Any 2xx code counts
                // as success and opens a dialog that only OK closes, which leads back to the
                // profile.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    runOnUiThread(() -> {
                        new AlertDialog.Builder(ContactActivity.this)
                                .setTitle("Success")
                                .setMessage("Report sent successfully")
                                .setPositiveButton("OK", (dialog, which) -> {
                                    // Navigate back to ProfileActivity
                                    goBackProfile();
                                })
                                .setCancelable(false)
                                .show();
                    });
                } else {
                    runOnUiThread(() -> Toast.makeText(ContactActivity.this, "Reporting is not successful", Toast.LENGTH_LONG).show());
                }
                // Releases the connection; this is reached only when nothing above threw.
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(ContactActivity.this, "Reporting is not successful", Toast.LENGTH_LONG).show());
                Log.e("API", "Exception: " + e.getMessage());
            }
        });
        executorService.shutdown();
    }



    /**
     * Returns null when no token is stored, for example after logoutUser cleared the file.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return sharedPreferences.getString("auth_token", null);
    }

    @Override
    public void onBackPressed() {
        // The superclass call normally finishes this screen, then goBackProfile opens the profile
        // with the user data.
        super.onBackPressed();
        goBackProfile();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, using the preferences token.
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    //check whether token is still valid or not
    private boolean isTokenExpired(String token) {
        // A missing token counts as not expired, so no logout follows.
        if (token == null) {
            return false;
        }
        // A JWT has three dot-separated parts, and the middle one is the Base64URL JSON payload.
        // Any other shape falls through to false.
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            String payload = parts[1];
            String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));
            try {
                JSONObject jsonObject = new JSONObject(decodedPayload);
                // exp is in seconds, so the millisecond clock is divided by 1000; with exp 1000
                // and a clock of 1001 seconds the result is true. A payload without exp reads as 0
                // and counts as expired.
                long exp = jsonObject.optLong("exp", 0);
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                return currentTimeSeconds > exp;
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    //clears the stored session and returns to the login screen
    private void logoutUser() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // Removes every key, the token included, so getToken returns null afterwards.
        sharedPreferences.edit().clear().apply();
        Intent intent = new Intent(this, LoginActivity.class);
        // These flags empty the task so Back cannot return to screens of the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

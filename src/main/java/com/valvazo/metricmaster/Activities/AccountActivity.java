/*
 * Shows and edits the signed-in user's profile. It fills the form from a GET to the users
 * endpoint, lets the user unlock the fields, pick a photo and a birth date, then validates the
 * input and POSTs the changes. Input arrives through the "userData" Intent extra and the token
 * stored under "auth_token" in the "MetricMatePrefs" preferences. The photo is read from and
 * written to a per-user JPEG in the app's files directory. Network callbacks run on OkHttp's
 * threads and switch back with runOnUiThread before touching views, while a JWT expiry check in
 * onCreate and onStart clears those preferences and sends the user to LoginActivity.
 */
package com.valvazo.metricmaster.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {
    /**
     * Supplies the base address that each request path below is appended to.
     */
    DatabaseURls databaseURls = new DatabaseURls();

    private TextInputEditText editTextName, editTextEmail, editDateOfBirth, editMobile, editTextPassword;
    private RadioButton radioMale, radioFemale, radioOther;
    private ImageView profileImage, backIcon;
    private RadioGroup radioGroupGender;
    private Button submitButton;
    /**
     * The same value 1 serves both as the gallery-pick request code checked in onActivityResult
     * and as the permission request code.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    /**
     * Holds the latest photo, set either from the local file in populateUserData or from a gallery
     * pick; SaveUserDataTask writes it back to disk only when it is non-null.
     */
    private Bitmap profileImageBitmap;
    /**
     * Comes from the launching Intent; its ID drives the fetch URL and the image file name, and
     * its token authorizes the save request.
     */
    private UserData userData;
    private SharedPreferences prefs;
    private TextView textNames, textUserNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        prefs = getSharedPreferences("MyApp", MODE_PRIVATE);

        // Initialize UI elements
        textNames = findViewById(R.id.textNames);
        textUserNames = findViewById(R.id.textUserNames);

        editTextName = findViewById(R.id.editTextName);
        editTextEmail = findViewById(R.id.editTextEmail);
        editDateOfBirth = findViewById(R.id.editDateOfBirth);
        editMobile = findViewById(R.id.editMobile);
        radioGroupGender = findViewById(R.id.radioGroupGender);
        radioMale = findViewById(R.id.radioMale);
        radioFemale = findViewById(R.id.radioFemale);
        radioOther = findViewById(R.id.radioOther);
        profileImage = findViewById(R.id.profile_image);
        backIcon = findViewById(R.id.back_I_con);
        submitButton = findViewById(R.id.submitButton);
        LinearLayout profileEdit = findViewById(R.id.editMyProfile);
        editTextPassword = findViewById(R.id.editTextPassword);

        submitButton.setOnClickListener(v -> {
            Log.d("INFO", "Submit button clicked.");
            // A click starts a save only while editing is unlocked, because enableEditing controls
            // the button's enabled state.
            if (submitButton != null && submitButton.isEnabled()) {
                new SaveUserDataTask().execute();
            } else {
                Log.e("ERROR", "Submit button is either null or not enabled.");
            }
        });

        Intent intent = getIntent();
        // Without this extra no fetch runs and the form stays empty; the save task and back
        // navigation then only log and stop.
        userData = (UserData) intent.getSerializableExtra("userData");
        String token = getToken();
        Log.d("AUTH_TOKEN", "Token is: " + (token != null ? "set" : "null"));
        // The fetch needs both values; the token is read from stored preferences rather than from
        // userData.
        if (userData != null && token != null) {
            Log.d("INFO", "Received userData with ID: " + userData.getUserId());
            fetchUserData(userData.getUserId(), token); // Pass both userId and authToken
        } else {
            Log.e("ERROR", "UserData or auth_token is missing.");
        }

        // A null token counts as not expired, so a missing token leaves the user on this screen;
        // an expired one clears preferences, opens login and finishes this activity.
        if (isTokenExpired(token)) {
            logoutUser();
        }

        // The form starts read-only; tapping the edit-profile layout unlocks it.
        enableEditing(false);

        backIcon.setOnClickListener(v -> goBackProfile());

        profileEdit.setOnClickListener(v -> {
            enableEditing(true);
        });

        // Keyboard input and focus are turned off so the date can only be filled through the
        // picker, whose output fits the format the save step checks.
        editDateOfBirth.setInputType(InputType.TYPE_NULL);
        editDateOfBirth.setFocusable(false);
        editDateOfBirth.setOnClickListener(v -> showDatePickerDialog());

        // Re-attaches the picker after enableEditing(false) removed it; the view stays disabled,
        // so taps do nothing until editing is unlocked.
        profileImage.setOnClickListener(v -> chooseImage());

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    PICK_IMAGE_REQUEST);
        }

        // When the user has declined before, a dialog explains the need and its OK button asks
        // again; otherwise the request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Explain to user why permission is needed and request again
            new AlertDialog.Builder(this)
                    .setTitle("Permission needed")
                    .setMessage("This permission is needed to upload a profile picture")
                    .setPositiveButton("OK", (dialog, which) -> ActivityCompat.requestPermissions(this,
                            new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, PICK_IMAGE_REQUEST))
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            // Request permission directly
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                    PICK_IMAGE_REQUEST);
        }

        // Pads the root layout by the system bar insets so content is not drawn under the status
        // and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.accountPage), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Builds a GET to the base address plus "/api/users/id/" and the ID, so ID 42 gives
     * ".../api/users/id/42", with a Bearer header; enqueue returns at once and the callbacks run
     * later on an OkHttp thread.
     */
    private void fetchUserData(int userId, String token) {
        if (token != null && !token.isEmpty()) {
            String url = databaseURls.url + "/api/users/id/" + userId;
            Log.d("DEBUG", "Fetching user data from: " + url);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("ERROR", "API request failed: " + e.getMessage());
                    runOnUiThread(() -> Toast.makeText(AccountActivity.this, "Failed to fetch user data.", Toast.LENGTH_SHORT).show());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read here on the network thread, since string() consumes it
                        // and closes it, and only the resulting text is handed to the UI thread.
                        String responseData = response.body().string();
                        Log.d("DEBUG", "API response received: " + responseData);

                        runOnUiThread(() -> {
                            try {
                                JSONObject jsonObject = new JSONObject(responseData);

                                // optString falls back to "" for any missing key, so absent fields
                                // show blank instead of failing the parse.
                                String name = jsonObject.optString("name", "");
                                String username = jsonObject.optString("username", "");
                                String dateOfBirth = jsonObject.optString("dateOfBirth", "");
                                String mobileNo = jsonObject.optString("mobileNo", "");
                                String gender = jsonObject.optString("gender", "");
                                // The photo path is not taken from the reply; it is rebuilt from
                                // the user ID with the same directory and name pattern as
                                // saveImageToFile, so a photo only appears if one was saved on
                                // this device.
                                String profileImagePath = new File(getFilesDir(), "profile_images/profile_image_" + userData.getUserId() + ".jpg").getAbsolutePath();

                                populateUserData(name, username, dateOfBirth, mobileNo, gender, profileImagePath);

                            } catch (JSONException e) {
                                Log.e("ERROR", "JSON parsing error: " + e.getMessage());
                                Toast.makeText(AccountActivity.this, "Failed to parse user data.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Log.e("ERROR", "API response error: " + response.code() + " - " + response.message());
                        runOnUiThread(() -> Toast.makeText(AccountActivity.this, "Error fetching user data: " + response.message(), Toast.LENGTH_SHORT).show());
                        // Only this branch closes the response explicitly; in the success branch,
                        // string() already released the body.
                        response.close();
                    }
                }
            });
        } else {
            Log.e("ERROR", "Auth token is missing");
            // runOnUiThread runs the toast at once when already on the main thread, as it is when
            // called from onCreate.
            runOnUiThread(() -> Toast.makeText(this, "Authentication failed: Missing token", Toast.LENGTH_SHORT).show());
        }
    }



    /**
     * Copies the server fields into the header text views and the editable fields; the username
     * fills both the header line and the email field, and null or empty values become blank text.
     */
    private void populateUserData(String name, String username, String dateOfBirth, String mobileNo, String gender, String profileImagePath) {
        runOnUiThread(() -> {
            // Set TextViews for user display
            textNames.setText(name != null && !name.isEmpty() ? name : "");
            editTextName.setText(name != null && !name.isEmpty() ? name : "");

            textUserNames.setText(username != null && !username.isEmpty() ? username : "");
            editTextEmail.setText(username != null && !username.isEmpty() ? username : "");

            editDateOfBirth.setText(dateOfBirth != null && !dateOfBirth.isEmpty() ? dateOfBirth : "");
            editMobile.setText(mobileNo != null && !mobileNo.isEmpty() ? mobileNo : "");


            // Handle gender
            setGender(gender);

            // Load profile image from the local file
            if (profileImagePath != null && !profileImagePath.isEmpty()) {
                Log.d("INFO", "Loading image from path: " + profileImagePath);

                // Check if file exists
                File imgFile = new File(profileImagePath);
                // A missing file is only logged; the image view keeps whatever it showed before.
                if (imgFile.exists()) {
                    // decodeFile returns null for an unreadable or non-image file, which the next
                    // check handles.
                    profileImageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    if (profileImageBitmap != null) {
                        profileImage.setImageBitmap(profileImageBitmap);
                        Log.d("INFO", "Image loaded successfully.");
                    } else {
                        Log.e("ERROR", "Bitmap is null after decoding file. Path: " + profileImagePath);
                    }
                } else {
                    Log.e("ERROR", "Image file does not exist at path: " + profileImagePath);
                }
            }
        });
    }

    /**
     * Compares case-sensitively against the exact labels, so "male" or any other unknown value
     * clears the selection the same way null does.
     */
    private void setGender(String gender) {
        if (gender == null) {
            Log.e("ERROR", "Gender is null. Clearing gender selection.");
            radioGroupGender.clearCheck(); // Clear any previous selection
            return;
        }

        switch (gender) {
            case "Male":
                radioGroupGender.check(R.id.radioMale);
                break;
            case "Female":
                radioGroupGender.check(R.id.radioFemale);
                break;
            case "Other":
                radioGroupGender.check(R.id.radioOther);
                break;
            default:
                radioGroupGender.clearCheck();
                break;
        }
    }


    /**
     * Toggles the name, date, mobile, photo and gender controls and the submit button together;
     * the email and password fields are left as they are. The three text fields share one
     * drawable, black with 35-pixel rounded corners when editable and transparent when locked.
     */
    private void enableEditing(boolean enabled) {
        editTextName.setEnabled(enabled);
        editDateOfBirth.setEnabled(enabled);
        editMobile.setEnabled(enabled);
        profileImage.setEnabled(enabled);
        // Loops over every child of the group so each radio button follows the same state.
        for (int i = 0; i < radioGroupGender.getChildCount(); i++) {
            radioGroupGender.getChildAt(i).setEnabled(enabled);
        }

        int backgroundColor = getResources().getColor(enabled ? android.R.color.black : android.R.color.transparent);
        int cornerRadius = 35;
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(backgroundColor);
        backgroundDrawable.setCornerRadius(cornerRadius);

        editTextName.setBackground(backgroundDrawable);
        editDateOfBirth.setBackground(backgroundDrawable);
        editMobile.setBackground(backgroundDrawable);

        profileImage.setClickable(enabled);
        // Passing null removes the listener while locked; unlocking installs a fresh one that
        // opens the gallery picker.
        profileImage.setOnClickListener(enabled ? v -> chooseImage() : null);

        submitButton.setEnabled(enabled);
    }



    /**
     * Validates the form, saves the photo, builds the JSON body and enqueues the POST;
     * doInBackground returns right after enqueueing, and the reply arrives later on OkHttp's
     * thread.
     */
    private class SaveUserDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (userData == null) {
                Log.e("ERROR", "UserData is null. Cannot update profile.");
                return null;
            }

            String name = editTextName.getText().toString();
            String email = editTextEmail.getText().toString();
            String dob = editDateOfBirth.getText().toString();
            String mobile = editMobile.getText().toString();

            // getCheckedRadioButtonId returns -1 when nothing is checked, findViewById then yields
            // null, and the gender is sent as an empty string.
            int selectedId = radioGroupGender.getCheckedRadioButtonId();
            RadioButton selectedRadioButton = findViewById(selectedId);
            // No gender may be selected
            String gender = selectedRadioButton != null ? selectedRadioButton.getText().toString() : "";

            // matches() requires the whole string to fit, so "0123456789" passes, while an
            // 11-digit number or one with a leading "+" fails and stops the save with an error on
            // the field.
            if (!mobile.matches("\\d{10}|\\d{12}")) {
                runOnUiThread(() -> editMobile.setError("Mobile number must be 10 or 12 digits"));
                return null;
            }

            // Day 1–31 and month 1–12 may carry an optional leading zero, and the year needs
            // exactly four digits; the picker's "7/1/" plus a year passes, as does "07/01/", but
            // day-month combinations such as 31/2 are not rejected.
            if (!dob.matches("^(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[0-2])/(\\d{4})$")) {
                runOnUiThread(() -> editDateOfBirth.setError("Date of Birth must be in DD/MM/YYYY format"));
                return null;
            }

            String profileImagePath = null;
            if (profileImageBitmap != null) {
                // Rewrites the per-user JPEG on every save whenever a bitmap is held, even one
                // that was just loaded from that same file.
                profileImagePath = saveImageToFile(profileImageBitmap, userData.getUserId());
                Log.d("INFO", "Saved image path: " + profileImagePath);
            }

            JSONObject profileData = new JSONObject();
            try {
                profileData.put("userid", userData.getUserId());
                profileData.put("username", email);
                profileData.put("name", name);
                profileData.put("dateOfBirth", dob);
                profileData.put("mobileNo", mobile);
                profileData.put("gender", gender);
                // org.json's put removes the key when the value is null, so without a bitmap the
                // body carries no profileImage field at all.
                profileData.put("profileImage", profileImagePath);
            } catch (JSONException e) {
                Log.e("ERROR", "JSON error: " + e.getMessage());
            }

            // The POST authorizes with the token held in userData, while the fetch used the one
            // from stored preferences.
            String url = databaseURls.url + "/api/update-profile";
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(profileData.toString(), MediaType.parse("application/json; charset=utf-8"));
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Authorization", "Bearer " + userData.getToken())
                    .build();

            // Outcomes are reported only through logs and toasts; the form stays unlocked either
            // way.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.e("ERROR", "API request failed: " + e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d("INFO", "Profile updated successfully.");
                        runOnUiThread(() -> Toast.makeText(AccountActivity.this, "Profile updated!", Toast.LENGTH_SHORT).show());
                    } else {
                        Log.e("ERROR", "API response error: " + response.message());
                    }

                    // A 401 also passes through the error branch above, so it is logged there and
                    // then gets its own toast; nothing logs the user out here.
                    if (response.code() == 401) {  // Unauthorized
                        Log.e("AUTH_ERROR", "Unauthorized: Token might be expired or invalid.");
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Session expired. Please log in again.", Toast.LENGTH_SHORT).show());

                    }
                    // Closes the response on every outcome, because its body is never read.
                    response.close();


                }
            });

            return null;
        }
    }

    /**
     * Opens ProfileActivity with the user object and, when present, the token as "auth_token".
     * This screen is not finished, so it stays beneath on the back stack, and nothing is opened at
     * all when userData is null.
     */
    private void goBackProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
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
     * The picker opens on today's date. monthOfYear is zero-based, hence the +1, and day and month
     * are written without padding, so day 7 with month index 0 yields "7/1/" followed by the year.
     */
    private void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, selectedYear, monthOfYear, dayOfMonth) -> {
                    String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + selectedYear;
                    editDateOfBirth.setText(date);
                }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * The chosen image comes back to onActivityResult under PICK_IMAGE_REQUEST.
     */
    private void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Reads the same preferences file that logoutUser clears, so after logout this returns null.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return prefs.getString("auth_token", null);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to profile_images/profile_image_<userId>.jpg in
     * internal storage, overwriting any earlier file for that user. It returns the absolute path,
     * or null when writing fails.
     */
    private String saveImageToFile(Bitmap bitmap, int userId) {
        // Create directory if it doesn't exist
        File directory = new File(getFilesDir(), "profile_images");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Create a file name for the user's profile image
        String fileName = "profile_image_" + userId + ".jpg";
        File file = new File(directory, fileName);

        // Save the bitmap to the file
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e("ERROR", "Failed to save image to file: " + e.getMessage());
            return null;
        }

        // Return the absolute path of the saved file
        return file.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and results without a URI are ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri imageUri = data.getData();
            try {
                // Convert image URI to Bitmap
                profileImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // Display the image in the ImageView
                profileImage.setImageBitmap(profileImageBitmap);

                // Save the image to file and get the path
                if (userData != null) {
                    // The photo is saved as soon as it is picked, before submit, so it stays on
                    // disk even if the profile save is never sent; a failed write stores null in
                    // userData.
                    String profileImagePath = saveImageToFile(profileImageBitmap, userData.getUserId());
                    userData.setProfileImage(profileImagePath);  // Store the path instead of bitmap
                    // ProfileActivity started this screen for result and takes the updated userData.
                    setResult(RESULT_OK, new Intent().putExtra("updatedUserData", userData));

                    Log.d("INFO", "Image saved and userData updated with path: " + profileImagePath);
                }

            } catch (IOException e) {
                Log.e("ERROR", "Failed to load image from URI: " + e.getMessage());
            }
        }
    }

    /**
     * Running the check on every start catches a token that expired while the screen was in the
     * background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String token = getToken();

        // Check if token is expired
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * Decodes the middle JWT segment as URL-safe Base64 and compares its exp claim, in seconds,
     * with the current time; a payload of {"exp": 1000} counts as expired once the clock reads
     * 1001 seconds. A missing exp defaults to 0 and so counts as expired, while a null token, one
     * without exactly three segments, or an unparsable payload counts as not expired.
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        // Split the JWT token into parts
        String[] split = token.split("\\.");
        if (split.length == 3) {
            String base64EncodedBody = split[1];

            byte[] decodedBytes = Base64.decode(base64EncodedBody, Base64.URL_SAFE);
            String body = new String(decodedBytes);

            try {
                JSONObject jsonObject = new JSONObject(body);
                long exp = jsonObject.optLong("exp", 0);

                // Get the current time in seconds
                long currentTime = System.currentTimeMillis() / 1000;

                return currentTime > exp;

            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Clears every key in the preferences file and starts login in a fresh task that replaces the
     * back stack; finish also ends this screen.
     */
    private void logoutUser() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        prefs.edit().clear().apply(); // Clear shared preferences

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish(); // Close the current activity
    }

}

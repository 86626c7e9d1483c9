package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvazo.metricmaster.Model.HistoryRecord;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    private LinearLayout historyLayout;
    private ImageView deleteIcon;
    private ImageView likeIcon;

    private UserData userData;
private String token;
    private ExecutorService executorService;
    private TextView noHistoryText;

    private ImageView backIcon;

    private boolean isHistoryFetched = false;

    private DatabaseURls databaseURls=new DatabaseURls();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        userData = (UserData) getIntent().getSerializableExtra("userData");


        historyLayout = findViewById(R.id.historyLayout);

        backIcon = findViewById(R.id.back_Icon);
        deleteIcon = findViewById(R.id.delete_icon);
        // Hidden until at least one row's checkbox is checked.
        deleteIcon.setVisibility(View.GONE);


        noHistoryText = findViewById(R.id.no_history_text);

        // Ensure TextView is initialized
        if (noHistoryText == null) {
            Log.e("HistoryActivity", "no_history_text TextView is null in onCreate!");
        }
         token = getToken();
        // Back button click listener
        backIcon.setOnClickListener(v -> goBack());

        // Initialize ExecutorService for background tasks
        executorService = Executors.newSingleThreadExecutor();

        // Fetch history records from the database when the activity is created
        fetchHistoryFromDatabase();
        // Check token expiration, unless the fetch has already logged out
        if (!isFinishing() && isTokenExpired(token)) {
            logoutUser(); // Log out the user if the token is expired
        }
        // Find the menu ImageView
        ImageView menuIcon = findViewById(R.id.menu);

        // Set OnClickListener to show the menu
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        // Set OnClickListener for the delete icon
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedHistoryItems();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetch history records from the database every time the activity resumes
        Log.d("HistoryActivity", "fetchHistoryFromDatabase called");


        fetchHistoryFromDatabase();
    }

    // Method to show a popup menu
    private void showMenu(View v) {
        // Create a PopupMenu object
        PopupMenu popup = new PopupMenu(this, v);

        // Inflate the menu layout
        popup.getMenuInflater().inflate(R.menu.history_menu, popup.getMenu());

        // Set the item click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handle the item click
                int id = item.getItemId();

                if (id == R.id.menu_select_all) {
                    // Select all history items
                    selectAllHistoryItems();
                    return true;
                }
                return false;
            }
        });

        // Show the popup menu
        popup.show();
    }

    private void selectAllHistoryItems() {
        boolean hasItems = false;  // Flag to check if there are items to select all

        // Loop through all history items in the LinearLayout
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            View historyItem = historyLayout.getChildAt(i);
            // Find the checkbox inside the history item
            CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);
            if (checkBox != null) {
                // setChecked(true) also fires each row's change listener, and that listener shows
                // the delete icon as well.
                checkBox.setChecked(true);  // Check all checkboxes
                hasItems = true;  // Mark that there is an item to select
            }
        }

        // Show the delete icon only if there are items to select
        if (hasItems) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    private void fetchHistoryFromDatabase() {
        // The flag is set before the request and is never cleared here, so only the first call in
        // this activity's lifetime sends a request. The onResume call that follows onCreate, and
        // every later resume, returns at this point.
        if (isHistoryFetched) {
            return;  // If data is fetched, don't fetch it again.
        }

        // Mark as fetched to prevent duplicate calls.
        isHistoryFetched = true;

        OkHttpClient client = new OkHttpClient();
        // {userId} is a placeholder that is replaced with the numeric user id when the request is
        // built.
        String url = databaseURls.url+"/api/history/user/{userId}/history-with-likes";
         token = getToken();

        Request request = new Request.Builder()
                .url(url.replace("{userId}", String.valueOf(userData.getUserId())))
                .header("Authorization", "Bearer " + token)
                .build();

        // Check token expiration
        if (isTokenExpired(token)) {
            logoutUser(); // Log out the user if the token is expired
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HistoryActivity", "Failed to fetch history: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body can be read only once. It is read here, before the UI work, and the
                    // string is passed on.
                    final String responseData = response.body().string();
                    Log.d("HistoryActivity", "History Response: " + responseData);

                    // Parse the response into a list of HistoryRecord objects
                    final List<HistoryRecord> historyRecords = parseHistoryResponse(responseData);

                    // onResponse runs on an OkHttp background thread, so all view changes are
                    // posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (historyRecords.isEmpty()) {
                                // Show "No History to Show" message
                                noHistoryText.setVisibility(View.VISIBLE);
                            } else {
                                // Hide the "No History to Show" message and add history records
                                noHistoryText.setVisibility(View.GONE);

                                // Add each history record dynamically to the UI
                                for (HistoryRecord record : historyRecords) {
                                    addHistoryRecord(
                                            record.getHistoryId(),
                                            record.getFromUnit(),
                                            record.getFromValue(),
                                            record.getToValue(),
                                            record.isLiked()
                                    );
                                }
                            }
                        }
                    });
                } else {
                    Log.e("HistoryActivity", "Server error: " + response.message());
                    Log.e("HistoryActivity", "Response Code: " + response.code());
                    if (response.body() != null) {
                        Log.e("HistoryActivity", "Response Body: " + response.body().string());
                    }
                }
            }
        });
    }

    private List<HistoryRecord> parseHistoryResponse(String responseData) {
        List<HistoryRecord> historyRecords = new ArrayList<>();
        try {
            // A body that is not a JSON array, or an entry missing any of the five keys, throws
            // and ends parsing. The caller then gets only the records added before the failure,
            // which may be none, and shows the empty-history text.
            JSONArray jsonArray = new JSONArray(responseData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int historyId = jsonObject.getInt("historyId");
                String fromUnit = jsonObject.getString("fromUnit");
                String fromValue = jsonObject.getString("fromValue");
                String toValue = jsonObject.getString("toValue");
                boolean isLiked = jsonObject.getBoolean("liked");
                historyRecords.add(new HistoryRecord(historyId, fromUnit, fromValue, toValue, isLiked));
            }
        } catch (JSONException e) {
            Log.e("HistoryActivity", "JSON parsing error: " + e.getMessage());
        }
        return historyRecords;
    }

    private void addHistoryRecord(int historyId, String fromUnit, String fromValue, String toValue, boolean isLiked) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // attachToRoot is false so the row takes its layout params from historyLayout. The row is
        // added to the layout only at the end, with addView.
        View historyItem = inflater.inflate(R.layout.history_item, historyLayout, false);

        TextView fromValueText = historyItem.findViewById(R.id.from_value);
        TextView toValueText = historyItem.findViewById(R.id.to_value);
        CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);
        ImageView likeIcon = historyItem.findViewById(R.id.likeIcon);

        fromValueText.setText(fromValue + " " + fromUnit);
        toValueText.setText(toValue);
        // The tag holds the history id as an Integer. deleteSelectedHistoryItems casts it back
        // with (Integer) to build the delete list.
        checkBox.setTag(historyId);

        // Check if the checkbox is found
        if (checkBox != null) {
            // Set a tag on the checkbox with the history ID
            checkBox.setTag(historyId);

            // Add the logic to listen for changes in checkbox state
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isAnyItemChecked()) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            });
        }
        // The tag holds the current liked state as a Boolean. Each click reads it, flips it and
        // stores it again, so the icon toggles without calling the server first.
        likeIcon.setTag(isLiked);
        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") :Color.WHITE);

        likeIcon.setOnClickListener(v -> {
            boolean currentLiked = (boolean) v.getTag();
            boolean newLiked = !currentLiked;
            v.setTag(newLiked);
            likeIcon.setColorFilter(newLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            this.likeIcon = likeIcon; // updateLikeIcon redraws the clicked row's icon
            // The listener captures this row's historyId, so every row sends its own id.
            storeFavoriteInDatabase(historyId, newLiked);
        });

        historyLayout.addView(historyItem);
    }
    /**
     * Returns true as soon as one row is checked. The delete icon stays visible while any row
     * remains checked.
     */
    private boolean isAnyItemChecked() {
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            View historyItem = historyLayout.getChildAt(i);
            Log.d("HistoryActivity", "History Item " + i + ": " + historyItem);

            // Use the correct ID for the checkbox, as defined in history_item.xml
            CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);

            if (checkBox != null) {
                if (checkBox.isChecked()) {
                    return true; // Found a checked item
                }
            }
        }
        return false; // No items are checked
    }

    private void deleteSelectedHistoryItems() {
        ArrayList<Integer> selectedIds = new ArrayList<>();

        // Iterate through the history layout to find selected items
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            View historyItem = historyLayout.getChildAt(i);
            CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);

            if (checkBox != null) {  // Ensure checkbox exists per item
                if (checkBox.isChecked()) {
                    Integer historyId = (Integer) checkBox.getTag();  // Get ID from tag

                    if (historyId != null) {
                        selectedIds.add(historyId);  // Add the ID to the list of selected items
                        // The row leaves the screen before the server request is made. A failed
                        // DELETE is only logged, so the row stays gone until the list is loaded
                        // again.
                        historyLayout.removeViewAt(i);  // Remove the item from the layout
                        // Step back after removing a row, because the next child shifts down into
                        // index i. With rows A, B, C and A and B checked, removing A puts B at 0;
                        // without the decrement the loop would check index 1 (C) and skip B.
                        i--;  // Adjust the index after removing the item
                    } else {
                        Log.e("HistoryActivity", "History ID is null for item " + i);
                    }
                }
            } else {
                Log.e("HistoryActivity", "CheckBox is null for item " + i);
            }
        }

        if (!selectedIds.isEmpty()) {
            // Call the method to delete selected items from the backend
            deleteHistoryFromDatabase(selectedIds);
        }

        // After deleting, update the delete icon visibility
        deleteIcon.setVisibility(View.GONE);
    }

    private void deleteHistoryFromDatabase(ArrayList<Integer> historyIds) {
        OkHttpClient client = new OkHttpClient();
         token = getToken();

        // One DELETE request is sent per id, and each one is enqueued independently. Their
        // completion order is not fixed, and one failure does not stop the others.
        for (int historyId : historyIds) {
            String url = databaseURls.url + "/api/history/delete/" + historyId;
            Request request = new Request.Builder()
                    .url(url)
                    .delete()
                    .addHeader("Authorization", "Bearer " + token)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> Log.e("HistoryActivity", "Failed to delete history: " + e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        runOnUiThread(() -> Log.e("HistoryActivity", "Failed to delete history: " + response.message()));
                    } else {
                        runOnUiThread(() -> Log.i("HistoryActivity", "History entry with ID " + historyId + " deleted successfully"));
                    }
                }
            });
        }
    }
    private void storeFavoriteInDatabase(int historyId, boolean isLiked) {
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            return;
        }

        // Update the UI immediately (optimistic update)
        runOnUiThread(() -> updateLikeIcon(isLiked));

        // The existence check and the add/delete calls block, so they run off the main thread. The
        // single-thread executor runs clicks in the order they were made. Each call reads the
        // server state again before acting.
        executorService.submit(() -> {
            try {
                // Fetch the user ID from your userData
                String userId = String.valueOf(userData.getUserId());

                // Prepare the base server URL for favorites
                String baseUrl = new DatabaseURls().url + "/api/favourites";

                String token = getToken();

                // Check if the favorite already exists
                String checkFavoriteUrl = baseUrl + "/user/" + userId + "/history/" + historyId;
                HttpURLConnection checkConnection = (HttpURLConnection) new URL(checkFavoriteUrl).openConnection();
                checkConnection.setRequestMethod("GET");
                checkConnection.setRequestProperty("Authorization", "Bearer " + token);

                boolean favoriteExists = false;
                int responseCode;
                try {
                    responseCode = checkConnection.getResponseCode();
                } finally {
                    checkConnection.disconnect();
                }
                // Only status 200 means the favorite exists. Any other code, including server
                // errors, is treated as absent.
                if (responseCode == 200) favoriteExists = true;

                // Favorite status logic
                if (isLiked && !favoriteExists) {
                    executeFavoriteOperation("POST", baseUrl + "/add", userId, historyId, token);
                } else if (!isLiked && favoriteExists) {
                    executeFavoriteOperation("DELETE", baseUrl + "/delete/user/" + userId + "/history/" + historyId, userId, historyId, token);
                } else {
                    Log.i("Favorites", isLiked ? "Favorite already exists." : "Favorite does not exist.");
                    runOnUiThread(() -> Toast.makeText(this, isLiked ? "Already in favorites." : "Not in favorites.", Toast.LENGTH_SHORT).show());
                }

            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
                runOnUiThread(() -> Toast.makeText(this, "An error occurred.", Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void executeFavoriteOperation(String method, String url, String userId, int historyId, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            // Prepare JSON for the request
            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("historyId", historyId);

            // Only POST carries the JSON body. For DELETE the ids travel in the URL alone.
            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = json.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            // Get the response code
            int responseCode = connection.getResponseCode();
            // Success means exactly 201 for POST and exactly 204 for DELETE. Any other code, even
            // another 2xx, is reported as a failure.
            if ((method.equals("POST") && responseCode == 201) || (method.equals("DELETE") && responseCode == 204)) {
                // Success, no need to update the UI again
                Log.i("Favorites", method.equals("POST") ? "Added to favorites." : "Removed from favorites.");
                runOnUiThread(() -> Toast.makeText(this, method.equals("POST") ? "Added to favorites." : "Removed from favorites.", Toast.LENGTH_SHORT).show());
            } else {
                // The operation failed, notify the user
                Log.e("Favorites", "Operation failed. Response code: " + responseCode);
                runOnUiThread(() -> Toast.makeText(this, "Failed to update favorites.", Toast.LENGTH_SHORT).show());
            }

        } catch (Exception e) {
            Log.e("Favorites", "Exception: " + e.getMessage(), e);
            runOnUiThread(() -> Toast.makeText(this, "An error occurred.", Toast.LENGTH_SHORT).show());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Update the like icon to reflect the liked state
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("LengthUnitsActivity", "likeIcon is null");
        }
    }
    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // Returns null when no token has been stored.
        return sharedPreferences.getString("auth_token", null);
    }

    private void goBack() {
        Intent intent = new Intent(this, HomeActivity.class);

        // Ensure UserData is passed properly
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);

            // Ensure token is retrieved correctly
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

            // HomeActivity is started without finishing this activity. If userData is null,
            // nothing is started and the user stays here.
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets queued favourite updates finish but accepts no new ones.
        executorService.shutdown();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check token expiration when the activity starts
        String token = getToken();
        // This runs on every start, including returns from the background, so an expired token
        // leads to logout even after the list has loaded.
        if (isTokenExpired(token)) {
            logoutUser(); // Log out the user if the token is expired
        }
    }
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        String[] tokenParts = token.split("\\."); // Split the JWT token into header, payload, and signature
        if (tokenParts.length == 3) {
            String payload = tokenParts[1]; // The payload is in the second part
            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE); // Decode using URL-safe Base64

            try {
                String payloadJson = new String(decodedBytes);
                JSONObject payloadObj = new JSONObject(payloadJson);
                long exp = payloadObj.optLong("exp", 0); // Extract 'exp' field, default to 0 if missing

                long currentTime = System.currentTimeMillis() / 1000; // Get current time in seconds
                // exp is in seconds since the epoch, matching currentTime. With exp = 1000, the
                // token counts as expired from second 1001 on; at exactly 1000 it is still valid.
                // A payload without exp defaults to 0, so it always counts as expired.
                return currentTime > exp; // If current time is greater than exp, the token is expired
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Reached when the token does not have exactly three dot-separated parts, or when its
        // payload is not valid JSON. Both cases are treated as not expired.
        return false;
    }
    private void logoutUser() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // This clears every entry in MetricMatePrefs, not just the token.
        prefs.edit().clear().apply(); // Clear the token and other session data

        Intent intent = new Intent(this, LoginActivity.class); // Navigate to login screen
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so pressing Back from
        // the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish(); // Close the current activity
    }
}

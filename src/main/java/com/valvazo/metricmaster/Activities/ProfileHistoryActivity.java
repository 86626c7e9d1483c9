/*
 * Shows the signed-in user's conversion history as a list of inflated rows, and lets the user
 * check rows for deletion and toggle a like on each row. The bearer token from shared preferences
 * is checked for expiry on create and on start; an expired token clears preferences and opens the
 * login screen. History is loaded once per instance with OkHttp, parsed from JSON into
 * HistoryRecord objects and drawn on the UI thread. Deleting removes the rows at once, then sends
 * one DELETE per id. Like changes run on a single background thread with HttpURLConnection: a
 * probe checks whether the favourite exists, then it is added or removed.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Context;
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

public class ProfileHistoryActivity extends AppCompatActivity {
    /**
     * Set true on the first fetch call and never cleared here, so only the first call per instance
     * reaches the network.
     */
    private boolean isHistoryFetched = false;
    /**
     * Refreshed from shared preferences by onCreate, the history fetch and the delete path;
     * storeFavoriteInDatabase and onStart read their own local copy instead.
     */
    private String token;
    private LinearLayout historyLayout;
    private ImageView backIcon;
    private UserData userData;
    private TextView noHistoryText;
    /**
     * Shown only while at least one row checkbox is checked, and hidden again after a delete.
     */
    private ImageView deleteIcon;
    private DatabaseURls databaseURls = new DatabaseURls();
    /**
     * Single thread, so favourite updates from several like clicks run one at a time, in click
     * order; created in onCreate and shut down in onDestroy.
     */
    private ExecutorService executorService;
    /**
     * Points at the icon of the row whose like was clicked last; set in that click handler and
     * read by updateLikeIcon.
     */
    private ImageView likeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Null when the intent lacks the extra; the fetch below calls getUserId on it.
        userData = (UserData) getIntent().getSerializableExtra("userData");
        historyLayout = findViewById(R.id.historyLayout);
        backIcon = findViewById(R.id.back_Icon);
        deleteIcon = findViewById(R.id.delete_icon);
        deleteIcon.setVisibility(View.GONE);
        noHistoryText = findViewById(R.id.no_history_text);

        if (noHistoryText == null) {
            Log.e("HistoryActivity", "no_history_text TextView is null in onCreate!");
        }

        token = getToken();
        backIcon.setOnClickListener(v -> goBack());

        // Must exist before any row can be clicked, since like clicks submit work to this
        // executor.
        executorService = Executors.newSingleThreadExecutor();

        // The fetch also does the first expiry check and may finish the activity before the
        // listeners below are set.
        fetchHistoryFromDatabase();
        // The fetch above has already sent the user to login when the stored token has expired,
        // so this check runs only while the screen is not finishing.
        if (!isFinishing() && isTokenExpired(token)) {
            logoutUser();
        }
        ImageView menuIcon=findViewById(R.id.menu);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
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
        Log.d("HistoryActivity", "fetchHistoryFromDatabase called");
        // Lifecycle order is onCreate, onStart, onResume, so after the onCreate fetch this call
        // hits the isHistoryFetched guard and returns without sending a request.
        fetchHistoryFromDatabase();
    }
    private void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenuInflater().inflate(R.menu.history_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Only the select-all item is handled; returning false for any other id leaves the
                // click unconsumed.
                if (id == R.id.menu_select_all) {
                    selectAllHistoryItems();
                    return true;
                }
                return false;
            }
        });
        popup.show();
    }
    private void selectAllHistoryItems() {
        boolean hasItems = false;
        // Rows without a history_checkbox are skipped and do not count toward hasItems.
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            View historyItem = historyLayout.getChildAt(i);
            CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);
            if (checkBox != null) {
                checkBox.setChecked(true);  // Select all checkboxes
                hasItems = true;
            }
        }
        // Each setChecked call already fires the row's listener, which shows the icon; this branch
        // repeats that and also hides the icon when the list has no rows.
        if (hasItems) {
            deleteIcon.setVisibility(View.VISIBLE);  // Show delete icon
        } else {
            deleteIcon.setVisibility(View.GONE);  // Hide delete icon
        }
    }
    private void fetchHistoryFromDatabase() {
        if (isHistoryFetched) {
            return;
        }
        isHistoryFetched = true;

        OkHttpClient client = new OkHttpClient();

        // The {userId} placeholder is replaced while the request is built, e.g. user 7 gives
        // /api/history/user/7/history-with-likes.
        String url = databaseURls.url + "/api/history/user/{userId}/history-with-likes";
        token = getToken();
        Request request = new Request.Builder()
                .url(url.replace("{userId}", String.valueOf(userData.getUserId())))
                .header("Authorization", "Bearer " + token)
                .build();
        // The request is built before this check but never sent when the token has expired; the
        // guard flag stays set, so this instance does not fetch again.
        if (isTokenExpired(token)) {
            logoutUser();
            return;
        }

        // enqueue runs the callbacks on an OkHttp worker thread, so views are touched only inside
        // runOnUiThread below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the list and the empty-history text stay as
                // they were.
                Log.e("HistoryActivity", "Failed to fetch history: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read and parsed on the worker thread, and it can be read only
                    // once.
                    String responseData = response.body().string();
                    Log.d("HistoryActivity", "History Response: " + responseData);

                    List<HistoryRecord> historyRecords = parseHistoryResponse(responseData);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list here also covers a body that failed to parse at its
                            // first element.
                            if (historyRecords.isEmpty()) {
                                noHistoryText.setVisibility(View.VISIBLE);
                            } else {
                                noHistoryText.setVisibility(View.GONE);
                                // Rows are appended after whatever historyLayout already holds;
                                // nothing is cleared first.
                                for (HistoryRecord record : historyRecords) {
                                    addHistoryRecord(record.getHistoryId(), record.getFromUnit(), record.getFromValue(), record.getToValue(), record.isLiked());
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



    /**
     * Expects a JSON array of objects, each with historyId, fromUnit, fromValue, toValue and
     * liked. The first JSONException ends parsing, and the records read so far are returned. If
     * the third object lacks "liked", the result holds the first two. A body that is not an array
     * yields an empty list.
     */
    private List<HistoryRecord> parseHistoryResponse(String responseData) {
        List<HistoryRecord> historyRecords = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(responseData);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int historyId = jsonObject.getInt("historyId");
                String fromUnit = jsonObject.getString("fromUnit");
                String fromValue = jsonObject.getString("fromValue");
                String toValue = jsonObject.getString("toValue");
                boolean isLiked = jsonObject.getBoolean("liked");

                HistoryRecord record = new HistoryRecord(historyId, fromUnit, fromValue, toValue, isLiked);
                historyRecords.add(record);
            }

        } catch (JSONException e) {
            Log.e("HistoryActivity", "JSON parsing error: " + e.getMessage());
        }

        return historyRecords;
    }





    /**
     * Inflates one row without attaching it (attachToRoot false) so it can be filled first, then
     * appends it at the end. The checkbox tag carries the history id that
     * deleteSelectedHistoryItems reads. The like icon's tag carries the current liked state as a
     * Boolean.
     */
    private void addHistoryRecord(final int historyId, String fromUnit, String fromValue, String toValue, boolean isLiked) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View historyItem = inflater.inflate(R.layout.history_item, historyLayout, false);

        TextView fromValueText = historyItem.findViewById(R.id.from_value);
        TextView toValueText = historyItem.findViewById(R.id.to_value);
        CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);
        ImageView likeIcon = historyItem.findViewById(R.id.likeIcon);

        fromValueText.setText(fromValue + " " + fromUnit);
        toValueText.setText(toValue);
        checkBox.setTag(historyId);
        if (checkBox != null) {
            checkBox.setTag(historyId);
            // Every check change rescans all rows instead of keeping a count, so the delete icon
            // always matches the whole list.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isAnyItemChecked()) {
                    deleteIcon.setVisibility(View.VISIBLE);  // Show delete icon if any checkbox is checked
                } else {
                    deleteIcon.setVisibility(View.GONE);  // Hide delete icon if no checkboxes are checked
                }
            });
        }

        // This tag, not a server reply, holds the state that each click flips.
        likeIcon.setTag(isLiked);
        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);

        likeIcon.setOnClickListener(v -> {
            // Order on click: tag, tint, field, then the server call. The row changes before any
            // network result and stays changed even if the update fails.
            boolean currentLiked = (boolean) v.getTag();
            boolean newLiked = !currentLiked;

            v.setTag(newLiked);
            likeIcon.setColorFilter(newLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            this.likeIcon = likeIcon; // updateLikeIcon redraws the clicked row's icon

            storeFavoriteInDatabase(historyId, newLiked);
        });

        historyLayout.addView(historyItem);
    }

    /**
     * Returns at the first checked row; rows without a checkbox are ignored.
     */
    private boolean isAnyItemChecked() {
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            View historyItem = historyLayout.getChildAt(i);
            Log.d("HistoryActivity", "History Item " + i + ": " + historyItem);
            CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);
            if (checkBox != null && checkBox.isChecked()) {
                return true; // At least one checkbox is checked
            }
        }
        return false; // No checkboxes are checked
    }


    /**
     * Collects the ids of checked rows and removes those rows from the layout at once, before the
     * server answers; a checked row whose tag is null stays in the list.
     */
    private void deleteSelectedHistoryItems() {
        ArrayList<Integer> selectedIds = new ArrayList<>();
        for (int i = 0; i < historyLayout.getChildCount(); i++) {
            View historyItem = historyLayout.getChildAt(i);
            CheckBox checkBox = historyItem.findViewById(R.id.history_checkbox);
            if (checkBox != null) {
                if (checkBox.isChecked()) {
                    Integer historyId = (Integer) checkBox.getTag();
                    if (historyId != null) {
                        selectedIds.add(historyId);
                        // Removal shifts later children left, hence the decrement. With rows A, B,
                        // C and A, B checked: A is removed at index 0, the index drops back to 0,
                        // B now sits there and is removed, then C is checked at index 0.
                        historyLayout.removeViewAt(i);
                        i--;  // Adjust index since an item is removed
                    } else {
                        Log.e("HistoryActivity", "History ID is null for item " + i);
                    }
                }
            } else {
                Log.e("HistoryActivity", "CheckBox is null for item " + i);
            }
        }
        // Nothing is sent when no row had a tagged id.
        if (!selectedIds.isEmpty()) {
            deleteHistoryFromDatabase(selectedIds);  // Pass selected IDs to delete from database
        }
        deleteIcon.setVisibility(View.GONE);  // Hide the delete icon after deletion
    }


    /**
     * Sends one DELETE per id, all enqueued at once, so they may finish in any order. Each result
     * is only logged, and a failed delete does not bring back the removed row.
     */
    private void deleteHistoryFromDatabase(ArrayList<Integer> historyIds) {
        OkHttpClient client = new OkHttpClient();
        token = getToken();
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
                    runOnUiThread(() -> {
                        Log.e("HistoryActivity", "Failed to delete history: " + e.getMessage());
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        runOnUiThread(() -> {
                            Log.e("HistoryActivity", "Failed to delete history: " + response.message());
                        });
                    } else {
                        runOnUiThread(() -> {
                            Log.i("HistoryActivity", "History entry with ID " + historyId + " deleted successfully");
                        });
                    }
                }
            });
        }
    }
    /**
     * Ids of zero or below are rejected with a toast before any request. Otherwise the work runs
     * on the executor thread: a GET probe, then at most one add or remove call.
     */
    private void storeFavoriteInDatabase(int historyId, boolean isLiked) {
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            return;
        }

        // The icon redraw is posted before the background work, so the tint and drawable change at
        // once, whatever the server replies.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        executorService.submit(() -> {
            try {
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = new DatabaseURls().url + "/api/favourites";
                String token = getToken();

                String checkFavoriteUrl = baseUrl + "/user/" + userId + "/history/" + historyId;

                HttpURLConnection connection = (HttpURLConnection) new URL(checkFavoriteUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                int responseCode;
                try {
                    responseCode = connection.getResponseCode();
                } finally {
                    connection.disconnect();
                }

                // Only 200 counts as existing; any other code, such as 404, is treated as absent.
                boolean favoriteExists = (responseCode == 200);

                // The server is changed only when the wanted state differs from the probe result;
                // liking an item the probe reports as present just shows a toast.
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

    /**
     * Runs on the executor thread. Success means 201 for POST and 204 for DELETE only, so a POST
     * answered with 200 is reported as a failure.
     */
    private void executeFavoriteOperation(String method, String url, String userId, int historyId, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject json = new JSONObject();
            // userId goes into the JSON as a string and historyId as a number.
            json.put("userId", userId);
            json.put("historyId", historyId);

            // Only POST writes the JSON body; DELETE carries both ids in its URL.
            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = json.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = connection.getResponseCode();
            if ((method.equals("POST") && responseCode == 201) || (method.equals("DELETE") && responseCode == 204)) {
                Log.i("Favorites", method.equals("POST") ? "Added to favorites." : "Removed from favorites.");
                runOnUiThread(() -> Toast.makeText(this, method.equals("POST") ? "Added to favorites." : "Removed from favorites.", Toast.LENGTH_SHORT).show());
            } else {
                Log.e("Favorites", "Operation failed. Response code: " + responseCode);
                runOnUiThread(() -> Toast.makeText(this, "Failed to update favorites.", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            Log.e("Favorites", "Exception: " + e.getMessage(), e);
            runOnUiThread(() -> Toast.makeText(this, "An error occurred.", Toast.LENGTH_SHORT).show());
        } finally {
            // Disconnects on every path, including after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the likeIcon field, which a row's like click points at that row's icon.
     */
    private void updateLikeIcon(boolean isLiked) {
        // Null until the first like click points it at a row's icon.
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("LengthUnitsActivity", "likeIcon is null");
        }
    }

    /**
     * Reads auth_token from the MetricMatePrefs file; gives null when no token is stored, and
     * isTokenExpired treats null as not expired.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("auth_token", null); // Return null if not found
    }

    private void goBack() {
        Intent intent = new Intent(ProfileHistoryActivity.this, HomeActivity.class);

        // With null userData no navigation happens and the screen stays open.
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
            // This activity is not finished, so it stays on the back stack under HomeActivity.
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets favourite tasks already submitted run to the end but rejects new ones.
        executorService.shutdown();
    }

    @Override
    protected void onStart() {
        // The expiry check runs each time the screen becomes visible, e.g. on return from another
        // app after the token has lapsed.
        super.onStart();
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * Reads the middle segment of a three-part token as base64url JSON and compares its "exp"
     * claim, in seconds, with the current time. A missing "exp" becomes 0 and counts as expired. A
     * null token, a token without exactly three parts, or one with a payload that fails to parse,
     * counts as not expired.
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        String[] split = token.split("\\.");
        if (split.length == 3) {
            String body = split[1];
            String decodedBody = new String(Base64.decode(body, Base64.URL_SAFE));

            try {
                JSONObject jsonObject = new JSONObject(decodedBody);
                long exp = jsonObject.optLong("exp", 0);
                // The millisecond clock is divided by 1000 to match exp's seconds. An exp of 1000
                // is not expired at second 1000 but is expired from second 1001 on.
                long currentTime = System.currentTimeMillis() / 1000;
                return currentTime > exp;
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }
    private void logoutUser() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        // Clears every key in the preferences file, not only auth_token.
        sharedPreferences.edit().clear().apply();

        Intent intent = new Intent(ProfileHistoryActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so pressing back on the login screen cannot
        // return here; finish also closes this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

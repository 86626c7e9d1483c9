/*
 * Shows the signed-in user's favourited conversions grouped under their converter names, and lets
 * the user like or unlike each row. onCreate wires a debounced search box to
 * fetchFavoriteItemsFromDatabase, which asks the server over OkHttp for the user's liked items and
 * rebuilds favoriteList on the UI thread through addFavoriteItem. A like click flips the row's tag
 * and tint. storeFavoriteInDatabase then checks, on a single background thread, whether the
 * favourite exists, and calls executeFavoriteOperation to POST or DELETE it. Each server call
 * reads the bearer token from shared preferences and logs the user out when its JWT expiry has
 * passed.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class ProfileFavouriteActivity extends AppCompatActivity {

    private ImageView backIcon;
    private LinearLayout favoriteList;
    private EditText enterSearchValues;
    private Set<String> displayedCategories = new HashSet<>();
    private ImageView deleteIcon;
    private DatabaseURls databaseURls = new DatabaseURls();
    /**
     * Created in onCreate with one thread, so favourite updates run one at a time in click order;
     * it is shut down in onDestroy.
     */
    private ExecutorService executorService;
    /**
     * Icon of the row whose like button was clicked last. updateLikeIcon recolours this view, so
     * the click handler stores it before storeFavoriteInDatabase runs.
     */
    private ImageView likeIcon;
    private UserData userData;
    /**
     * Refreshed from preferences on every fetch; the favourite-update path reads its own local
     * copy instead.
     */
    private String token;

    /**
     * Posts to the main looper, so the debounced search starts on the UI thread like the first
     * fetch from onCreate.
     */
    Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Last scheduled search, kept so the next keystroke can cancel it; null until the first text
     * change.
     */
    Runnable searchRunnable = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_favourite);

        executorService = Executors.newFixedThreadPool(1); // Single thread for background tasks

        Intent intent = getIntent();
        // The fetch and favourite paths read getUserId() from this object, so the launching screen
        // is expected to pass it under the userData key.
        userData = (UserData) intent.getSerializableExtra("userData");


        backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(v -> goBack());
        // Initialize favoriteList
        favoriteList = findViewById(R.id.favoriteList);

        // Initialize the search field and enable dynamic search
        enterSearchValues = findViewById(R.id.enterSearchValues);

        enterSearchValues.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trigger server-side search when text changes
                String searchText = s.toString().trim().toLowerCase();
                Log.d("FavoriteActivity", "Search text: " + searchText);

                // Cancel any pending search tasks
                if (searchRunnable != null) {
                    // Removing the earlier runnable means only the text present 500 ms after the
                    // last keystroke is searched; typing "m", "mi", "mil" quickly sends one
                    // request, for "mil".
                    searchHandler.removeCallbacks(searchRunnable);
                }

                // Create a new search task with a slight delay (debounce)
                searchRunnable = () -> fetchFavoriteItemsFromDatabase(searchText);
                searchHandler.postDelayed(searchRunnable, 500); // 500ms delay
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        deleteIcon = findViewById(R.id.delete_icon);
        deleteIcon.setVisibility(View.GONE);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Fetch initial favorite items from the database
        fetchFavoriteItemsFromDatabase("");

        // EdgeToEdge lets the layout draw under the status and navigation bars, so the root view
        // is padded by their insets to keep content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }


    /**
     * Validates the token first, then sends one GET whose callback runs on an OkHttp worker
     * thread, so every view change and toast inside it goes through runOnUiThread. An empty
     * searchText requests the full list.
     */
    private void fetchFavoriteItemsFromDatabase(String searchText) {
        OkHttpClient client = new OkHttpClient();
        token = getToken();

        // A missing token stops here with a toast and no request; it is not treated as a logout.
        if (token == null || token.isEmpty()) {
            Log.e("FavoriteActivity", "Token is invalid or missing");
            runOnUiThread(() -> Toast.makeText(this, "Authentication error. Please log in again.", Toast.LENGTH_SHORT).show());
            return;
        }
        // An expired token clears the stored preferences and moves to the login screen instead of
        // sending a request.
        if (token != null && isTokenExpired(token)) {
            logoutUser();
            return;
        }
        Log.d("FavoriteActivity", "Token found");
        // Build the URL with the optional search query
        String url = new DatabaseURls().url + "/api/favourites/liked/user/" + userData.getUserId();
        // Only a non-empty search adds the query parameter; the text is already trimmed and
        // lower-cased, and encoding turns "kg to lb" into kg+to+lb.
        if (!searchText.isEmpty()) {
            try {
                // Encode the search query parameter
                String encodedSearchParam = URLEncoder.encode(searchText, "UTF-8");
                url += "?searchText=" + encodedSearchParam;
            } catch (UnsupportedEncodingException e) {
                Log.e("FavoriteActivity", "Error encoding search text: " + e.getMessage());
            }
        }

        Log.d("FavoriteActivity", "Request URL: " + url);

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + token)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FavoriteActivity", "Failed to fetch favorites: " + e.getMessage());
                runOnUiThread(() -> Toast.makeText(ProfileFavouriteActivity.this, "Failed to fetch favorites.", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("FavoriteActivity", "Response Code: " + response.code());
                // Only 2xx responses are parsed; other codes log the body and show the same
                // failure toast as a network error.
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.d("FavoriteActivity", "Response Data: " + responseData);

                    try {
                        // The body must be a top-level JSON array; an object or an HTML error page
                        // throws JSONException and ends in the processing-error toast.
                        JSONArray jsonArray = new JSONArray(responseData);

                        // Use a Map to group items by converter name
                        Map<String, List<JSONObject>> groupedItems = new HashMap<>();

                        // Group items by converter name
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject returns null for entries that are not objects, so
                            // those are skipped rather than aborting the whole list.
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                // Items without converterName are grouped under an empty-string
                                // header.
                                String converterName = jsonObject.optString("converterName", "");
                                groupedItems.computeIfAbsent(converterName, k -> new ArrayList<>()).add(jsonObject);
                            }
                        }

                        runOnUiThread(() -> {
                            // Clearing first makes each fetch replace the list instead of
                            // appending to it, so a new search never leaves earlier rows behind.
                            favoriteList.removeAllViews(); // Clear any existing views

                            // Add each group of items under its converter name
                            if (groupedItems.isEmpty()) {
                                // If no converter found, show "No converter found" message
                                TextView noConverterMessage = new TextView(ProfileFavouriteActivity.this);
                                // An empty array, or one with no object entries, leads to this
                                // single message instead of headers.
                                noConverterMessage.setText("No converter found");
                                noConverterMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                noConverterMessage.setTextColor(Color.RED);
                                noConverterMessage.setTextSize(18);
                                favoriteList.addView(noConverterMessage);
                            } else {
                                // HashMap iteration order is unspecified, so converter groups can
                                // appear in a different order from the server's; items keep server
                                // order within a group.
                                for (Map.Entry<String, List<JSONObject>> entry : groupedItems.entrySet()) {
                                    String converterName = entry.getKey();
                                    List<JSONObject> items = entry.getValue();

                                    // Add the converter name as a white, centered header
                                    TextView converterNameText = new TextView(ProfileFavouriteActivity.this);
                                    converterNameText.setGravity(Gravity.CENTER);
                                    converterNameText.setText(converterName);
                                    converterNameText.setTextSize(20);
                                    converterNameText.setTextColor(Color.WHITE);
                                    converterNameText.setPadding(0, 20, 0, 10);
                                    favoriteList.addView(converterNameText);

                                    // Add all items under this converter
                                    for (JSONObject item : items) {
                                        // A missing historyId defaults to 0, which
                                        // storeFavoriteInDatabase rejects as invalid when the row
                                        // is clicked.
                                        int historyId = item.optInt("historyId", 0);
                                        String fromUnit = item.optString("fromUnit", "");
                                        String fromValue = item.optString("fromValue", "");
                                        String toValue = item.optString("toValue", "");
                                        // liked defaults to false when absent, so such rows start
                                        // white.
                                        boolean liked = item.optBoolean("liked", false);
                                        addFavoriteItem(historyId, fromUnit, fromValue, toValue, liked);
                                    }
                                }
                            }
                        });

                    } catch (JSONException e) {
                        Log.e("FavoriteActivity", "Failed to parse JSON: " + e.getMessage());
                        runOnUiThread(() -> Toast.makeText(ProfileFavouriteActivity.this, "Error processing data.", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    Log.e("FavoriteActivity", "Server error: " + response.message());
                    if (response.body() != null) {
                        Log.e("FavoriteActivity", "Response Body: " + response.body().string());
                    }
                    runOnUiThread(() -> Toast.makeText(ProfileFavouriteActivity.this, "Failed to fetch favorites.", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Inflates one row with attachToRoot false so it can be filled in before being added to
     * favoriteList. The row's like state lives in its icon's tag rather than in a field, so every
     * row toggles independently.
     */
    private void addFavoriteItem(int historyId, String fromUnit, String fromValue, String toValue, boolean isLiked) {
        LayoutInflater inflater = LayoutInflater.from(ProfileFavouriteActivity.this);
        View historyItem = inflater.inflate(R.layout.favourite_item, favoriteList, false);

        TextView fromValueText = historyItem.findViewById(R.id.from_value);
        TextView toValueText = historyItem.findViewById(R.id.to_value);
        ImageView likeIcon = historyItem.findViewById(R.id.likeIcon);

        // Set values
        fromValueText.setText(fromValue + " " + fromUnit);
        // The to-value is shown without a unit, while the from-side reads e.g. "5 km" from
        // fromValue 5 and fromUnit km.
        toValueText.setText(toValue);

        // Set like icon based on `isLiked`
        likeIcon.setTag(isLiked); // Store current like status as a tag
        // Liked rows get the liked tint and unliked rows white; the click handler and
        // updateLikeIcon use the same pair of colours.
        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);

        // Set click listener
        likeIcon.setOnClickListener(view -> {
            // The tag holds a Boolean because it is set before the listener is attached; a liked
            // row reads true here and becomes false.
            boolean currentLiked = (Boolean) view.getTag();
            boolean newLiked = !currentLiked; // Toggle the liked state

            // Update tag and color filter immediately
            view.setTag(newLiked);
            likeIcon.setColorFilter(newLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            this.likeIcon = likeIcon; // updateLikeIcon redraws the clicked row's icon

            // Call backend to update favorite status
            storeFavoriteInDatabase(historyId, newLiked);
        });

        favoriteList.addView(historyItem);
    }


    /**
     * Runs on the UI thread from a row click, and refuses a historyId of 0 or less with a toast
     * before any request. The network work is queued on the single-thread executor, so two quick
     * toggles of the same row are checked and applied in order.
     */
    private void storeFavoriteInDatabase(int historyId, boolean isLiked) {
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            return;
        }


        // Update the like icon state
        runOnUiThread(() -> updateLikeIcon(isLiked));

        // Everything inside runs off the UI thread because HttpURLConnection blocks; toasts are
        // posted back with runOnUiThread.
        executorService.submit(() -> {
            try {
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = new DatabaseURls().url + "/api/favourites";
                String token = getToken();
                // An expired token logs the user out before any favourite request is sent.
                if (isTokenExpired(token)) {
                    logoutUser();
                    return;
                }

                // Check if favorite exists
                String checkUrl = baseUrl + "/user/" + userId + "/history/" + historyId;
                HttpURLConnection connection = (HttpURLConnection) new URL(checkUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                int responseCode;
                try {
                    // Only the status code is needed, so the connection is closed right after
                    // reading it, even if reading throws.
                    responseCode = connection.getResponseCode();
                } finally {
                    connection.disconnect();
                }
                // Only 200 counts as existing; a 404, a 500 or any other code is read as absent,
                // so a server error on a liked row leads to an add attempt.
                boolean favoriteExists = (responseCode == HttpURLConnection.HTTP_OK);

                // Perform operations based on the `isLiked` state
                if (isLiked && !favoriteExists) {
                    // Add to favorites
                    String addUrl = baseUrl + "/add";
                    // Reached when the user liked a row whose favourite is absent.
                    executeFavoriteOperation("POST", addUrl, userId, historyId, token);
                } else if (!isLiked && favoriteExists) {
                    // Remove from favorites
                    String deleteUrl = baseUrl + "/delete/user/" + userId + "/history/" + historyId;
                    // Reached when the user unliked a row whose favourite exists; the ids travel
                    // in the path.
                    executeFavoriteOperation("DELETE", deleteUrl, userId, historyId, token);
                } else {
                    // When server state already matches the requested one, nothing is sent, e.g.
                    // liking a row the check found existing.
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
     * Sends one add or delete request on the calling executor thread. Success means 201 for POST
     * and 204 for DELETE, so a 200 reply to POST is reported as a failure. The connection is
     * disconnected in finally on every path.
     */
    private void executeFavoriteOperation(String method, String urlString, String userId, int historyId, String token) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("historyId", historyId);

            // Only POST writes the JSON body; for DELETE the built object is not sent.
            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = json.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            // getResponseCode sends the request if it has not gone out yet and waits for the
            // reply.
            int responseCode = connection.getResponseCode();
            if ((method.equals("POST") && responseCode == HttpURLConnection.HTTP_CREATED) ||
                    (method.equals("DELETE") && responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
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
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Recolours the icon stored in the likeIcon field and swaps its drawable. If no row has been
     * clicked the field is null and only an error is logged.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("LengthUnitsActivity", "likeIcon is null");
        }
    }


    /**
     * Flips the search field between shown and gone; hiding it leaves its text and any pending
     * search in place.
     */
    public void toggleSearchInput(View view) {
        if (enterSearchValues.getVisibility() == View.VISIBLE) {
            enterSearchValues.setVisibility(View.GONE); // Hide the EditText
        } else {
            enterSearchValues.setVisibility(View.VISIBLE); // Show the EditText
        }
    }

    /**
     * Opens ProfileActivity with the user data and the token held inside it, not the one in
     * preferences. With no userData nothing is started and this screen stays open. This activity
     * is not finished, so it stays in the back stack.
     */
    private void goBack() {
        // Navigate back to ProfileActivity
        Intent intent = new Intent(ProfileFavouriteActivity.this, ProfileActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData); // Pass the userData object

            String token = userData.getToken(); // Get token from userData
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }


            if (token != null) {
                intent.putExtra("auth_token", token); // Pass the token
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to ProfileActivity.");
            }


            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }

    /**
     * Returns null when no token was saved, which callers treat as missing; logoutUser clears this
     * preference file.
     */
    private String getToken() {
        return getSharedPreferences("MetricMatePrefs", MODE_PRIVATE)
                .getString("auth_token", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shut down the background executor
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        String token = getToken(); // Fetch token from preferences
        // Checked each time the screen becomes visible, so returning to it after the token expires
        // goes to login; a null token skips the check.
        if (token != null && isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * Decodes the middle JWT segment as URL-safe Base64 JSON and compares its exp claim, in
     * seconds, with the current time. A token without exactly three dot-separated parts, or with
     * an unparsable payload, counts as not expired. A missing exp defaults to 0, so such a token
     * counts as expired. For example, exp 1000 with a current time of 1001 returns true.
     */
    private boolean isTokenExpired(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {  // JWT should have three parts: header, payload, and signature
            return false;
        }

        // Decode the URL-safe Base64 payload
        String payload = parts[1];
        String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));

        try {
            JSONObject json = new JSONObject(decodedPayload);
            long exp = json.optLong("exp", 0);  // exp is the expiry time in seconds
            long currentTime = System.currentTimeMillis() / 1000;  // current time in seconds
            return currentTime > exp;  // If the current time is greater than expiration, token is expired
        } catch (JSONException e) {
            Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


    private void logoutUser() {
        // Clear the stored token
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // clear() removes every key in MetricMatePrefs, not only auth_token.
        prefs.edit().clear().apply();

        // Redirect to login screen
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this screen
        // after logout; finish ends this activity too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

/*
 * Shows the signed-in user's liked conversion-history entries, grouped under their converter name,
 * and lets the user filter them and toggle likes. onCreate wires a debounced search box to
 * fetchFavoriteItemsFromDatabase, which reads the auth token from shared preferences, queries the
 * backend with OkHttp and rebuilds favoriteList on the UI thread through addFavoriteItem. Tapping
 * a row's like icon flips its state locally. storeFavoriteInDatabase then checks on a single
 * background thread whether the favorite exists, and adds or deletes it through
 * executeFavoriteOperation. The stored token's expiry is checked in onCreate and onStart, and an
 * expired one clears preferences and returns to login.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Context;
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

public class FavouriteActivity extends AppCompatActivity {

    private ImageView backIcon, deleteIcon, likeIcon;
    private EditText enterSearchValues;
    private LinearLayout favoriteList;
    private Set<String> displayedCategories = new HashSet<>();
    private UserData userData;
    private DatabaseURls databaseURls = new DatabaseURls();
    /**
     * Created with one thread in onCreate, so favorite updates submitted by
     * storeFavoriteInDatabase run one at a time in submission order; it is shut down in onDestroy.
     */
    private ExecutorService executorService ;
    /**
     * Refreshed from shared preferences by each fetchFavoriteItemsFromDatabase call; onCreate's
     * expiry check reads it after the first fetch has set it.
     */
    private String token;
    /**
     * Bound to the main looper, so the delayed search runnable runs on the UI thread; together
     * with searchRunnable it debounces typing.
     */
    Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last posted search so the next keystroke can cancel it before it fires.
     */
    Runnable searchRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_favourite);


        executorService = Executors.newFixedThreadPool(1);

        // Expects the launching intent to carry a serialized UserData; its user ID goes into the
        // favorites URLs built later.
        userData = (UserData) getIntent().getSerializableExtra("userData");
        backIcon = findViewById(R.id.backIcon);
        backIcon.setOnClickListener(v -> goBack());
        favoriteList = findViewById(R.id.favoriteList);
        enterSearchValues = findViewById(R.id.enterSearchValues);



        enterSearchValues.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No operation needed before text changes
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming and lowercasing make ' Meter ' and 'meter' produce the same query.
                String searchText = s.toString().trim().toLowerCase();
                Log.d("FavoriteActivity", "Search text: " + searchText);

                // Cancelling the pending runnable means only text left unchanged for 500 ms
                // triggers a request, so typing 'kg' quickly sends one request, not two.
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                searchRunnable = () -> {
                    String fromUnit = "";
                    String toUnit = "";
                    String fromValue = "";
                    String toValue = "";

                    // An all-digit input such as '25' is sent as toValue=25, while other non-empty
                    // text goes out as fromUnit, so '12.5' counts as a unit because of its dot.
                    // Empty text leaves all four filters blank and requests the unfiltered list.
                    if (searchText.matches("\\d+")) {
                        toValue = searchText;
                    } else if (!searchText.isEmpty()) {
                        fromUnit = searchText;
                    }

                    fetchFavoriteItemsFromDatabase(fromUnit, toUnit, fromValue, toValue);
                };

                searchHandler.postDelayed(searchRunnable, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No operation needed after text changes
            }
        });


        deleteIcon = findViewById(R.id.delete_icon);
        deleteIcon.setVisibility(View.GONE);
        deleteIcon.setOnClickListener(v -> {

        });

        // Loads the full list once on creation with no filters; this call also stores the current
        // token in the field that the expiry check below reads.
        fetchFavoriteItemsFromDatabase("", "", "", "");

        // isTokenExpired returns false for a null token, so a missing token gets
        // fetchFavoriteItemsFromDatabase's authentication toast instead of a logout.
        if (isTokenExpired(token)) {
            logoutUser();
        }

        // Pads the root view by the system bar insets because edge-to-edge drawing was enabled
        // above.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Sends two independent requests with the same query. The search response is only logged, and
     * the list on screen is built from the filtered favorites response.
     */
    private void fetchFavoriteItemsFromDatabase(String fromUnit, String toUnit, String fromValue, String toValue) {
        // A new client is built on every call. Both requests are enqueued, so this method returns
        // at once and the callbacks run on OkHttp's threads, which is why all UI work goes through
        // runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        token = getToken();
        // Without a stored token no request is sent; the user only sees a toast.
        if (token == null || token.isEmpty()) {
            Log.e("FavoriteActivity", "Token is invalid or missing");
            runOnUiThread(() -> Toast.makeText(FavouriteActivity.this, "Authentication error. Please log in again.", Toast.LENGTH_SHORT).show());
            return;
        }

        Log.d("FavoriteActivity", "Token present");
        String favoritesUrl = new DatabaseURls().url + "/api/favourites/liked/user/" + userData.getUserId();
        String searchUrl = new DatabaseURls().url + "/api/history/search";
        StringBuilder query = new StringBuilder();

        // Builds one query string shared by both URLs: the first present parameter gets '?', later
        // ones '&', and values are URL-encoded. With only toValue '25' the result is
        // '?toValue=25', and fromUnit 'cubic meter' gives '?fromUnit=cubic+meter'.
        try {
            if (!fromUnit.isEmpty()) {
                query.append("?fromUnit=").append(URLEncoder.encode(fromUnit, "UTF-8"));
            }
            if (!toUnit.isEmpty()) {
                query.append(query.length() == 0 ? "?" : "&").append("toUnit=").append(URLEncoder.encode(toUnit, "UTF-8"));
            }
            if (!fromValue.isEmpty()) {
                query.append(query.length() == 0 ? "?" : "&").append("fromValue=").append(URLEncoder.encode(fromValue, "UTF-8"));
            }
            if (!toValue.isEmpty()) {
                query.append(query.length() == 0 ? "?" : "&").append("toValue=").append(URLEncoder.encode(toValue, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("FavoriteActivity", "Error encoding parameters: " + e.getMessage());
            return;
        }

        if (query.length() > 0) {
            searchUrl += query.toString();
        }

        Log.d("FavoriteActivity", "Search Request URL: " + searchUrl);

        Request searchRequest = new Request.Builder()
                .url(searchUrl)
                .header("Authorization", "Bearer " + token)
                .build();

        // The same query string is appended to the liked-favorites path, so the filter applies
        // there too; an empty builder adds nothing.
        Request favoritesRequest = new Request.Builder()
                .url(favoritesUrl + query)
                .header("Authorization", "Bearer " + token)
                .build();

        client.newCall(searchRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FavoriteActivity", "Failed to fetch search results: " + e.getMessage());
                runOnUiThread(() -> Toast.makeText(FavouriteActivity.this, "Failed to fetch search results.", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("FavoriteActivity", "Search API Response Code: " + response.code());

                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.d("FavoriteActivity", "Search API Response Data: " + responseData);
                } else {
                    Log.e("FavoriteActivity", "Search API Server error: " + response.message());
                    response.close();
                    runOnUiThread(() -> Toast.makeText(FavouriteActivity.this, "Failed to fetch search results.", Toast.LENGTH_SHORT).show());
                }
            }
        });

        client.newCall(favoritesRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FavoriteActivity", "Failed to fetch favorites: " + e.getMessage());
                runOnUiThread(() -> Toast.makeText(FavouriteActivity.this, "Failed to fetch favorites.", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("FavoriteActivity", "Favorites API Response Code: " + response.code());

                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.d("FavoriteActivity", "Favorites API Response Data: " + responseData);

                    try {
                        // The body must be a JSON array at the top level; anything else throws and
                        // ends in the 'Error processing data' toast. Elements that are not objects
                        // are skipped by optJSONObject.
                        JSONArray jsonArray = new JSONArray(responseData);

                        // Items without converterName fall into a group titled with the empty
                        // string. HashMap iteration decides the order of groups on screen, while
                        // items keep response order within their group.
                        Map<String, List<JSONObject>> groupedItems = new HashMap<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            if (jsonObject != null) {
                                String converterName = jsonObject.optString("converterName", "");
                                if (!groupedItems.containsKey(converterName)) {
                                    groupedItems.put(converterName, new ArrayList<>());
                                }
                                groupedItems.get(converterName).add(jsonObject);
                            }
                        }

                        // Parsing happens on the callback thread and only view changes run on the
                        // UI thread. Clearing the list first makes each search replace the
                        // previous results instead of appending to them.
                        runOnUiThread(() -> {
                            favoriteList.removeAllViews();

                            // An empty array, or one holding only non-object elements, yields the
                            // 'No converter found' message.
                            if (groupedItems.isEmpty()) {
                                TextView noConverterMessage = new TextView(FavouriteActivity.this);
                                noConverterMessage.setText("No converter found");
                                noConverterMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER); // Align center horizontally
                                noConverterMessage.setTextColor(Color.RED); // Red color
                                noConverterMessage.setTextSize(18); // Font size 18
                                favoriteList.addView(noConverterMessage);
                            } else {
                                for (Map.Entry<String, List<JSONObject>> entry : groupedItems.entrySet()) {
                                    String converterTitle = entry.getKey();
                                    List<JSONObject> items = entry.getValue();

                                    TextView converterNameText = new TextView(FavouriteActivity.this);
                                    converterNameText.setGravity(Gravity.CENTER);
                                    converterNameText.setText(converterTitle);
                                    converterNameText.setTextSize(20);
                                    converterNameText.setTextColor(Color.WHITE);
                                    converterNameText.setPadding(0, 20, 0, 10);

                                    favoriteList.addView(converterNameText);

                                    for (JSONObject item : items) {
                                        // historyId defaults to 0 when absent, and
                                        // storeFavoriteInDatabase rejects ids of 0 or less, so
                                        // such rows display but cannot be toggled.
                                        int historyId = item.optInt("historyId", 0);
                                        String itemFromUnit = item.optString("fromUnit", "");
                                        String itemFromValue = item.optString("fromValue", "");
                                        String itemToValue = item.optString("toValue", "");
                                        boolean liked = item.optBoolean("liked", false);

                                        addFavoriteItem(historyId, itemFromUnit, itemFromValue, itemToValue, liked);
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        Log.e("FavoriteActivity", "Failed to parse JSON: " + e.getMessage());
                        runOnUiThread(() -> Toast.makeText(FavouriteActivity.this, "Error processing data.", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    Log.e("FavoriteActivity", "Favorites API Server error: " + response.message());
                    if (response.body() != null) {
                        Log.e("FavoriteActivity", "Response Body: " + response.body().string());
                    }
                    runOnUiThread(() -> Toast.makeText(FavouriteActivity.this, "Failed to fetch favorites.", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }


    /**
     * Inflates one favourite_item row without attaching it, fills it, then appends it to
     * favoriteList; it touches views, so it runs on the UI thread, as the favorites callback
     * arranges.
     */
    private void addFavoriteItem(int historyId, String fromUnit, String fromValue, String toValue, boolean isLiked) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View historyItem = inflater.inflate(R.layout.favourite_item, favoriteList, false);


        TextView fromValueText = historyItem.findViewById(R.id.from_value);
        TextView toValueText = historyItem.findViewById(R.id.to_value);
        ImageView likeIcon = historyItem.findViewById(R.id.likeIcon);

        // Shows the source as value then unit, for example '5 km'; the destination value appears
        // without a unit.
        fromValueText.setText(fromValue + " " + fromUnit);
        toValueText.setText(toValue);
        // The tag carries the row's liked state between clicks, so each tap reads and flips it: a
        // row shown liked turns white on the first tap and sends isLiked=false.
        likeIcon.setTag(isLiked);
        likeIcon.setColorFilter(
                isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
        likeIcon.setOnClickListener(v -> {
            boolean currentLiked = (boolean) v.getTag();
            boolean newLiked = !currentLiked;
            v.setTag(newLiked);
            likeIcon.setColorFilter(
                    newLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            this.likeIcon = likeIcon; // updateLikeIcon redraws the clicked row's icon
            storeFavoriteInDatabase(historyId, newLiked);

        });

        favoriteList.addView(historyItem);
    }

    /**
     * Makes the server-side favorite match isLiked. The icon is redrawn first on the UI thread,
     * then the network work runs on the single-thread executor so successive taps are handled in
     * order.
     */
    private void storeFavoriteInDatabase(int historyId, boolean isLiked) {

        // This also catches rows whose JSON lacked historyId, since they default to 0.
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            return;
        }

        // Acts on the activity-level likeIcon field, which the row's click listener has pointed
        // at that row's icon.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        executorService.submit(() -> {
            try {
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = new DatabaseURls().url + "/api/favourites";
                String token = getToken();

                // Checks existence with a GET on the user/history path; only HTTP 200 counts as
                // existing, so 404 or any other status is treated as absent.
                String checkFavoriteUrl = baseUrl + "/user/" + userId + "/history/" + historyId;
                HttpURLConnection checkConnection = (HttpURLConnection) new URL(checkFavoriteUrl).openConnection();
                checkConnection.setRequestMethod("GET");
                checkConnection.setRequestProperty("Authorization", "Bearer " + token);

                int checkResponseCode;
                try {
                    checkResponseCode = checkConnection.getResponseCode();
                } finally {
                    checkConnection.disconnect();
                }
                boolean favoriteExists = checkResponseCode == HttpURLConnection.HTTP_OK;

                // Only a request that changes state is sent: liked and absent posts to /add,
                // unliked and present deletes. Matching states, such as liking an item the server
                // already has, send nothing and show an informational toast.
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
     * Performs one add or delete call and reports the outcome by toast. The JSON body with userId
     * and historyId is built for both methods but written only for POST. Success means 201 for
     * POST and 204 for DELETE, and any other code, such as 200, is reported as a failure.
     */
    private void executeFavoriteOperation(String method, String apiUrl, String userId, int historyId, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject json = new JSONObject();
            json.put("userId", userId);
            json.put("historyId", historyId);

            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = json.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            // getResponseCode is what sends the request and waits for the reply.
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
            // The connection is disconnected on every path, including after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Recolors and swaps the drawable of whichever icon the likeIcon field points to; before any
     * tap that field is null and the call only logs.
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
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    public void toggleSearchInput(View view) {
        if (enterSearchValues.getVisibility() == View.VISIBLE) {
            enterSearchValues.setVisibility(View.GONE);
        } else {
            enterSearchValues.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens HomeActivity with the same userData and, when present, its token as the auth_token
     * extra. This activity is not finished, and a null userData means no navigation happens.
     */
    private void goBack() {
        Intent intent = new Intent(FavouriteActivity.this, HomeActivity.class);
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
        } else {Log.e("ERROR", "UserData is null, cannot pass it to ProfileActivity.");
        }
    }

    /**
     * Returns the token saved under auth_token in the private MetricMatePrefs file, or null when
     * none is stored; each fetch and each favorite update reads it afresh.
     */
    private String getToken() {
        SharedPreferences sharedPref = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        return sharedPref.getString("auth_token", null);
    }

    /**
     * shutdown lets favorite updates already submitted finish but accepts no new ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Rechecks expiry every time the activity becomes visible, so returning here with an expired
     * token logs out.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * Reads the exp claim, in seconds since the epoch, from the middle part of a three-part JWT
     * and compares it with the current time in seconds: exp 1000 against a clock of 1001 returns
     * true. A missing exp defaults to 0 and so counts as expired. A null token, a token without
     * exactly three parts, or an unparsable payload counts as not expired.
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        String[] tokenParts = token.split("\\.");
        if (tokenParts.length == 3) {
            String payload = tokenParts[1];
            String decodedPayload = new String(android.util.Base64.decode(payload, android.util.Base64.URL_SAFE));
            try {
                JSONObject payloadJson = new JSONObject(decodedPayload);
                long exp = payloadJson.optLong("exp", 0);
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
     * Clears every value in MetricMatePrefs, not only the token. It then opens LoginActivity in a
     * fresh task so Back cannot return here, and finishes this activity.
     */
    private void logoutUser() {
        SharedPreferences sharedPref = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        sharedPref.edit().clear().apply();

        Intent intent = new Intent(FavouriteActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}

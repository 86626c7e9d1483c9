/*
 * Converts a typed volume between units on one screen, stores each result as history on a REST
 * server and lets the user mark that result as a favourite. On creation it reads the stored user
 * and starts two background fetches for converter id 4: its display name and its unit list. It
 * also checks the token's expiry. The input, spinner, clear, show-all, arrow and like listeners
 * are all installed only when the unit list arrives. Typing converts at once and, two seconds
 * after the last change, saves the conversion on a new background thread, which sets
 * currentHistoryId; a like tap then adds or removes a favourite for that id on the shared
 * single-thread executor. Unit factors are chosen by spinner position, so the server's unit order
 * must match the fixed factor order.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolumeUnitsActivity extends AppCompatActivity {

    private Spinner fromUnitSpinner, toUnitSpinner;
    /**
     * Bearer token from the launching intent, sent by the unit-list fetch and by history saves;
     * the converter-name and favourite requests read the stored token through getToken instead.
     */
    private String token;
    private LinearLayout clearButton, showAllUnitsButton, allConversionsLayout;
    private TableLayout resultTable;
    private TextView unitNameText, result;
    private EditText enterValues;
    /**
     * The pending delayed save, kept so each text change can cancel the previous one before
     * posting a new one.
     */
    private Runnable saveRunnable;
    /**
     * Liked state of the current conversion; the icon's click listener flips it before
     * handleLikeIconClick runs, and clearFields resets it.
     */
    private boolean isLiked = false;
    private ImageView likeIcon, idFromDropDown, idToDropDown, backicon;
    private boolean currentHistoryIdCheck = false;
    /**
     * Built on the thread that creates the activity, so the delayed save runs on the UI thread and
     * can read the views.
     */
    private final Handler handler = new Handler();
    /**
     * Server id of the history entry for the latest saved conversion, -1 until a save or duplicate
     * lookup returns one. Background saves write it through runOnUiThread, and the like handler
     * rejects values of 0 or less.
     */
    private int currentHistoryId = -1;
    private static final String TAG = "DEBUG";
    private static final long DELAY_MILLIS = 3000;
    /**
     * Filled from stored JSON by retrieveUserData; it stays null when nothing is stored or the
     * JSON fails to parse, and then saves stop early and gotoHome starts nothing.
     */
    private UserData userData;
    private boolean isFirstOpen = true;
    private boolean isFieldClicked = false;
    /**
     * Supplies the base URL that every request path in this activity is appended to.
     */
    private DatabaseURls databaseURls = new DatabaseURls();
    /**
     * Single worker shared by favourite requests, so taps are handled one at a time and in order;
     * shut down in onDestroy.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_units);

        // Initialize UI elements
        fromUnitSpinner = findViewById(R.id.fromUnitSpinner);
        toUnitSpinner = findViewById(R.id.toUnitSpinner);
        unitNameText = findViewById(R.id.UnitNameText);
        result = findViewById(R.id.result);
        resultTable = findViewById(R.id.resultTable);
        clearButton = findViewById(R.id.clear);
        showAllUnitsButton = findViewById(R.id.showAllUnits);
        allConversionsLayout = findViewById(R.id.allConversionsLayout);
        likeIcon = findViewById(R.id.likeIcon);
        enterValues = findViewById(R.id.enterValues);
        idFromDropDown = findViewById(R.id.idFromDropDown);
        idToDropDown = findViewById(R.id.idToDropDown);
        backicon = findViewById(R.id.backicon);
        // Created here, before the like listener that FetchUnitsTask installs later can submit
        // work to it.
        executorService = Executors.newSingleThreadExecutor();

        // Retrieve user data
        retrieveUserData();

        // Get token from the intent
        token = getIntent().getStringExtra("auth_token");

        // Fetch converter name from the API
        new FetchConverterNameTask(unitNameText, databaseURls.url+"/api/converters/" + 4).execute();

        // Fetch units from the API
        fetchUnitsFromApi(databaseURls.url+"/api/converterdata/converter/" + 4);

        // Set click listener for back icon
        backicon.setOnClickListener(view -> gotoHome());

        // Check if the token is expired
        if (isTokenExpired(token)) {
            // This checks the intent token; onStart checks the stored token as well. Logging out
            // clears preferences and finishes this activity.
            logoutUser();
        }

        // Handle system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // EdgeToEdge lets content draw behind the system bars, so the root view is padded by
            // their sizes.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    private void retrieveUserData() {
        // Same preferences file that getToken and logoutUser use.
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        String userJson = sharedPreferences.getString("user_data", null); // Get user data JSON

        // With no stored JSON, userData stays null.
        if (userJson != null && !userJson.isEmpty()) {
            try {
                // Only this constructor can throw here, because the opt getters fall back to
                // defaults; on a parse failure userData is left null rather than half-filled.
                JSONObject jsonObject = new JSONObject(userJson);
                String username = jsonObject.optString("username", "N/A"); // Default if not found
                // A missing id gives -1, which is still sent as the user id in saves and favourite
                // calls.
                int userId = jsonObject.optInt("userId", -1); // Default to -1 if missing
                // This local token shadows the field; it goes only into userData, which gotoHome
                // forwards.
                String token = jsonObject.optString("token", null); // Get token safely

                // Initialize userData including the token
                userData = new UserData();
                userData.setUserId(userId);
                userData.setUsername(username);
                userData.setToken(token);

                // Confirm the token was retrieved without logging its value
                Log.d("DEBUG", "Token successfully retrieved and assigned.");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("HomeActivity", "UserData JSON is null or empty.");
        }
    }

    private void fetchUnitsFromApi(String url) {
        // Each call starts a new AsyncTask; parsing and all listener wiring happen in its
        // onPostExecute on the UI thread.
        new FetchUnitsTask().execute(url);
    }


    /**
     * Used for every empty-input warning; the OK button only dismisses it.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Input Required")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void clearFields() {
        // Clearing the text fires the watcher, which converts the empty input to "0 (unit)" and
        // schedules a save. The next line then blanks the result, and when the save runs it finds
        // empty input and sends nothing.
        enterValues.setText("");
        result.setText("");
        resultTable.removeAllViews();
        // Hides the all-units section until Show All is tapped again.
        allConversionsLayout.setVisibility(View.GONE);

        // Without this, an item-selected listener installed by a touch would take the resets below
        // for a choice with no value and show the alert; the next touch installs it again.
        fromUnitSpinner.setOnItemSelectedListener(null);
        toUnitSpinner.setOnItemSelectedListener(null);
        fromUnitSpinner.setSelection(0);
        toUnitSpinner.setSelection(0);
        // Resets the like state on this screen only; no favourite is removed on the server.
        isLiked = false;
        updateLikeIcon(false);
        // Forgetting the history id makes a like tap before the next save report an invalid item.
        currentHistoryId = -1;
    }

    private void showAllUnitConversions() {
        double volume = 0.0;
        try {
            volume = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            // Invalid input is treated as zero
        }
        // Dividing by the from-unit factor gives cubic meters: 500 Milliliter at position 5 is 500
        // / 1e6 = 0.0005, which the table shows as 0.5 in the Liter row.
        updateConversionTable(volume / getConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }

    private void convertVolume() {
        double volume = 0.0;
        try {
            volume = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            // Invalid input is treated as zero
        }

        // Spinner positions index the fixed factor list, so the unit order the server supplies
        // must match the order in getConversionFactor.
        double fromFactor = getConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        double toFactor = getConversionFactor(toUnitSpinner.getSelectedItemPosition());

        // Factors count units per cubic meter, so value × to / from converts directly: 2 Liter to
        // US Gallon is 2 × 264.17217686 / 1000 = 0.52834435372, shown as 0.5283443537.
        double convertedVolume = (fromFactor != 0 && toFactor != 0) ? (volume * toFactor / fromFactor) : 0.0;

        // Keeps at most ten decimals and drops trailing zeros; a value below that precision, such
        // as 1e-11, shows as 0.
        DecimalFormat df = new DecimalFormat("#.##########");
        // Used for Cubic Kilometer and Cubic Mile, whose results are tiny for everyday inputs: 1
        // Cubic Meter gives 1E-9 Cubic Kilometer.
        DecimalFormat sciFormat = new DecimalFormat("0.#########E0");
        String formattedResult;
        // The unit is matched by its display name, so the scientific format applies only when the
        // server spells these two names exactly as below.
        String selectedItem = toUnitSpinner.getSelectedItem().toString();

        if ("Cubic Kilometer".equals(selectedItem) || "Cubic Mile".equals(selectedItem)) {
            formattedResult = sciFormat.format(convertedVolume);
        } else {
            formattedResult = df.format(convertedVolume);
        }

        // The unit suffix is part of the shown text, so the saved toValue and the duplicate check
        // in saveConversionResult both carry it, for example "0.5283443537 (US Gallon)".
        result.setText(formattedResult + " (" + selectedItem + ")");
    }

    /**
     * The value is multiplied straight by each per-cubic-meter factor, so it is in cubic meters
     * (showAllUnitConversions converts the input from the from-unit). For example, 2 cubic meters
     * put 2000 in the Liter row.
     */
    private void updateConversionTable(double volume) {
        // Names and factors here follow the order in getConversionFactor; the table uses these
        // fixed names, not the spinner items.
        String[] units = {
                "Cubic Meter", "Cubic Kilometer", "Cubic Centimeter", "Cubic Millimeter", "Liter", "Milliliter",
                "US Gallon", "US Quart", "US Pint", "US Cup", "US Fluid Ounce",
                "US Table Spoon", "US Tea Spoon", "Imperial Gallon", "Imperial Quart", "Imperial Pint",
                "Imperial Fluid Ounce", "Imperial Table Spoon", "Imperial Tea Spoon",
                "Cubic Mile", "Cubic Yard", "Cubic Foot", "Cubic Inch"
        };

        // Conversion factors per cubic meter, in the same order as units
        double[] conversionFactors = {
                1.0, 1e-9, 1e6, 1e9, 1e3, 1e6,
                264.17217686, 1056.6887074, 2113.3774149, 4226.7548297, 33814.038638,
                67628.077276, 202884.23684, 219.9692483, 879.8769932, 1759.7539864, 35195.079727,
                56312.0721, 168936.2162, 2.399128636e-10, 1.307950619, 35.31466672, 61023.744095
        };
        // The table is rebuilt from scratch on each call, so repeated taps don't stack rows.
        resultTable.removeAllViews();

        DecimalFormat df = new DecimalFormat("#.##########");
        DecimalFormat sciFormat = new DecimalFormat("0.#########E0");

        for (int i = 0; i < units.length; i++) {
            TableRow row = new TableRow(this);
            row.setBackgroundResource(R.drawable.table_row_background);

            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            // Margins and padding set here are in pixels, not density-independent units.
            layoutParams.setMargins(5, 5, 5, 5);
            row.setLayoutParams(layoutParams);

            TextView unitText = new TextView(this);
            unitText.setText(units[i]);
            unitText.setTextColor(getResources().getColor(android.R.color.white));
            unitText.setPadding(16, 16, 16, 16);

            TextView valueText = new TextView(this);
            String formattedValue;
            // Same name-based choice of scientific notation as convertVolume, so the table and the
            // single result format these units alike.
            if ("Cubic Kilometer".equals(units[i]) || "Cubic Mile".equals(units[i])) {
                formattedValue = sciFormat.format(volume * conversionFactors[i]);
            } else {
                formattedValue = df.format(volume * conversionFactors[i]);
            }
            valueText.setText(formattedValue);
            valueText.setTextColor(getResources().getColor(android.R.color.white));
            valueText.setPadding(16, 16, 16, 16);

            row.addView(unitText);
            row.addView(valueText);
            resultTable.addView(row);

            // A 25-pixel transparent spacer goes between rows but not after the last one, giving
            // 23 rows and 22 spacers.
            if (i < units.length - 1) {
                View space = new View(this);
                TableLayout.LayoutParams spaceParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 25);
                space.setLayoutParams(spaceParams);
                space.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                resultTable.addView(space);
            }
        }
    }

    /**
     * Returns how many of the unit at this spinner position make one cubic meter; positions run
     * from 0 to 22 in the same order as updateConversionTable.
     */
    private double getConversionFactor(int unitPosition) {
        switch (unitPosition) {
            case 0: return 1.0; // Meter^3
            case 1: return 1e-9; // Kilometer^3
            case 2: return 1e6; // Centimeter^3
            case 3: return 1e9; // Millimeter^3
            case 4: return 1e3; // Litre
            case 5: return 1e6; // Millilitre
            case 6: return 264.17217686; // US Gallon
            case 7: return 1056.6887074; // US Quart
            case 8: return 2113.3774149; // US Pint
            case 9: return 4226.7548297; // US Cup
            case 10: return 33814.038638; // US Fluid ounce
            case 11: return 67628.077276; // US Tablespoon
            case 12: return 202884.23684; // US Teaspoon
            case 13: return 219.9692483; // Imperial Gallon
            case 14: return 879.8769932; // Imperial Quart
            case 15: return 1759.7539864; // Imperial Pint
            case 16: return 35195.079727; // Imperial Fluid ounce
            case 17: return 56312.0721; // Imperial Tablespoon
            case 18: return 168936.2162; // Imperial Teaspoon
            case 19: return 2.399128636e-10; // Mile^3
            case 20: return 1.307950619; // Yard^3
            case 21: return 35.31466672; // Foot^3
            case 22: return 61023.744095; // Inch^3
            // Any other position, including -1 when the spinner has no selection, is treated as
            // cubic meters.
            default: return 1.0;
        }
    }


    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        // The stored token under its own key, separate from the token inside the user_data JSON
        // and from the intent extra; null when none is stored.
        return sharedPreferences.getString("auth_token", null);
    }

    private void saveConversionResult(String fromUnit, String fromValue, String toUnit, String toValue) {
        // A new executor for each call, shut down right after the task is queued; shutdown still
        // lets that task finish, and its thread then ends. Saves from separate typing pauses can
        // therefore run at the same time.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> {
            HttpURLConnection urlConnection = null;
            try {
                String userId = userData != null ? String.valueOf(userData.getUserId()) : null;
                Log.i("DEBUG", "User ID: " + userId);
                // userId is null only when userData is; a missing id in the stored JSON still
                // arrives here as "-1".
                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }

                int converterId = 4;

                // Fetch converterDataIdFk
                URL url = new URL(databaseURls.url+"/api/converterdata/find?fromUnit=" + fromUnit + "&toUnit=" + toUnit);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);

                BufferedReader converterDataReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder converterDataResponse = new StringBuilder();
                String inputLine;
                while ((inputLine = converterDataReader.readLine()) != null) {
                    converterDataResponse.append(inputLine);
                }
                converterDataReader.close();
                Log.i("DEBUG", "Converter Data Response: " + converterDataResponse.toString());

                int converterDataId;
                try {
                    // The response body must be a bare integer; anything else stops the save
                    // without touching currentHistoryId.
                    converterDataId = Integer.parseInt(converterDataResponse.toString().trim());
                    Log.i("DEBUG", "Converter Data ID: " + converterDataId);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }

                // Check if the history entry already exists
                url = new URL(databaseURls.url+"/api/history/user/" + userId);
                // The variable is reused for the next request, so the earlier connection is
                // released first.
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStr = new StringBuilder();
                while ((inputLine = reader.readLine()) != null) {
                    responseStr.append(inputLine);
                }
                reader.close();
                Log.i("DEBUG", "History Response: " + responseStr.toString());

                // The user's whole history is fetched and scanned, and the comparison is exact
                // string equality, so inputs "2" and "2.0" count as different conversions.
                JSONArray historyArray = new JSONArray(responseStr.toString());
                boolean exists = false;
                int newHistoryId = -1;


                // The scan stops at the first match, so if the server holds several matching rows,
                // the id of the first one listed is used.
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyEntry = historyArray.getJSONObject(i);

                    // Log each entry being checked
                    Log.i("DEBUG", "Checking history entry: fromUnit=" + historyEntry.getString("fromUnit") + ", fromValue=" + historyEntry.getString("fromValue") +
                            ", toUnit=" + historyEntry.getString("toUnit") + ", toValue=" + historyEntry.getString("toValue"));

                    // Check if all fields match
                    if (historyEntry.getString("fromUnit").equals(fromUnit) &&
                            historyEntry.getString("fromValue").equals(fromValue) &&
                            historyEntry.getString("toUnit").equals(toUnit) &&
                            historyEntry.getString("toValue").equals(toValue)) {

                        exists = true;
                        Log.i("DEBUG", "History entry exists.");
                        newHistoryId = historyEntry.getInt("historyId");
                        break;
                    }
                }

                // When the entry already exists, its id becomes currentHistoryId, as after an insert.
                if (exists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    int foundHistoryId = newHistoryId;
                    // Copied to an effectively final local so the UI-thread lambda can capture it.
                    runOnUiThread(() -> currentHistoryId = foundHistoryId);
                    if (newHistoryId != -1) {
                        Log.i("DEBUG", "Successfully saved conversion with history ID: " + newHistoryId);
                    } else {
                        Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                    }
                    return;
                }

                // Add new history
                url = new URL(databaseURls.url+"/api/history/add");
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setDoOutput(true);

                JSONObject resultJson = new JSONObject();
                resultJson.put("userId", userId);
                resultJson.put("fromUnit", fromUnit);
                resultJson.put("fromValue", fromValue);
                resultJson.put("toUnit", toUnit);
                resultJson.put("toValue", toValue);
                // The date is today in the device's default time zone, as year-month-day.
                resultJson.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                resultJson.put("converterIdFk", converterId);
                resultJson.put("converterDataIdFk", converterDataId);

                // Writing the body sends the POST; a write failure ends the save with no id.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = resultJson.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                    return;
                }

                int responseCode = urlConnection.getResponseCode();
                Log.i("DEBUG", "Response Code: " + responseCode);

                StringBuilder response = new StringBuilder();
                InputStream inputStream;
                // For status 400 and above the body is on the error stream, because getInputStream
                // throws for such codes.
                if (responseCode >= 400) {
                    inputStream = urlConnection.getErrorStream();
                    Log.e("DEBUG", "Error response from server:");
                } else {
                    inputStream = urlConnection.getInputStream();
                    Log.i("DEBUG", "Success response from server:");
                }

                try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in reading response: " + e.getMessage());
                    return;
                }

                // An empty body leaves currentHistoryId as it was.
                if (response.length() == 0) {
                    Log.e("DEBUG", "Received empty response from server.");
                    return;
                }
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // A body without historyId, such as an error reply, yields -1. That -1 is
                    // still written to currentHistoryId, so the like handler rejects taps until
                    // the next save.
                    newHistoryId = jsonResponse.optInt("historyId", -1);
                    int finalNewHistoryId = newHistoryId;
                    Log.i("DEBUG", "New history ID: " + finalNewHistoryId);

                    // Update UI on the main thread
                    runOnUiThread(() -> {
                        currentHistoryId = finalNewHistoryId;  // Update the variable accessible by handleLikeIconClick
                        Log.i("DEBUG", "Current New History ID: " + currentHistoryId);
                    });

                } catch (JSONException e) {
                    Log.e("DEBUG", "Error parsing response: " + e.getMessage());
                }

                if (newHistoryId != -1) {
                    Log.i("DEBUG", "Successfully saved conversion with history ID: " + newHistoryId);
                } else {
                    Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                }

            } catch (Exception e) {
                // Any network or JSON failure lands here and is only logged.
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Reads a connection's full response body and returns its historyId, or -1 if reading or
     * parsing fails. Unlike the optInt in saveConversionResult, a missing field also counts as a
     * failure here.
     */
    private int getNewHistoryId(HttpURLConnection urlConnection) {
        int newHistoryId = -1;
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            // Parse the JSON response to get the newHistoryId
            JSONObject jsonResponse = new JSONObject(response.toString());
            newHistoryId = jsonResponse.getInt("historyId");
        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }

        return newHistoryId;
    }

    /**
     * Called on the UI thread by the like listener after it has flipped the field; the isLiked
     * parameter is the new state and shadows the field.
     */
    private void handleLikeIconClick(boolean isLiked, int currentHistoryId) {
        // An id of 0 or less means no saved conversion is known yet, for example right after
        // opening or after Clear.
        if (currentHistoryId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + currentHistoryId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // Update like icon UI immediately
        runOnUiThread(() -> updateLikeIcon(isLiked));

        // The server work goes on the shared executor, so two quick taps run their
        // check-then-change steps one after the other.
        executorService.submit(() -> {
            HttpURLConnection urlConnection = null;
            try {
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = databaseURls.url+"/api/favourites";
                // Uses the stored token, not the intent token held in the field.
                String token = getToken();

                // Check if the favorite already exists
                String checkUrl = baseUrl + "/user/" + userId + "/history/" + currentHistoryId;
                urlConnection = (HttpURLConnection) new URL(checkUrl).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);

                int responseCode = urlConnection.getResponseCode();
                // Only status 200 counts as existing; any other status, including an error, is
                // taken as not a favourite.
                boolean exists = responseCode == HttpURLConnection.HTTP_OK;
                urlConnection.disconnect();

                // Only a real change is sent: liking an existing favourite or unliking a missing
                // one just shows a toast. The icon was already updated in both cases.
                if (isLiked && !exists) {
                    // Add to favorites
                    executeFavoriteOperation("POST", baseUrl + "/add", userId, currentHistoryId, token);
                } else if (!isLiked && exists) {
                    // Remove from favorites
                    executeFavoriteOperation("DELETE", baseUrl + "/delete/user/" + userId + "/history/" + currentHistoryId, userId, currentHistoryId, token);
                } else {
                    // Log existing state
                    Log.i("Favorites", isLiked ? "Favorite already exists." : "Favorite does not exist.");
                    runOnUiThread(() -> Toast.makeText(this, isLiked ? "Already in favorites." : "Not in favorites.", Toast.LENGTH_SHORT).show());
                }

            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
                runOnUiThread(() -> Toast.makeText(this, "An error occurred.", Toast.LENGTH_SHORT).show());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * Runs one blocking request on the executor thread for handleLikeIconClick and reports the
     * outcome by toast on the UI thread.
     */
    private void executeFavoriteOperation(String method, String urlString, String userId, int currentHistoryId, String token) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            urlConnection.setDoOutput(true);

            JSONObject favoriteJson = new JSONObject();
            favoriteJson.put("userId", userId);
            favoriteJson.put("historyId", currentHistoryId);

            // Only POST sends the JSON body; DELETE carries the ids in its URL.
            if ("POST".equals(method)) {
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = favoriteJson.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = urlConnection.getResponseCode();
            // Success is exactly 201 for an add and 204 for a delete; any other code, 200
            // included, is reported as a failure.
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
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Loads the converter's unit list and, when it arrives, builds both spinners and installs
     * every listener the inputs use; until then typing converts nothing and the buttons and like
     * icon do nothing.
     */
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Uses the intent token, which onCreate sets before starting this task.
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                Log.d("VolumeUnitsActivity", "Response Code: " + responseCode);

                // Only status 200 returns a body; any other status or a failure returns null,
                // which onPostExecute only logs.
                if (responseCode == 200) { // HTTP_OK
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    Log.e("VolumeUnitsActivity", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("VolumeUnitsActivity", "Exception: " + e.getMessage(), e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<String> fromUnits = new ArrayList<>();
                    List<String> toUnits = new ArrayList<>();

                    // Each entry adds one name to each list, so both spinners have one item per
                    // row the server returned, in the server's order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fromUnit = jsonObject.getString("fromUnit");
                        String toUnit = jsonObject.getString("toUnit");

                        fromUnits.add(fromUnit);
                        toUnits.add(toUnit);
                    }

                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(VolumeUnitsActivity.this, R.layout.spinner_item, fromUnits);
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);

                    // A view holds one touch listener, so each setOnTouchListener below replaces
                    // the previous one; the last one set for each spinner is the one in effect.
                    fromUnitSpinner.setOnTouchListener((v, event) -> true);

                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(VolumeUnitsActivity.this, R.layout.spinner_item, toUnits);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);

                    toUnitSpinner.setOnTouchListener((v, event) -> true);

                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertVolume();
                        }
                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertVolume();
                        }
                        return false;
                    });

                    // This last touch listener installs a new item-selected listener on every
                    // touch. It returns false so the spinner still handles the touch and opens its
                    // list.
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // With an empty input, picking a unit shows the alert instead of
                                // converting.
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertVolume();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {}
                        });
                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertVolume();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {}
                        });
                        return false;
                    });

                    // Added once, because this code runs once for each successful load.
                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Converts on every change, then restarts the save timer.
                            convertVolume();

                            // Because the pending save is cancelled first, only a 2000 ms pause
                            // after the last change saves: typing "1", "12", "125" quickly sends
                            // one save, for "125".
                            if (saveRunnable != null) {
                                handler.removeCallbacks(saveRunnable);
                            }

                            saveRunnable = () -> {
                                String enterValue = enterValues.getText().toString().trim();
                                String resultValue = result.getText().toString().trim();

                                // A save is sent only when both the input and the shown result are
                                // non-empty and the result is not zero ("0 (unit)", or "0E0 (unit)"
                                // in scientific notation).
                                if (!enterValue.isEmpty() && !resultValue.isEmpty() && !resultValue.matches("-?0(E0)? .*")) {
                                    saveConversionResult(fromUnitSpinner.getSelectedItem().toString(), enterValue, toUnitSpinner.getSelectedItem().toString(), resultValue);
                                }
                            };

                            long delayMillis = 2000;
                            handler.postDelayed(saveRunnable, delayMillis);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });

                    showAllUnitsButton.setOnClickListener(v -> {
                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);
                    });

                    clearButton.setOnClickListener(v -> clearFields());

                    // This runnable is not posted here; the next text change replaces it.
                    saveRunnable = () -> {
                        String enterValue = enterValues.getText().toString().trim();
                        String resultValue = result.getText().toString().trim();

                        if (!enterValue.isEmpty() && !resultValue.isEmpty() && !resultValue.matches("-?0(E0)? .*")) {
                            saveConversionResult(fromUnitSpinner.getSelectedItem().toString(), enterValue, toUnitSpinner.getSelectedItem().toString(), resultValue);
                        }
                    };

                    // The icon starts from isLiked, which is false when the units first load
                    // because the like listener does not exist before this point.
                    likeIcon.setTag(isLiked);
                    likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
                    likeIcon.setOnClickListener(view -> {
                        // The field flips before handleLikeIconClick, which flips it back when
                        // there is no valid history id.
                        isLiked = !isLiked;
                        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
                        handleLikeIconClick(isLiked, currentHistoryId);
                    });
                    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                        return insets;
                    });
                    clearButton.setOnClickListener(v -> clearFields());

                    // The arrow beside the from spinner opens it only when a value has been
                    // entered.
                    idFromDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // A touch is passed on first, so the spinner's touch listener installs
                            // the item-selected listener and a unit picked from the list converts.
                            fromUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            fromUnitSpinner.performClick();
                        }
                    });

                    idToDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // Same cancel-then-click sequence as the from arrow, for the to
                            // spinner.
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }
                    });

                    // A button keeps one click listener, so this replaces the show-all listener
                    // set above and adds the empty-input alert.
                    showAllUnitsButton.setOnClickListener(v -> {
                        isFieldClicked = true;
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            showAllUnitConversions();
                            allConversionsLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (JSONException e) {
                    Log.e("VolumeUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("VolumeUnitsActivity", "Failed to fetch units.");
            }
        }
    }

    /**
     * Fetches the converter's display name into the given TextView. An HTTP error comes back as an
     * "Error: code" string and an exception as null, and onPostExecute treats both as failure.
     */
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
        private String url;
        private String token;
        private TextView textView;

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread before the background work starts; the constructor never sets
            // this field, so it always holds the stored token.
            token = getToken();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            try {
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);

                urlConnection.connect();
                int responseCode = urlConnection.getResponseCode();
                Log.d("VolumeUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The reply must be a JSON object with converterName; a missing field throws,
                    // and the task then returns null.
                    return jsonObject.getString("converterName");
                } else {
                    return "Error: " + responseCode;
                }

            } catch (Exception e) {
                Log.e("VolumeUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.startsWith("Error:")) {
                textView.setText(result);
            } else {
                Log.e("VolumeUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(VolumeUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets both the liked or unliked drawable and the matching tint, so it replaces whatever tint
     * the click listener applied.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("VolumeUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued favourite request finish but rejects any new ones.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Starts the home screen with the stored user and its token. This activity is not finished
     * here, and with no userData nothing starts.
     */
    private void gotoHome() {
        Intent intent = new Intent(VolumeUnitsActivity.this, HomeActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);

            // The token forwarded is the one inside user_data, not the intent token or the
            // separately stored one.
            String token = userData.getToken();

            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }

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

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity; the home screen is then started, when
        // userData exists.
        super.onBackPressed();
        gotoHome();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checks the stored token each time the screen becomes visible, so a token that expired
        // while the app was in the background sends the user to login on return.
        String token = getToken();

        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * The payload is the middle of three dot-separated JWT segments, encoded as base64url. A token
     * without exactly three segments, or with an unparseable payload, is reported as not expired,
     * and so is a null token (none stored).
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            String payload = parts[1];
            // URL_SAFE decoding matches the base64url alphabet JWT segments use.
            String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));

            try {
                JSONObject jsonObject = new JSONObject(decodedPayload);
                // exp is in seconds since the epoch; a payload without it defaults to 0 and so
                // always counts as expired.
                long exp = jsonObject.optLong("exp", 0);
                long currentTimeInSeconds = System.currentTimeMillis() / 1000;
                return currentTimeInSeconds > exp;

            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void logoutUser() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", Context.MODE_PRIVATE);
        // Clears the whole preferences file, removing both the user JSON and the stored token.
        sharedPreferences.edit().clear().apply();

        Intent intent = new Intent(VolumeUnitsActivity.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so Back
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}

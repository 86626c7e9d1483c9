/*
 * Converts a weight typed by the user from one unit to another, where both units are picked in
 * spinners, and shows the result and, on request, a table of every unit. It also saves each
 * settled conversion to a server history and lets the user mark the saved entry as a favourite. On
 * create, two background tasks fetch the converter title and the unit list. The text watcher,
 * buttons, dropdown icons and like icon are wired only after the unit list arrives, so the screen
 * reacts to input only after that fetch succeeds. Each edit converts at once and schedules a save
 * two seconds later; the save passes the resulting history id to the main thread in
 * currentHistoryId, which a like tap then uses to add or remove a favourite on a shared
 * single-thread executor. A JWT expiry check on create and on each start clears stored preferences
 * and returns to login when the token has expired.
 */
package com.valvazo.metricmaster.Activities;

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
import java.net.URLEncoder;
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

public class WeightUnitsActivity extends AppCompatActivity {

    private Spinner fromUnitSpinner, toUnitSpinner;
    private TextView unitNameText, result;
    private LinearLayout allConversionsLayout;
    private TableLayout resultTable;
    private LinearLayout clearButton, showAllUnitsButton;
    /**
     * Like state of the shown entry. Each like tap flips it before any request goes out, and
     * clearFields and a tap with no valid history id set it back.
     */
    private boolean isLiked = false;
    private boolean currentHistoryIdCheck = false;
    private EditText enterValues;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper. The delayed save therefore runs on the main thread and can read the
     * views directly.
     */
    private final Handler handler = new Handler();
    /**
     * The save that is pending or was last scheduled. Each edit removes it from the handler before
     * posting a new one, so only the last edit in a burst saves.
     */
    private Runnable saveRunnable;
    private static final long DELAY_MILLIS = 3000;
    private static final String TAG = "DEBUG";
    private UserData userData;
    private ImageView idFromDropDown, backicon, likeIcon;
    private ImageView idToDropDown;
    /**
     * Shared single worker for favourite requests, so like taps queue and run one at a time in tap
     * order. Saves use their own executor instead, and onDestroy shuts this one down.
     */
    private ExecutorService executorService;
    private DatabaseURls databaseURls = new DatabaseURls();
    /**
     * Bearer token from the launching intent, used by the unit fetch and the save requests. The
     * converter-name fetch and the favourite requests read the stored token through getToken
     * instead.
     */
    private String token ;
    /**
     * Server id of the history entry for the shown conversion, where -1 means none yet. The save
     * task writes it through runOnUiThread, and the like tap reads it and treats any value at or
     * below 0 as invalid.
     */
    private int currentHistoryId = -1;
    private boolean isFirstOpen = true ;
    private boolean isFieldClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_units);
        // Views are bound before either task starts, because both onPostExecute callbacks write
        // into them on the main thread.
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
        executorService = Executors.newSingleThreadExecutor();
        // Loads userData from preferences before anything needs the user id. The save task and the
        // favourite requests read it later, and back navigation passes it on.
        retrieveUserData();
        // Get data from Intent
        token = getIntent().getStringExtra("auth_token");
        
        // Fetch converter name from API and set it in the unitNameText TextView
        new FetchConverterNameTask(unitNameText,databaseURls.url + "/api/converters/5").execute();
        // The unit-list fetch drives the rest of the setup: its onPostExecute installs every
        // click, touch and text listener on this screen except the back icon's. Both fetches name
        // the same converter id, and the save task also sends that id as converterIdFk.
        fetchUnitsFromApi(databaseURls.url + "/api/converterdata/converter/5");
        backicon.setOnClickListener(v -> gotoHome());

        // Checks the token taken from the intent, and a null token counts as not expired. Both
        // fetches have already been started when this check runs.
        if (isTokenExpired(token)) {
            logoutUser();
        }

        // Pads the root view by the system bar insets, because edge-to-edge drawing lets content
        // run under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

    }

    /**
     * Rebuilds userData from the JSON string stored under user_data. Missing keys fall back to
     * "N/A" for the username, -1 for the id and null for the token. When nothing is stored or
     * parsing fails, userData stays null and saveConversionResult stops before any request.
     */
    private void retrieveUserData() {

        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);

        String userJson = sharedPreferences.getString("user_data", null);

        if (userJson != null && !userJson.isEmpty()) {

            try {

                JSONObject jsonObject = new JSONObject(userJson);

                String username = jsonObject.optString("username", "N/A");

                int userId = jsonObject.optInt("userId", -1);

                // This token goes only into userData, which gotoHome passes on; the token field is
                // filled separately from the intent.
                String token = jsonObject.optString("token", null); // Extract token


                // Create UserData object

                userData = new UserData();

                userData.setUserId(userId);

                 userData.setUsername(username);

                userData.setToken(token);


                Log.d(TAG, "Token successfully retrieved and assigned.");

            } catch (JSONException e) {

                e.printStackTrace();

            }

        } else {

            Log.e("HomeActivity", "UserData JSON is null or empty.");

        }

    }

    /**
     * The task runs off the main thread, and its result comes back in FetchUnitsTask.onPostExecute
     * on the main thread.
     */
    private void fetchUnitsFromApi(String apiUrl) {
        new FetchUnitsTask().execute(apiUrl);
    }
    /**
     * The OK button has no listener, so the dialog only informs and the caller's flow stops until
     * the user acts again.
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
        enterValues.setText("");
        // This runs after the input is emptied because setText on the input fires the text
        // watcher, which calls convertWeight and writes "0 (unit)" into the result; this line
        // wipes that. The save the watcher schedules then finds the input empty and skips.
        result.setText("");
        // Drops the all-units rows and hides their container; the next show-all tap rebuilds them.
        resultTable.removeAllViews();
        allConversionsLayout.setVisibility(View.GONE);
        // Without this, an item-selected listener installed by a touch would take the resets below
        // for a choice with no value and show the alert; the next touch installs it again.
        fromUnitSpinner.setOnItemSelectedListener(null);
        toUnitSpinner.setOnItemSelectedListener(null);
        fromUnitSpinner.setSelection(0);
        toUnitSpinner.setSelection(0);
        // Resetting the like state and the remembered history id means a like tap before the next
        // save takes the invalid-item path and flips back.
        isLiked = false;
        updateLikeIcon(false);
        currentHistoryId = -1;
    }


    /**
     * Turns the input into kilograms by dividing by the from factor, then updateConversionTable
     * multiplies back out to every unit. For example, 500 with the from spinner at position 1
     * (factor 1000) gives 0.5 kilograms, and the Pound row shows 0.5 × 2.2046244202 =
     * 1.1023122101. Empty or non-numeric input counts as 0, so every row shows 0.
     */
    private void showAllUnitConversions() {

        double weight = 0.0;
        try {
            weight = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            // Handle empty or invalid input
            weight = 0.0;
        }
        updateConversionTable(weight / getConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }

    /**
     * Converts through kilograms: dividing by the from factor gives kilograms and multiplying by
     * the to factor gives the target, computed as weight × toFactor / fromFactor. For example, 3
     * at position 6 (2.2046244202) to position 1 (1000.0) gives 3 × 1000 / 2.2046244202, about
     * 1360.776. It reads only spinner positions, so the server's unit names must come in the same
     * order as the factor table.
     */
    private void convertWeight() {
        double weight = 0.0;
        try {
            weight = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            // Handle empty or invalid input
            weight = 0.0;
        }

        double fromFactor = getConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        double toFactor = getConversionFactor(toUnitSpinner.getSelectedItemPosition());

        double convertedWeight = 0.0;
        if (fromFactor != 0 && toFactor != 0) {
            convertedWeight = weight * toFactor / fromFactor;
        }

        DecimalFormat format = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");
        // The scientific format is chosen by the displayed name rather than the position, and the
        // name also ends up in the result text that the save stores.
        String toUnit = toUnitSpinner.getSelectedItem().toString();

        String formattedResult;
        // Atomic mass unit values are huge; 1 at position 0 gives 6.022136652E26. They use
        // scientific notation with up to 9 fraction digits. Other units print plainly with up to
        // 10 decimals and no trailing zeros, so 2.5000 shows as 2.5.
        if ("Atomic Mass Unit".equals(toUnit)) {
            formattedResult = scientificFormat.format(convertedWeight);
        } else {
            formattedResult = format.format(convertedWeight);
        }

        // Text such as "2.5 (Gram)" is what the delayed save sends as toValue, so stored history
        // values include the unit in parentheses and later matches compare against that full text.
        result.setText(formattedResult + " (" + toUnit + ")");
    }

    /**
     * Rebuilds the all-units table from a kilogram amount, where row i shows units[i] with weight
     * × conversionFactors[i]. Both arrays follow the same order as getConversionFactor, so the
     * table matches the spinners only when the server's unit list follows that order too.
     */
    private void updateConversionTable(double weight) {
        String[] units = {"Kilogram", "Gram", "Milligram", "Metric Ton", "Long Ton", "Short Ton", "Pound", "Ounce", "Carat", "Atomic Mass Unit"};
        double[] conversionFactors = {1.0, 1000.0, 1e6, 0.001, 0.0009842073, 0.0011023122, 2.2046244202, 35.273990723, 5000.0, 6.022136652e+26};

        // Cleared first so that repeated show-all taps replace the rows instead of stacking new
        // ones below the old.
        resultTable.removeAllViews();

        DecimalFormat format = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");

        for (int i = 0; i < units.length; i++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setBackgroundResource(R.drawable.table_row_background);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            tableRow.setLayoutParams(layoutParams);

            TextView unitText = new TextView(this);
            unitText.setText(units[i]);
            unitText.setTextColor(getResources().getColor(android.R.color.white));
            unitText.setPadding(16, 16, 16, 16);

            TextView unitValue = new TextView(this);
            String formattedValue;

            if ("Atomic Mass Unit".equals(units[i])) {
                // Each row multiplies the input, already turned into kilograms, by the
                // per-kilogram factor. For example, 2 Kilogram gives Gram 2000 and Pound
                // 4.4092488404.
                formattedValue = scientificFormat.format(weight * conversionFactors[i]);
            } else {
                formattedValue = format.format(conversionFactors[i] * weight);
            }
            unitValue.setText(formattedValue);
            unitValue.setTextColor(getResources().getColor(android.R.color.white));
            unitValue.setPadding(16, 16, 16, 16);

            tableRow.addView(unitText);
            tableRow.addView(unitValue);

            resultTable.addView(tableRow);

            // Adds a 25-pixel transparent spacer between rows but not after the last one, so ten
            // units give ten rows and nine spacers.
            if (i < units.length - 1) {
                View spaceView = new View(this);
                TableLayout.LayoutParams spaceParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 25);
                spaceView.setLayoutParams(spaceParams);
                spaceView.setBackgroundColor(Color.TRANSPARENT);
                resultTable.addView(spaceView);
            }
        }
    }

    /**
     * Returns the per-kilogram factor for a spinner position, matching conversionFactors in
     * updateConversionTable entry for entry. Any other position, including -1 when the spinner has
     * no selection, returns 1.0 and so is treated as kilograms.
     */
    private double getConversionFactor(int position) {

        switch (position) {
            case 0: return 1.0;
            case 1: return 1000.0;
            case 2: return 1e6;
            case 3: return 0.001;
            case 4: return 0.0009842073;
            case 5: return 0.0011023122;
            case 6: return 2.2046244202;
            case 7: return 35.273990723;
            case 8: return 5000.0;
            case 9: return 6.022136652e+26;
            default: return 1.0;
        }
    }
    /**
     * Reads the token stored under auth_token and returns null when none is stored; isTokenExpired
     * treats null as not expired.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return prefs.getString("auth_token", null);
    }

    /**
     * Saves one conversion to the user's history with up to three requests. It looks up the
     * converter-data id for the unit pair, reads the user's history, and posts a new entry only
     * when no entry matches. In both cases the resulting history id reaches currentHistoryId
     * through runOnUiThread, so that field is written only on the main thread.
     */
    private void saveConversionResult(final String fromUnit, final String fromValue, final String toUnit, final String toValue) {
        // Shutting the executor down right after execute still lets the submitted task finish,
        // after which its thread ends. Each save gets its own thread, so two saves can run at the
        // same time.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            HttpURLConnection connection = null;
            int newHistoryId = -1;
            // Only a finished lookup or insert reports the final outcome
            boolean reportOutcome = false;

            try {
                // A null userData ends the save before any request; otherwise the id is sent as a
                // string, both in the history URL and in the JSON body.
                String userId = null;
                if (userData != null) {
                    userId = String.valueOf(userData.getUserId());
                }
                Log.i(TAG, "User ID: " + userId);
                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }
                // Fetch converter_data_id_fk from converterdata table
                String converterDataUrl = databaseURls.url + "/api/converterdata/find?fromUnit=" + URLEncoder.encode(fromUnit, "UTF-8") + "&toUnit=" + URLEncoder.encode(toUnit, "UTF-8");
                // Unit names are URL-encoded because they can contain spaces, as "Metric Ton" does
                // in the table. The whole body must be a bare integer, and anything else ends the
                // save at the parse below. An HTTP error status makes getInputStream throw, and
                // the outer catch logs that.
                connection = (HttpURLConnection) new URL(converterDataUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                bufferedReader.close();
                Log.i(TAG, "Converter Data Response: " + response.toString());

                int converterDataId = -1;
                try {
                    converterDataId = Integer.parseInt(response.toString().trim());
                    Log.i(TAG, "Converter Data ID: " + converterDataId);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }

                // Fetch user history to check if the same conversion exists
                String historyUrl = databaseURls.url + "/api/history/user/" + userId;
                // One variable holds each request in turn: the previous connection is disconnected
                // before the next one opens, and the finally block disconnects whichever is
                // current.
                connection.disconnect();
                connection = (HttpURLConnection) new URL(historyUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                inputStream = connection.getInputStream();

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Emptied so the history body is not appended to the id response that came before
                // it.
                response.setLength(0);
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                bufferedReader.close();

                Log.i(TAG, "History Response: " + response.toString());

                boolean historyExists = false;
                // The history body must be a JSON array of objects with fromUnit, fromValue,
                // toUnit, toValue and historyId. A missing key makes getString or getInt throw,
                // and the outer catch then ends the save without inserting.
                JSONArray historyArray = new JSONArray(response.toString());

                // Matching uses exact string equality on all four fields, so an input of "2" and
                // one of "2.0" count as different entries; the first match ends the scan.
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyItem = historyArray.getJSONObject(i);

                    Log.i(TAG, "Checking history entry: " +
                            "fromUnit=" + historyItem.getString("fromUnit") + ", " +
                            "fromValue=" + historyItem.getString("fromValue") + ", " +
                            "toUnit=" + historyItem.getString("toUnit") + ", " +
                            "toValue=" + historyItem.getString("toValue"));

                    // Check if the conversion data already exists
                    if (historyItem.getString("fromUnit").equals(fromUnit) &&
                            historyItem.getString("fromValue").equals(fromValue) &&
                            historyItem.getString("toUnit").equals(toUnit) &&
                            historyItem.getString("toValue").equals(toValue)) {

                        historyExists = true;
                        Log.i(TAG, "History entry exists.");
                        newHistoryId = historyItem.getInt("historyId");
                        break;
                    }
                }

                // On a duplicate, the existing entry's id becomes currentHistoryId, as on the
                // insert path.
                if (historyExists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    int foundHistoryId = newHistoryId;
                    runOnUiThread(() -> currentHistoryId = foundHistoryId);
                    reportOutcome = true;
                    return;
                }

                // Save the conversion result
                String saveUrl = databaseURls.url + "/api/history/add";
                connection.disconnect();
                connection = (HttpURLConnection) new URL(saveUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setDoOutput(true);

                JSONObject jsonInput = new JSONObject();
                jsonInput.put("userId", userId);
                jsonInput.put("fromUnit", fromUnit);
                jsonInput.put("fromValue", fromValue);
                jsonInput.put("toUnit", toUnit);
                jsonInput.put("toValue", toValue);
                // The date is the device's current day in its default time zone, formatted as
                // yyyy-MM-dd.
                jsonInput.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

                // Set the fixed converterIdFk for weight conversion
                int converterIdFk = 5;
                jsonInput.put("converterIdFk", converterIdFk);

                // Set the converterDataId fetched above
                jsonInput.put("converterDataIdFk", converterDataId);

                // A failure while writing the body ends the save here with reportOutcome still
                // false, so the finally block adds no outcome log to this error.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInput.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                } catch (IOException e) {
                    Log.e(TAG, "Error in output stream: " + e.getMessage());
                    return;
                }

                int responseCode = connection.getResponseCode();
                Log.i(TAG, "Response Code: " + responseCode);

                InputStream responseStream;
                // A status of 400 or above is read from the error stream, because getInputStream
                // throws for those codes. That body is still parsed below for a historyId.
                if (responseCode >= 400) {
                    responseStream = connection.getErrorStream();
                    Log.e(TAG, "Error response from server:");
                } else {
                    responseStream = connection.getInputStream();
                    Log.i(TAG, "Success response from server:");
                }
                StringBuilder responseBuilder = new StringBuilder();

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream))) {
                    String lineResponse;
                    while ((lineResponse = reader.readLine()) != null) {
                        responseBuilder.append(lineResponse);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error in reading response: " + e.getMessage());
                    return;
                }

                // An empty body ends the save without touching currentHistoryId, which keeps
                // whatever id it held before.
                if (responseBuilder.length() == 0) {
                    Log.e(TAG, "Received empty response from server.");
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(responseBuilder.toString());
                    // A body without historyId yields -1, and that value is written to
                    // currentHistoryId, so a later like tap takes the invalid-item path.
                    newHistoryId = jsonResponse.optInt("historyId", -1);
                    Log.i(TAG, "New history ID: " + newHistoryId);

                    // Update currentHistoryId on UI thread
                    int finalNewHistoryId = newHistoryId;
                    runOnUiThread(() -> {
                        currentHistoryId = finalNewHistoryId;
                        Log.i(TAG, "Current New History ID: " + currentHistoryId);
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing response: " + e.getMessage());
                }
                // Reached even when the body failed to parse; newHistoryId is then still -1, so
                // the finally block logs the failure message.
                reportOutcome = true;

            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
            } finally {
                // Only runs that got as far as a duplicate match or an insert response log an
                // outcome here; each earlier return has already logged its own error.
                if (reportOutcome) {
                    if (newHistoryId != -1) {
                        Log.i(TAG, "Successfully saved conversion with history ID: " + newHistoryId);
                    } else {
                        Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

        executor.shutdown();
    }
    private int getNewHistoryId(HttpURLConnection connection) {
        int newHistoryId = -1;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            JSONObject responseObject = new JSONObject(response.toString());
            newHistoryId = responseObject.getInt("historyId");
        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }
        return newHistoryId;
    }

    /**
     * Called on the main thread by the like tap with the already toggled state and the current
     * history id. It updates the icon at once, then asks the server on the shared executor whether
     * the favourite exists. It sends an add or a delete only when the server state differs from
     * the wanted one.
     */
    private void handleLikeIconClick(boolean isLiked, int historyId) {

        // Zero or less means no saved entry, as after clearFields or before the first save
        // completes.
        if (historyId <= 0) { // Ensure valid historyId
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // When called from the tap this is already the main thread, so runOnUiThread runs the
        // update straight away.
        runOnUiThread(() -> updateLikeIcon(isLiked)); // Ensure UI updates on the main thread

        executorService.submit(() -> {
            HttpURLConnection connection = null;
            try {
                // A null userData throws here, and the catch below turns that into the generic
                // error toast.
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = databaseURls.url + "/api/favourites"; // Base API endpoint
                // This token comes from preferences, not from the intent field, and it shadows the
                // field inside this block.
                String token = getToken();

                // Check if favorite exists
                String checkUrl = baseUrl + "/user/" + userId + "/history/" + historyId;

                connection = (HttpURLConnection) new URL(checkUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);

                int responseCode = connection.getResponseCode();
                // Any status other than 200, including 404 or a server error, counts as not a
                // favourite, so a tap to like then tries an add.
                boolean exists = (responseCode == HttpURLConnection.HTTP_OK); // If 200, it exists
                connection.disconnect();

                // Of the four combinations, like-and-absent adds and unlike-and-present deletes;
                // the other two only show a toast because the server already matches.
                if (isLiked && !exists) {
                    // Add favorite
                    String addUrl = baseUrl + "/add"; // POST to add endpoint
                    executeFavoriteOperation("POST", addUrl, userId, historyId, token);
                } else if (!isLiked && exists) {
                    // Remove favorite
                    String deleteUrl = baseUrl + "/delete/user/" + userId + "/history/" + historyId; // DELETE to delete endpoint
                    executeFavoriteOperation("DELETE", deleteUrl, userId, historyId, token);
                } else {
                    Log.i("Favorites", isLiked ? "Favorite already exists." : "Favorite does not exist.");
                    runOnUiThread(() -> Toast.makeText(this, isLiked ? "Already in favorites." : "Not in favorites.", Toast.LENGTH_SHORT).show());
                }

            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
                runOnUiThread(() -> Toast.makeText(this, "An error occurred.", Toast.LENGTH_SHORT).show());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    // Helper method for executing POST or DELETE operations
    private void executeFavoriteOperation(String method, String urlString, String userId, int historyId, String token) {
        // Runs on the executor thread, so every toast goes through runOnUiThread. Success means
        // exactly 201 for POST and 204 for DELETE, and any other status, 200 included, shows the
        // failure toast.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("userId", userId);
            jsonInput.put("historyId", historyId);

            // Only POST writes the JSON body; a DELETE carries the user and history ids in its
            // URL.
            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInput.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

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
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Sets both the tint and the drawable so the two always show the same state. It touches a
     * view, so callers run it on the main thread, as handleLikeIconClick does through
     * runOnUiThread.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("WeightUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down lets queued favourite requests finish but rejects new submissions.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
    /**
     * Opens HomeActivity with userData and its token as extras. When userData is null nothing
     * starts and the user stays on this screen. This activity is not finished here.
     */
    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);

        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId()); // Single log
            intent.putExtra("userData", userData);
            // Retrieve and log the token state
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d(TAG, "Token is set.");
            } else {
                Log.e(TAG, "Token is not set, check the authentication process.");
            }


            // The token passed on here is the one stored in userData, not the intent token this
            // screen uses for its own requests.
            if (token != null) {
                intent.putExtra("auth_token", token); // Pass the token to HomeActivity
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
        // The default back handling closes this screen first, and then HomeActivity is started
        // from it with the user data.
        super.onBackPressed();
        gotoHome();
    }

  @Override
        protected void onStart() {
            super.onStart();
            // Runs on each return to the foreground and checks the stored token, not the intent
            // one, so a token that expired in the background logs the user out on return.
            String token = getToken();
            if (isTokenExpired(token)) {
                logoutUser();
            }
  }
        /**
         * Reads the expiry from a JWT: three dot-separated parts, with the middle one as base64url
         * JSON. A null token (none stored) counts as not expired.
         */
        private boolean isTokenExpired(String token) {
            if (token == null) {
                return false;
            }
            String[] split = token.split("\\.");
            // A token that does not have exactly three parts counts as not expired.
            if (split.length != 3) return false;
            String payload = split[1];
            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
            String decodedString = new String(decodedBytes);
            try {
                JSONObject json = new JSONObject(decodedString);
                // exp is in seconds since the epoch, and a payload without exp gives 0, which any
                // current clock exceeds, so the token counts as expired. For exp 1000, a now of
                // 1001 returns true, while a now of exactly 1000 still returns false.
                long exp = json.optLong("exp", 0);
                long now = System.currentTimeMillis() / 1000;
                return now > exp;
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
                // A payload that is not JSON counts as not expired, so the screen stays open.
                return false;
            }
        }
        private void logoutUser() {
            SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
            // Clears every key in the shared preferences file, so both user_data and auth_token
            // are gone and the next screen has no stored user.
            prefs.edit().clear().apply();
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes the activities already in this task, so pressing
            // back from login cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
    }
    /**
     * Fetches the converter's unit pairs with the intent token and returns the raw body only on
     * 200. Any other status or an exception gives null, which onPostExecute logs, and the screen
     * is then left without its input listeners.
     */
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Set the Authorization header with the saved token
                connection.setRequestProperty("Authorization", "Bearer " + token);

                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("WeightUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    return response.toString();
                } else {
                    // Handle other response codes here
                    Log.e("WeightUnitsActivity", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("WeightUnitsActivity", "Exception: " + e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Each array element gives one from-unit and one to-unit, so both spinners
                    // list the same number of entries in response order. That order is what the
                    // positions in getConversionFactor map onto, and a missing key throws
                    // JSONException, which skips all the wiring below.
                    JSONArray jsonArray = new JSONArray(response);
                    List<String> fromUnitList = new ArrayList<>();
                    List<String> toUnitList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fromUnit = jsonObject.getString("fromUnit");
                        String toUnit = jsonObject.getString("toUnit");
                        fromUnitList.add(fromUnit);
                        toUnitList.add(toUnit);
                    }

                    ArrayAdapter<String> fromUnitAdapter = new ArrayAdapter<>(WeightUnitsActivity.this, R.layout.spinner_item, fromUnitList);
                    fromUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromUnitAdapter);

                    // Consume touches on fromUnitSpinner
                    fromUnitSpinner.setOnTouchListener((v, event) -> true);

                    ArrayAdapter<String> toUnitAdapter = new ArrayAdapter<>(WeightUnitsActivity.this, R.layout.spinner_item, toUnitList);
                    toUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toUnitAdapter);

                    // Consume touches on toUnitSpinner
                    toUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Convert when a touch on fromUnitSpinner is released
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertWeight();
                        }
                        return false; // Allow the spinner to open
                    });

                    // Convert when a touch on toUnitSpinner is released
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertWeight();
                        }
                        return false; // Allow the spinner to open
                    });

                    // On touch, register a listener that converts when a fromUnit value is selected
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                // Empty input shows the alert instead of converting, since
                                // convertWeight would only show 0.
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertWeight();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                                // Do nothing
                            }
                        });
                        return false;
                    });

                    // On touch, register a listener that converts when a toUnit value is selected
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertWeight();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                                // Do nothing
                            }
                        });
                        return false;
                    });


                    // Each edit converts immediately, then replaces the pending save with one
                    // posted 2000 ms later. Typing 1, 2 and 5 in quick succession therefore saves
                    // only once, for 125.
                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            convertWeight();

                            if (saveRunnable != null) {
                                handler.removeCallbacks(saveRunnable);
                            }

                            saveRunnable = () -> {
                                // These values are read when the save runs, not when it was
                                // posted, so a unit picked within the two seconds is saved with
                                // the new units and result.
                                String enteredValue = enterValues.getText().toString().trim();
                                String resultText = result.getText().toString().trim();

                                // Skips saving when the input or the displayed result is empty, or the
                                // result is zero ("0 (unit)", or "0E0 (unit)" in scientific notation).
                                if (!enteredValue.isEmpty() && !resultText.isEmpty() && !resultText.matches("-?0(E0)? .*")) {
                                    saveConversionResult(
                                            fromUnitSpinner.getSelectedItem().toString(),
                                            enteredValue,
                                            toUnitSpinner.getSelectedItem().toString(),
                                            resultText
                                    );
                                }
                            };

                            long delayMillis = 2000;
                            handler.postDelayed(saveRunnable, delayMillis);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });


                    showAllUnitsButton.setOnClickListener(v -> {
                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);
                    });


                    clearButton.setOnClickListener(v -> clearFields());


                    // A default save task exists before any typing. It is never posted here, and
                    // the watcher replaces it on its first edit.
                    saveRunnable = () -> {
                        String enteredValue = enterValues.getText().toString().trim();
                        String resultText = result.getText().toString().trim();


                        if (!enteredValue.isEmpty() && !resultText.isEmpty() && !resultText.matches("-?0(E0)? .*")) {

                            saveConversionResult(
                                    fromUnitSpinner.getSelectedItem().toString(),
                                    enteredValue,
                                    toUnitSpinner.getSelectedItem().toString(),
                                    resultText
                            );
                        }

                    };


                    likeIcon.setTag(isLiked); // Set the initial state
                    likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);

                    // The flag is flipped and the tint changed before the request so the icon
                    // responds at once. handleLikeIconClick then sets the drawable as well, and
                    // reverts both when there is no saved entry.
                    likeIcon.setOnClickListener(v -> {

                        isLiked = !isLiked;


                        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);


                        handleLikeIconClick(isLiked, currentHistoryId);
                    });


                    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                        return insets;
                    });

                    // Set OnClickListener for the clear button
                    clearButton.setOnClickListener(v -> clearFields());

                    // ImageViews to trigger dropdowns
                    idFromDropDown.setOnClickListener(v -> {
                        // The dropdown arrow opens the spinner only when a value has been entered;
                        // otherwise it shows the alert and the list stays closed.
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
                            // The synthetic touch installs the item-selected listener before the
                            // list opens, in the same way as for the from arrow.
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }
                    });

                    // A value is required before the table is built; with one present, the input
                    // is converted through kilograms and the container is revealed.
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
                    // A malformed body leaves the screen without its input listeners, so only the
                    // back icon responds.
                    Log.e("WeightUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("WeightUnitsActivity", "Failed to fetch units.");
            }
        }
    }
    // AsyncTask to fetch converter name from API
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
        /**
         * The view to fill and the endpoint are fixed at construction, while the token is read
         * later in onPreExecute.
         */
        private TextView textView;
        private String url;
        private String token;

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background call, from preferences rather than
            // from the intent.
            token = getToken();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                connection.setRequestProperty("Authorization", "Bearer " + token);

                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("WeightUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine);
                    }
                    reader.close();

                    // The title is the converterName field of the JSON object; a missing key
                    // throws, and the method ends by returning null.
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    return jsonResponse.getString("converterName");
                } else {
                    // A non-200 status comes back as "Error: " plus the code, and an exception
                    // comes back as null; onPostExecute treats both as failure.
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("WeightUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String converterName) {
            super.onPostExecute(converterName);
            // On failure the title view keeps the text it already had, and a toast tells the user.
            if (converterName != null && !converterName.startsWith("Error:")) {
                textView.setText(converterName);
            } else {
                // Handle error
                Log.e("WeightUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(WeightUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

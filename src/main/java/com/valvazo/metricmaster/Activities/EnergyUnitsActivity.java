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

public class EnergyUnitsActivity extends AppCompatActivity {
    private static final String TAG = "DEBUG";
    private Spinner fromUnitSpinner, toUnitSpinner;
    private TextView unitNameText, result;
    private TableLayout resultTable;
    private LinearLayout clearButton, showAllUnitsButton, allConversionsLayout;
    private ImageView likeIcon;
    private boolean isLiked = false;
    private boolean currentHistoryIdCheck = false;
    private EditText enterValues;
    private String token;
    private ImageView idFromDropDown, idToDropDown;
    private ExecutorService executorService;
    private ImageView backicon;
    private UserData userData;
    private DatabaseURls databaseURls = new DatabaseURls();
    private int currentHistoryId = -1;
    private final Handler handler = new Handler();
    private static final long DELAY_MILLIS = 3000;
    private Runnable saveRunnable;
    private boolean isFirstOpen = true;
    private boolean isFieldClicked = false;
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
        // This single-thread executor is shared by favourite requests and shut down in onDestroy.
        executorService = Executors.newSingleThreadExecutor();
        retrieveUserData();
        // Get the token passed via Intent
        Intent intent = getIntent();
        // The Intent token is used for unit fetches, history saves and the expiry check below;
        // other requests read the stored token.
        token = intent.getStringExtra("auth_token");
        // Fetch converter name for ID 3
        // 3 is the converter id used throughout this screen, including as converterIdFk when
        // saving history.
        new FetchConverterNameTask(unitNameText, databaseURls.url+"/api/converters/3").execute();
        // Fetch units using the token
        String unitsUrl = databaseURls.url+"/api/converterdata/converter/3";
        fetchUnitsFromApi(unitsUrl);
        backicon.setOnClickListener(v -> {
            gotoHome();
        });

        // Runs after both fetches have started; logoutUser does not cancel them.
        if (isTokenExpired(token)) {
            logoutUser();
        }


        // EdgeToEdge draws behind the system bars, so the root view is padded by their insets to
        // keep content visible.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    private void retrieveUserData() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        String userJson = prefs.getString("user_data", null);  // Fetch user data saved in SharedPreferences

        // Missing, empty or invalid user_data leaves userData null, which stops history saves and
        // navigation home.
        if (userJson != null && !userJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                String username = jsonObject.optString("username", "N/A");
                // A record without userId gives -1 rather than failing.
                int userId = jsonObject.optInt("userId", -1);
                // The token is null when the key is absent.
                String token = jsonObject.optString("token", null);

                // Create a UserData object
                userData = new UserData();
                userData.setUserId(userId);
                userData.setUsername(username);
                userData.setToken(token);  // Set the token in the userData object

                Log.d("DEBUG", "Token successfully retrieved and assigned.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("HomeActivity", "UserData JSON is null or empty.");
        }
    }

    //Fetches the list of energy units from the API.
    private void fetchUnitsFromApi(String unitsUrl) {
        new FetchUnitsTask().execute(unitsUrl);
    }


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
        result.setText("");
        resultTable.removeAllViews();
        allConversionsLayout.setVisibility(View.GONE);
        // Both spinners go back to their first unit. Without the first two lines, an item-selected
        // listener installed by a touch would take these resets for a choice with no value and show
        // the alert; the next touch installs it again.
        fromUnitSpinner.setOnItemSelectedListener(null);
        toUnitSpinner.setOnItemSelectedListener(null);
        fromUnitSpinner.setSelection(0);
        toUnitSpinner.setSelection(0);
        isLiked = false;
        updateLikeIcon(false);
        // -1 blocks liking until a new save assigns an id.
        currentHistoryId = -1;
    }
//Calculates and displays the conversion results for all units based on the input energy.
    private void showAllUnitConversions() {
        // Same rule as convertEnergy: empty or unparseable input becomes 0, so every row of the
        // table then shows zero.
        double inputEnergy;
        try {
            inputEnergy = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            inputEnergy = 0;
        }

        updateConversionTable(inputEnergy / getConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }
//Converts energy units from the selected "from" unit to the selected "to" unit.
    private void convertEnergy() {
        // Empty or unparseable input is converted as 0 rather than rejected.
        double inputEnergy;
        try {
            inputEnergy = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            inputEnergy = 0;
        }

        // Get the conversion factor for the selected 'fromUnit' and 'toUnit'
        double fromConversionFactor = getConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        // Both positions index into getConversionFactor, so the spinner order, which is the order
        // of the server's unit list, must stay aligned with the cases of that switch.
        double toConversionFactor = getConversionFactor(toUnitSpinner.getSelectedItemPosition());

        double convertedValue = 0;

        // Perform the conversion
        if (fromConversionFactor != 0 && toConversionFactor != 0) {
            // Every factor is scaled to position 0, whose factor is 1.0. The input is divided into
            // position-0 terms and then multiplied out to the target. Example: 5 from position 1
            // (0.001) to position 0 gives 5 * 1.0 / 0.001 = 5000. A position with no case returns
            // 0, which skips this step and leaves the result at 0.
            convertedValue = (inputEnergy * toConversionFactor) / fromConversionFactor;
        }

        // Format to remove scientific notation while retaining decimals where necessary
        DecimalFormat df = new DecimalFormat("#.##########");
        // The scientific pattern keeps one integer digit and up to nine fraction digits, so 0.005
        // formats as "5E-3". The plain pattern above keeps up to ten fraction digits and drops
        // trailing zeros, so very small values can round to "0".
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");

        String toUnitSelected = toUnitSpinner.getSelectedItem().toString();
        String formattedResult;

        // Exact, case-sensitive label match. The unit name sent by the server must be this string
        // for the scientific format to apply.
        if ("Gigajoule [GJ]".equals(toUnitSelected)) {
            // Apply scientific format only for Gigajoule
            formattedResult = scientificFormat.format(convertedValue);
        } else {
            formattedResult = df.format(convertedValue);
        }

        // The result text carries the unit suffix, for example "5000 (Joule [J])", and the delayed
        // save reads this whole text back as the saved toValue.
        result.setText(formattedResult + " (" + toUnitSelected + ")");
    }

//Updates the table to show all energy unit conversions based on the input energy.
    private void updateConversionTable(double inputEnergy) {
        // units and conversionFactors are parallel arrays: entry i of one pairs with entry i of
        // the other, so both must keep the same length and order. Each factor is relative to the
        // first unit, whose factor is 1.0, so inputEnergy is in joules. For input 2, the second
        // row shows 2 * 0.001 = 0.002. getConversionFactor returns these factors by position, in
        // the order of the server's unit list.
        String[] units = {
                "Joule [J]", "Kilojoule [kJ]", "Kilowatt-hour [kW*h]", "Watt-hour [W*h]", "Calorie (nutritional)",
                "Horsepower (metric) hour", "Btu (IT) [Btu (IT), Btu]", "Btu (th) [Btu (th)]", "Gigajoule [GJ]",
                "Megajoule [MJ]", "Millijoule [mJ]", "Microjoule [µJ]", "Nanojoule [nJ]", "Attojoule [aJ]", "Megaelectron-volt [MeV]"
        };

        double[] conversionFactors = {
                1.0, 0.001, 0.0000002777777777, 0.0002777778, 0.0002388459,
                0.0000003776726714, 0.0009478171, 0.0009484517, 0.000000001, 0.000001,
                1000.0, 1000000.0, 1000000000.0, 1000000000000000000.0, 6241509074000.0
        };

        // The table is rebuilt from scratch on each call, so repeated clicks replace rows instead
        // of appending them.
        resultTable.removeAllViews();

        // Define formatters
        DecimalFormat df = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");

        // Populate the table
        for (int i = 0; i < units.length; i++) {
            // Create a new row
            TableRow tableRow = new TableRow(this);
            tableRow.setBackgroundResource(R.drawable.table_row_background);

            // Add margin around the row
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            // Margins, padding and the divider height below are raw pixels, not dp, so their
            // visible size varies with screen density.
            params.setMargins(5, 5, 5, 5);
            tableRow.setLayoutParams(params);

            // Create a TextView for the unit name (left column)
            TextView unitText = new TextView(this);
            unitText.setText(units[i]);
            unitText.setTextColor(getResources().getColor(android.R.color.white));
            unitText.setPadding(16, 16, 16, 16);

            // Create a TextView for the unit value (right column)
            TextView unitValueText = new TextView(this);
            String formattedValue;
            // Same exact-label rule as in convertEnergy.
            if ("Gigajoule [GJ]".equals(units[i])) {
                // Apply scientific format only for Gigajoule
                formattedValue = scientificFormat.format(inputEnergy * conversionFactors[i]);
            } else {
                formattedValue = df.format(conversionFactors[i] * inputEnergy);
            }
            unitValueText.setText(formattedValue);
            unitValueText.setTextColor(getResources().getColor(android.R.color.white));
            unitValueText.setPadding(16, 16, 16, 16);

            // Add views to the row
            tableRow.addView(unitText);
            tableRow.addView(unitValueText);

            // Add the row to the table layout
            resultTable.addView(tableRow);


            // Add a divider between rows, except for the last row
            if (i < units.length - 1) {
                // A transparent spacer, not a drawn line. With 15 units this adds 14 spacers, so
                // the table holds 29 child views.
                View divider = new View(this);
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        25 // Height of the divider
                );
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(Color.TRANSPARENT);  // Divider color
                resultTable.addView(divider);  // Add divider below the row
            }
        }
    }
//Returns the conversion factor for a given unit based on its position in the dropdown.
    private double getConversionFactor(int unitPosition) {
        // The position must match the spinner's item index; the factors are per joule, as in
        // updateConversionTable's table. Any index without a case, including -1
        // when nothing is selected, returns 0.0, which convertEnergy treats as "no conversion".
        switch (unitPosition) {
            case 0:
                return 1.0;
            case 1:
                return 0.001;
            case 2:
                return 0.0000002777777777;
            case 3:
                return 0.0002777778;
            case 4:
                return 0.0002388459;
            case 5:
                return 0.0000003776726714;
            case 6:
                return 0.0009478171;
            case 7:
                return 0.0009484517;
            case 8:
                return 0.000000001;
            case 9:
                return 0.000001;
            case 10:
                return 1000.0;
            case 11:
                return 1000000.0;
            case 12:
                return 1000000000.0;
            case 13:
                return 1000000000000000000.0;
            case 14:
                return 6241509074000.0;


            default:
                return 0.0;
        }
    }
//Retrieves the authentication token from SharedPreferences.
    // Token Retrieval
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return prefs.getString("auth_token", null);
    }
//Saves the conversion result to the server if it doesn't already exist.
    private void saveConversionResult(String fromUnit, String fromValue, String toUnit, String toValue) {
        // A new single-thread executor is created per call. The shutdown at the end still lets
        // this one task finish; it only refuses further submissions. Saves therefore never wait
        // behind the favourites executor, and two quick saves can run at the same time.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // Retrieve the userId and check if it's null before proceeding
                String userId = (userData != null) ? String.valueOf(userData.getUserId()) : null;
                Log.i(TAG, "User ID: " + userId);

                // userData is null only when no readable user_data was stored. A stored record
                // without userId still reaches this point as "-1" and proceeds.
                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return; // Early exit if userId is null
                }

                // Encode fromUnit and toUnit for URL
                String encodedFromUnit = URLEncoder.encode(fromUnit, "UTF-8");
                String encodedToUnit = URLEncoder.encode(toUnit, "UTF-8");

                // Step 1: Fetch the converter_data_id from the API using fromUnit and toUnit
                String convertDataUrl = databaseURls.url+"/api/converterdata/find" + "?fromUnit=" + encodedFromUnit + "&toUnit=" + encodedToUnit;
                connection = (HttpURLConnection) new URL(convertDataUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);

                // Get response and parse converter_data_id
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                Log.i(TAG, "Converter Data Response: " + response.toString());
                int converterDataIdFk;
                try {
                    // The find endpoint must answer with a bare integer body. Any other body ends
                    // the save here without creating history.
                    converterDataIdFk = Integer.parseInt(response.toString().trim());
                    Log.i(TAG, "Converter Data ID: " + converterDataIdFk);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }

                // Step 2: Check if the history entry already exists
                String historyApiUrl = databaseURls.url+"/api/history/user/" + userId;
                // The user's full history is fetched and scanned here so an identical conversion
                // is not inserted twice.
                connection.disconnect();
                connection = (HttpURLConnection) new URL(historyApiUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);

                inputStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                response.setLength(0);
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                // Print the history response to logcat
                Log.i(TAG, "History Response: " + response.toString());

                JSONArray historyArray = new JSONArray(response.toString());
                boolean historyExists = false;
                int newHistoryId = -1;
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyObj = historyArray.getJSONObject(i);


                    Log.i(TAG, "Checking history entry: " +
                            "fromUnit=" + historyObj.getString("fromUnit") + ", " +
                            "fromValue=" + historyObj.getString("fromValue") + ", " +
                            "toUnit=" + historyObj.getString("toUnit") + ", " +
                            "toValue=" + historyObj.getString("toValue"));

                    // The duplicate check is exact string equality on all four fields, so "5" and
                    // "5.0", or a different unit label, count as separate entries. The first match
                    // wins.
                    if (historyObj.getString("fromUnit").equals(fromUnit) &&
                            historyObj.getString("fromValue").equals(fromValue) &&
                            historyObj.getString("toUnit").equals(toUnit) &&
                            historyObj.getString("toValue").equals(toValue)) {
                        historyExists = true;
                        Log.i(TAG, "History entry exists.");
                        newHistoryId = historyObj.getInt("historyId");
                        int foundHistoryId = newHistoryId;
                        runOnUiThread(() -> currentHistoryId = foundHistoryId);

                        break;
                    }
                }

                if (!historyExists) {
                    // Step 3: Add a new history entry
                    String addHistoryUrl = databaseURls.url+"/api/history/add";
                    connection.disconnect();
                    connection = (HttpURLConnection) new URL(addHistoryUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; utf-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    connection.setDoOutput(true);

                    // Prepare the JSON body with all required fields
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("userId", userId);
                    jsonBody.put("fromUnit", fromUnit);
                    jsonBody.put("fromValue", fromValue);
                    jsonBody.put("toUnit", toUnit);
                    jsonBody.put("toValue", toValue);

                    // Add the additional required fields
                    String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    // The date uses the device's default time zone, in yyyy-MM-dd form.
                    jsonBody.put("date", currentDate);  // Current date with today's date
                    // 3 is the same converter id used for the name and unit requests in onCreate.
                    jsonBody.put("converterIdFk", 3);  // Hardcoded converterIdFk for the energy converter
                    jsonBody.put("converterDataIdFk", converterDataIdFk);  // Dynamic value fetched from the API

                    // Write the JSON body to the output stream
                    try (OutputStream os = connection.getOutputStream()) {
                        byte[] input = jsonBody.toString().getBytes("utf-8");
                        os.write(input, 0, input.length);
                        os.flush();
                    } catch (IOException e) {
                        Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                        return;
                    }


                    // Read the response from the server
                    int responseCode = connection.getResponseCode();
                    Log.i("DEBUG", "Response Code: " + responseCode);

                    StringBuilder responseMessage = new StringBuilder();

                    // Use error stream for failed responses
                    InputStream responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    // getInputStream throws for status 400 and above, so those responses are read
                    // through the error stream instead.
                    if (responseCode >= 400) {
                        Log.e("DEBUG", "Error response from server:");
                    } else {
                        Log.i("DEBUG", "Success response from server:");
                    }

                    try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream))) {
                        while ((line = responseReader.readLine()) != null) {
                            responseMessage.append(line);
                        }
                    } catch (IOException e) {
                        Log.e("DEBUG", "Error in reading response: " + e.getMessage());
                        return;
                    }

                    // Check if the response is empty before parsing it
                    if (responseMessage.length() == 0) {
                        Log.e("DEBUG", "Received empty response from server.");
                        return; // Handle accordingly (avoid parsing empty response)
                    }

                    // Parse the response into a JSONObject
                    try {
                        JSONObject responseJson = new JSONObject(responseMessage.toString());
                        // A response without historyId leaves -1, which the like handler rejects
                        // as an invalid item.
                        newHistoryId = responseJson.optInt("historyId", -1); // Default to -1 if historyId is missing

                        Log.i(TAG, "New history ID: " + newHistoryId);
                        int finalNewHistoryId = newHistoryId;
                        // The like click reads currentHistoryId on the main thread, so it is also
                        // written there.
                        runOnUiThread(() -> {
                            currentHistoryId = finalNewHistoryId;
                            Log.i(TAG, "Current New History ID: " + currentHistoryId);
                        });

                    } catch (JSONException e) {
                        Log.e("DEBUG", "Error parsing response: " + e.getMessage());
                    }

                }
                if (newHistoryId != -1) {
                    // Successfully added to history
                    Log.i(TAG, "Successfully saved conversion with history ID: " + newHistoryId);
                } else {
                    // Failed to add to history
                    Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                }

            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });

        // Shutdown does not cancel the queued save; it runs to the end on this executor's thread.
        executorService.shutdown();
    }

    // Helper to get the new history ID from the response
    private int getNewHistoryId(HttpURLConnection connection) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            JSONObject responseJson = new JSONObject(response.toString());
            return responseJson.getInt("historyId");
        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }
        return -1;
    }
//Handles the click event for the "like" icon to add or remove a favorite.
    private void handleLikeIconClick(boolean isLiked, int currentHistoryId) {
        // The id arguments are snapshots taken at click time, so later changes to the fields do
        // not alter this request. -1, which is the value before any save and after clearFields,
        // and any other id at or below 0 are rejected before any network call.
        if (currentHistoryId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + currentHistoryId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // The icon shows the requested state at once, before the server answers.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        // The activity's single-thread executor runs like and unlike requests one at a time, in
        // click order.
        executorService.submit(() -> {
            HttpURLConnection connection = null;
            try {
                // Requires userData to be set. Otherwise the catch below shows the generic error
                // toast.
                String userId = String.valueOf(userData.getUserId());
                String apiUrl = databaseURls.url+"/api/favourites";
                // This token is read from SharedPreferences under "auth_token", not from the
                // Intent extra kept in the token field.
                String token = getToken();

                String favoriteCheckUrl = apiUrl + "/user/" + userId + "/history/" + currentHistoryId;
                connection = (HttpURLConnection) new URL(favoriteCheckUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);

                int responseCode = connection.getResponseCode();
                // Only 200 counts as an existing favourite. Every other code, including server
                // errors, is read as "not a favourite".
                boolean favoriteExists = responseCode == HttpURLConnection.HTTP_OK;
                connection.disconnect();

                // A request is sent only when the wanted state differs from the server's;
                // otherwise only a toast is shown.
                if (isLiked && !favoriteExists) {
                    executeFavoriteOperation("POST", apiUrl + "/add", userId, currentHistoryId, token);
                } else if (!isLiked && favoriteExists) {
                    executeFavoriteOperation("DELETE", apiUrl + "/delete/user/" + userId + "/history/" + currentHistoryId, userId, currentHistoryId, token);
                } else {
                    String message = isLiked ? "Favorite already exists." : "Favorite does not exist.";
                    Log.i("Favorites", message);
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

    /**
     * Runs on the calling background thread, so all UI feedback goes through runOnUiThread.
     */
    private void executeFavoriteOperation(String method, String apiUrl, String userId, int currentHistoryId, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", userId);
            jsonBody.put("historyId", currentHistoryId);

            // Only POST sends the JSON body. DELETE carries the user and history ids in the URL
            // path.
            if (method.equals("POST")) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonBody.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = connection.getResponseCode();
            // Success means exactly 201 for POST and 204 for DELETE. Any other code, 200 included,
            // is reported as a failure.
            if ((method.equals("POST") && responseCode == HttpURLConnection.HTTP_CREATED) ||
                    (method.equals("DELETE") && responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                String message = method.equals("POST") ? "Added to favorites." : "Removed from favorites.";
                Log.i("Favorites", message);
                runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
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
//Updates the "like" icon's color and image based on the favorite status.
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("EnergyUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the favourites executor. Per-save executors are shut down where they are created.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }
//Navigates to the HomeActivity and passes the current userData.
    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);

        // Check if userData is valid
                if (userData != null) {
            // Navigation happens only when userData is set; otherwise a back click only logs.
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());

            // Pass the entire userData object to HomeActivity
            intent.putExtra("userData", userData);
            String token = userData.getToken();// Check the token at this point
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }
            if (token != null) {
                intent.putExtra("auth_token",token);  // Attach the token
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to HomeActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, and then HomeActivity is started.
        super.onBackPressed();
        gotoHome();
    }
    // AsyncTask for fetching converter name
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
        private TextView textView;
        private String url;
        private String token;  // Token to pass in the request header

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // getToken reads SharedPreferences on the main thread before the request starts.
            token = getToken();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(this.url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);  // Add the token

                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("EnergyUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {  // 200 - success response
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    return jsonResponse.getString("converterName");
                } else {
                    // Non-200 answers come back as "Error: <code>" and exceptions as null.
                    // onPostExecute treats both as failure.
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("EnergyUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String converterName) {
            super.onPostExecute(converterName);
            // Any result starting with "Error:" is treated as a failure, whatever its source.
            if (converterName != null && !converterName.startsWith("Error:")) {
                textView.setText(converterName);
            } else {
                Log.e("EnergyUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(EnergyUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }



    // AsyncTask for fetching units
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Uses the token from the Intent extra, whereas FetchConverterNameTask reads the
                // stored one.
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("EnergyUnitsActivity", "Response Code: " + responseCode);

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
                    Log.e("EnergyUnitsActivity", "Error response code: " + responseCode);
                    return null;
                }
            } catch (Exception e) {
                Log.e("EnergyUnitsActivity", "Exception: " + e.getMessage(), e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // All listeners below are attached only when the unit list loads and parses. On
            // failure, the spinners, buttons and input stay without handlers.
            if (response != null) {
                try {
                    // Each array element supplies one from unit and one to unit, so both spinners
                    // get one entry per element, in server order, with duplicates kept.
                    JSONArray array = new JSONArray(response);
                    List<String> fromUnitsList = new ArrayList<>();
                    List<String> toUnitsList = new ArrayList<>();

                    // Loop through the array and extract the unit names
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject unitObj = array.getJSONObject(i);

                        // Extract the 'fromUnit' and 'toUnit' names
                        String fromUnit = unitObj.getString("fromUnit");
                        String toUnit = unitObj.getString("toUnit");

                        // Add the units to their respective lists
                        fromUnitsList.add(fromUnit);
                        toUnitsList.add(toUnit);
                    }

                    // Set the adapter for the fromUnitSpinner
                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(EnergyUnitsActivity.this, R.layout.spinner_item, fromUnitsList);
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);
                    // Each setOnTouchListener call replaces the previous one on the same view, so
                    // only the last listener set on each spinner below stays in effect.
                    fromUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Set the adapter for the toUnitSpinner
                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(EnergyUnitsActivity.this, R.layout.spinner_item, toUnitsList);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);
                    toUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Set OnTouchListener for fromUnitSpinner to handle the selection
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertEnergy();  // Handle the conversion when the touch is released
                        }
                        return false;
                    });

// Set OnTouchListener for toUnitSpinner to handle the selection
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertEnergy();  // Handle the conversion when the touch is released
                        }
                        return false;
                    });

// Set OnTouchListener for fromUnitSpinner (on touch)
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        // The item-selected listener is attached on touch and re-created on every
                        // touch event, so selections made in code before the first touch do not
                        // trigger a conversion. Once attached, it also fires for code-driven
                        // changes, so clearFields removes it before it resets the spinners.
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Handle the conversion when an item is selected
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertEnergy();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // No action needed
                            }
                        });
                        // Returning false lets the spinner handle the touch itself and open its
                        // dropdown.
                        return false;  // Allow default behavior to open the spinner dropdown
                    });

// Set OnTouchListener for toUnitSpinner (on touch)
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        // Same rule as the from spinner: attached on touch and re-created on each
                        // touch event.
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Handle the conversion when an item is selected
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertEnergy();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // No action needed
                            }
                        });
                        return false;  // Allow default behavior to open the spinner dropdown
                    });

                    // This watcher is added only after the unit list arrives, so typing before
                    // then triggers neither conversion nor save.
                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            convertEnergy();  // Call convertEnergy on text change

                            // Remove any previous callback if text is still being typed
                            if (saveRunnable != null) {
                                // Debounce: each change cancels the pending save and schedules a
                                // new one, so only the value standing 2 seconds after the last
                                // change is saved. Example: typing "1", "2", "3" within a second
                                // leads to one save, for "123".
                                handler.removeCallbacks(saveRunnable);
                            }

                            // Set up a delayed task that saves the conversion result
                            saveRunnable = () -> {
                                // Read when the runnable fires, not when it was scheduled, so it
                                // sees the latest text and result.
                                String enteredValue = enterValues.getText().toString().trim();
                                String resultValue = result.getText().toString().trim();

                                // Ensure both values are not empty or zero before proceeding. A zero
                                // result reads "0 (unit)", or "0E0 (unit)" in scientific notation.
                                if (!enteredValue.isEmpty() && !resultValue.isEmpty() && !resultValue.matches("-?0(E0)? .*")) {
                                    // The saved unit names are the spinner labels, which the find
                                    // endpoint receives as fromUnit and toUnit.
                                    String fromUnit = fromUnitSpinner.getSelectedItem().toString();
                                    String toUnit = toUnitSpinner.getSelectedItem().toString();
                                    saveConversionResult(fromUnit, enteredValue, toUnit, resultValue);
                                }
                            };

                            // Delay the execution of the saveRunnable
                            long delayMillis = 2000;  // 2 seconds delay
                            handler.postDelayed(saveRunnable, delayMillis);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });


                    // This listener is replaced by the one set further below on the same button,
                    // which also checks for empty input.
                    showAllUnitsButton.setOnClickListener(v -> {

                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);

                    });

                    // Set again further below with the same action.
                    clearButton.setOnClickListener(v -> clearFields());

                    // Gives saveRunnable an initial value; the text watcher replaces it with its
                    // own runnable on each change.
                    saveRunnable = () -> {
                        String enteredValue = enterValues.getText().toString().trim();
                        String resultValue = result.getText().toString().trim();

                        if (!enteredValue.isEmpty() && !resultValue.isEmpty() && !resultValue.matches("-?0(E0)? .*")) {
                            String fromUnit = fromUnitSpinner.getSelectedItem().toString();
                            String toUnit = toUnitSpinner.getSelectedItem().toString();
                            saveConversionResult(fromUnit, enteredValue, toUnit, resultValue);
                        }
                    };
                    likeIcon.setTag(isLiked); // Default unliked state
                    likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
                    // The flag flips before the server call. The color is set here and again in
                    // updateLikeIcon from the handler.
                    likeIcon.setOnClickListener(v -> {
                        isLiked = !isLiked; // Toggle the like state
                        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE); // Set color based on state
                        handleLikeIconClick(isLiked, currentHistoryId); // Call the method to handle the like action
                    });


                    // Same insets handling as in onCreate, registered again once units are loaded.
                    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                        return insets;
                    });

                    clearButton.setOnClickListener(v -> clearFields());

                    // The arrow opens the dropdown only after a value has been entered.
                    idFromDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // A touch is passed on first, so the spinner's touch listener installs
                            // the item-selected listener and a unit picked from the list converts.
                            fromUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            fromUnitSpinner.performClick();  // Programmatically open the dropdown
                        }
                    });

                    idToDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();  // Programmatically open the dropdown
                        }
                    });


                    showAllUnitsButton.setOnClickListener(v -> {
                        isFieldClicked = true;

                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            showAllUnitConversions();

                            // Make the layout visible after the click
                            allConversionsLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (JSONException e) {
                    Log.e("EnergyUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("EnergyUnitsActivity", "Failed to fetch units.");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetch the token at the start to ensure the user is authenticated
        String userToken = getToken();

        // onStart also runs when returning from another screen, so the stored token is rechecked
        // each time the activity becomes visible.
        if (isTokenExpired(userToken)) {
            logoutUser();  // Log the user out if the token is expired
        }
    }

    // Method to check if the token is expired
    private boolean isTokenExpired(String token) {
        // A null token (none stored) counts as not expired. Only a value with
        // exactly three dot-separated parts is inspected. Any other shape falls through to the
        // final return false, so it counts as not expired and causes no logout.
        if (token == null) {
            return false;
        }
        String[] tokenParts = token.split("\\.");
        if (tokenParts.length == 3) {
            String encodedPayload = tokenParts[1];
            // The middle part is decoded with the URL-safe Base64 alphabet, where '-' and '_'
            // stand in for '+' and '/'.
            String decodedPayload = new String(Base64.decode(encodedPayload, Base64.URL_SAFE));

            try {
                // "exp" is read as seconds since the epoch. When it is absent it becomes 0, and
                // since the current time is always past 0, such a token is reported as expired.
                JSONObject jsonPayload = new JSONObject(decodedPayload);

                // Retrieve the expiration time (exp) in seconds since epoch
                long exp = jsonPayload.optLong("exp", 0);

                // Check if the current time is beyond the token expiration time
                long currentTime = System.currentTimeMillis() / 1000;  // Current time in seconds

                // The comparison is strict and in whole seconds. With exp = 100, a clock reading
                // of 100.9 s truncates to 100 and is still valid, while 101 s is expired.
                return currentTime > exp;

            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
                // A payload that is not valid JSON is treated as not expired, the same as a
                // wrongly shaped token.
                return false;  // Token is malformed
            }
        }
        return false;  // Token is malformed
    }

    // Method to log out the user
    private void logoutUser() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // clear() removes every key in MetricMatePrefs, including user_data and auth_token.
        prefs.edit().clear().apply();  // Clear saved user data

        // Redirect to the LoginActivity
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK discards the whole back stack, so Back cannot return here after
        // logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();  // Close the current activity
    }

}

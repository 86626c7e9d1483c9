/*
 * Converts a speed typed by the user between units loaded from a remote converter API, shows
 * either one result or a table of all units, and saves each conversion to the user's history,
 * where it can be liked as a favorite. onCreate reads the stored user and token and starts two
 * background fetches. Only when the unit list arrives does FetchUnitsTask fill both spinners and
 * attach the spinner, text, clear, like and dropdown listeners, so none of them respond before
 * then. Each text change recomputes the result at once; after a two-second pause,
 * saveConversionResult finds or creates a history entry and stores its id in currentHistoryId on
 * the UI thread. The like icon uses that id to add or remove a favorite, and token checks in
 * onCreate and onStart send the user to login once the token's exp has passed.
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

public class SpeedUnitsActivity extends AppCompatActivity {

    private static final String TAG = "DEBUG";
    private Spinner fromUnitSpinner, toUnitSpinner;
    private EditText enterValues;
    private TextView unitNameText, result;
    private TableLayout resultTable;
    private LinearLayout clearButton, showAllUnitsButton, allConversionsLayout;
    private UserData userData;
    /**
     * Token passed in the launching intent. FetchUnitsTask and saveConversionResult send it, while
     * the converter-name fetch and the favorite requests read the token stored in preferences
     * instead.
     */
    private String token;
    private ImageView likeIcon, idFromDropDown, idToDropDown, backicon;
    /**
     * Flipped by each like tap, and flipped back when handleLikeIconClick rejects the tap.
     */
    private boolean isLiked = false;  // Declare isLiked as a class-level variable
    private boolean currentHistoryIdCheck = false;
    /**
     * A single worker thread, so favorite requests from repeated taps run one after another in tap
     * order; shut down in onDestroy.
     */
    private ExecutorService executorService;
    /**
     * Created on the main thread along with the activity, so the delayed save runnables posted to
     * it run on the UI thread, where reading the views is allowed.
     */
    private final Handler handler = new Handler();
    private static final long DELAY_MILLIS = 3000;
    /**
     * Id of the history entry matching the conversion on screen. -1 means none is known yet, and
     * handleLikeIconClick rejects any id at or below 0. It is only written inside runOnUiThread.
     */
    private int currentHistoryId = -1;
    /**
     * The pending delayed save, kept so the next text change can cancel it before scheduling a new
     * one.
     */
    private Runnable saveRunnable;
    private boolean isFirstOpen = true;
    private boolean isFieldClicked = false;
    /**
     * Supplies the base URL that prefixes every API path below.
     */
    private DatabaseURls databaseURls = new DatabaseURls();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars; the insets listener at the end of onCreate
        // pads the root view back inside them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_units);

        // Initialize UI components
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

        // Initialize ExecutorService
        executorService = Executors.newSingleThreadExecutor();

        // Retrieve User Data
        retrieveUserData();

        // Retrieve the token from the intent
        token = getIntent().getStringExtra("auth_token");

        // Fetch and display converter name
        new FetchConverterNameTask(unitNameText, databaseURls.url + "/api/converters/7").execute();

        // Fetch units from API
        fetchUnitsFromApi(databaseURls.url + "/api/converterdata/converter/7");

        // The back arrow goes to HomeActivity the same way the system back button does.
        backicon.setOnClickListener(view -> gotoHome());

        // Check token expiration
        if (isTokenExpired(token)) {
            // This checks the intent token; onStart checks the one in preferences. A null token is
            // not treated as expired, so with no token passed the screen stays open.
            logoutUser();
        }

        // Adjust layout insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            // Pads the root view by the system-bar insets so that controls are not hidden under
            // the status or navigation bar.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Rebuilds userData from the JSON saved under user_data. Missing fields fall back to username
     * N/A and userId -1, so a stored object without userId still yields a userData whose id is -1.
     * Only absent, empty or unparsable JSON leaves userData null, which makes saveConversionResult
     * stop and gotoHome stay on this screen.
     */
    private void retrieveUserData() {
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        String userJson = preferences.getString("user_data", null);

        if (userJson != null && !userJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                String username = jsonObject.optString("username", "N/A");
                int userId = jsonObject.optInt("userId", -1);
                // Kept in userData for gotoHome to forward; the conversion requests use the intent
                // token instead.
                String token = jsonObject.optString("token", null);

                // Store token and user data in the UserData object
                userData = new UserData();
                userData.setUserId(userId);
                userData.setUsername(username);
                userData.setToken(token);  // Store token in userData

                Log.d(TAG, "Token successfully retrieved and assigned.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("HomeActivity", "UserData JSON is null or empty.");
        }
    }

    // Fetch units from the API
    private void fetchUnitsFromApi(String url) {
        // Runs FetchUnitsTask, whose onPostExecute sets up the spinners and all the conversion
        // listeners.
        new FetchUnitsTask().execute(url);
    }

    /**
     * Shows a warning that can only be dismissed; the OK button has no listener, so tapping it
     * just closes the dialog.
     */
    private void showAlertDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Input Required")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Normalises the input to m/s by dividing by the factor of the selected From unit;
     * updateConversionTable then multiplies by each unit's factor. For example, 36 km/h / 3.6 = 10
     * m/s, which gives 22.369362921 in the mi/h row and 600 in the m/min row. Empty or non-numeric
     * input gives a table of zeros.
     */
    private void showAllUnitConversions() {
        double inputSpeed = 0.0;
        try {
            inputSpeed = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException ignored) {
            // Invalid input leaves the speed at 0
        }
        updateConversionTable(inputSpeed / getSpeedConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }

    /**
     * Resets the input, result, table, both spinners (to position 0), the like state and
     * currentHistoryId. After clearing, a like is rejected until a new conversion has been saved.
     */
    private void clearFields() {
        enterValues.setText("");
        // Clearing the input fires the text watcher, which converts 0 and writes "0 (unit)" into
        // the result, so the result must be cleared after it. The save that the watcher schedules
        // later finds the input empty and does nothing.
        result.setText("");
        resultTable.removeAllViews();
        allConversionsLayout.setVisibility(View.GONE);

        // Without this, an item-selected listener installed by a touch would take the resets below
        // for a choice with no value and show the alert; the next touch installs it again.
        fromUnitSpinner.setOnItemSelectedListener(null);
        toUnitSpinner.setOnItemSelectedListener(null);
        fromUnitSpinner.setSelection(0);
        toUnitSpinner.setSelection(0);

        isLiked = false;
        updateLikeIcon(false);
        currentHistoryId = -1;
    }

    /**
     * Converts the input from the From unit to the To unit with factors relative to m/s: value *
     * toFactor / fromFactor. For example, 10 km/h to mi/h is 10 * 2.2369362921 / 3.6 =
     * 6.2137119225. Empty or non-numeric input is treated as 0, and the delayed save then ignores
     * that result.
     */
    private void convertSpeed() {
        double inputSpeed = 0.0;
        try {
            inputSpeed = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException ignored) {
            // Invalid input leaves the speed at 0
        }

        // Factors are chosen by list position, not by unit name, so this relies on the API listing
        // units in the same order as getSpeedConversionFactor.
        double fromFactor = getSpeedConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        double toFactor = getSpeedConversionFactor(toUnitSpinner.getSelectedItemPosition());

        double convertedSpeed = (fromFactor != 0 && toFactor != 0) ? (inputSpeed * toFactor / fromFactor) : 0;

        // Shows up to ten decimals with trailing zeros dropped: 2.5 prints as 2.5, and one third
        // as 0.3333333333.
        DecimalFormat decimalFormat = new DecimalFormat("#.##########");
        String formattedResult = decimalFormat.format(convertedSpeed);
        String toUnit = toUnitSpinner.getSelectedItem().toString();
        // The save runnable skips results that match "0" followed by a space, so it depends on the
        // number coming first with a space before the unit.
        String resultText = formattedResult + " (" + toUnit + ")";

        result.setText(resultText);
    }

    /**
     * Each row multiplies the input, already turned into m/s, by a factor relative to m/s. For
     * example, 2 m/s gives 7.2 in the km/h row.
     */
    private void updateConversionTable(double inputSpeed) {
        String[] units = {
                "Meter/second [m/s]", "Kilometer/hour [km/h]", "Mile/hour [mi/h]", "Meter/hour [m/h]",
                "Meter/minute [m/min]", "Kilometer/minute [km/min]", "Kilometer/second [km/s]",
                "Centimeter/hour [cm/h]", "Centimeter/minute [cm/min]", "Centimeter/second [cm/s]",
                "Millimeter/hour [mm/h]", "Millimeter/minute [mm/min]", "Millimeter/second [mm/s]",
                "Foot/hour [ft/h]", "Foot/minute [ft/min]"
        };

        // Kept in the same order as the switch in getSpeedConversionFactor. Row i uses units[i]
        // with conversionFactors[i], so the two arrays must stay the same length.
        double[] conversionFactors = {
                1.0, 3.6, 2.2369362921, 3600, 60, 0.06, 0.001,
                360000, 6000, 100, 3600000, 60000, 1000,
                11811.023622, 196.8503937
        };

        // The table is rebuilt from scratch on every call, so repeated taps don't stack rows.
        resultTable.removeAllViews();

        for (int i = 0; i < units.length; i++) {
            TableRow row = new TableRow(this);
            row.setBackgroundResource(R.drawable.table_row_background);

            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            // Margins and paddings here are raw pixels, not dp.
            layoutParams.setMargins(5, 5, 5, 5);
            row.setLayoutParams(layoutParams);

            TextView unitName = new TextView(this);
            unitName.setText(units[i]);
            unitName.setTextColor(getResources().getColor(android.R.color.white));
            unitName.setPadding(16, 16, 16, 16);

            TextView unitValue = new TextView(this);
            double convertedValue = inputSpeed * conversionFactors[i];
            DecimalFormat decimalFormat = new DecimalFormat("#.##########");
            String formattedValue = decimalFormat.format(convertedValue);
            unitValue.setText(formattedValue);
            unitValue.setTextColor(getResources().getColor(android.R.color.white));
            unitValue.setPadding(16, 16, 16, 16);

            row.addView(unitName);
            row.addView(unitValue);

            resultTable.addView(row);

            // A 25-pixel transparent spacer goes between rows but not after the last row, so 15
            // units give 14 spacers.
            if (i < units.length - 1) {
                View separator = new View(this);
                TableLayout.LayoutParams separatorParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        25
                );
                separator.setLayoutParams(separatorParams);
                separator.setBackgroundColor(Color.TRANSPARENT);
                resultTable.addView(separator);
            }
        }
    }

    /**
     * Maps a spinner position to how many of that unit equal 1 m/s; for example, position 1
     * returns 3.6 because 1 m/s is 3.6 km/h. Any other position, including -1 when nothing is
     * selected, returns 1.0 and so behaves like m/s.
     */
    private double getSpeedConversionFactor(int position) {
        switch (position) {
            case 0:
                return 1.0;       // m/s
            case 1:
                return 3.6;       // km/h
            case 2:
                return 2.2369362921;    // mi/h
            case 3:
                return 3600.0;          // m/h
            case 4:
                return 60.0;            // m/min
            case 5:
                return 0.06;            // km/min
            case 6:
                return 0.001;           // km/s
            case 7:
                return 360000.0;        // cm/h
            case 8:
                return 6000.0;          // cm/min
            case 9:
                return 100.0;           // cm/s
            case 10:
                return 3600000.0;       // mm/h
            case 11:
                return 60000.0;         // mm/min
            case 12:
                return 1000.0;          // mm/s
            case 13:
                return 11811.023622;    // ft/h
            case 14:
                return 196.8503937;     // ft/min
            default:
                return 1.0;
        }
    }

    /**
     * Reads the token stored under auth_token in preferences, which can differ from the token
     * field taken from the intent. Returns null when none is stored.
     */
    private String getToken() {
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return preferences.getString("auth_token", null);
    }

    /**
     * Loads the converter's display name for the title. It returns the name on HTTP 200, "Error:
     * <code>" on any other status and null on any exception; onPostExecute shows either the name
     * or a toast.
     */
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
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
            // Read on the UI thread before the request starts; doInBackground only uses the copy
            // in this field.
            token = getToken();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                URL urlObj = new URL(url);
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                Log.d("SpeedUnitsActivity", "Response Code: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();

                    // getString throws when converterName is missing; that lands in the catch,
                    // which returns null.
                    return new JSONObject(response.toString()).getString("converterName");
                } else {
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("SpeedUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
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
            // A real name starting with "Error:" would also be taken as a failure, since that
            // prefix is the only error marker.
            if (result != null && !result.startsWith("Error:")) {
                textView.setText(result);
            } else {
                Log.e("SpeedUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(SpeedUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads the converter's unit pairs, then on the UI thread builds the spinners and attaches
     * the conversion, save, like and dropdown listeners. It returns the raw body on HTTP 200 and
     * null otherwise; in that case the spinners stay empty and no listeners are attached.
     */
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urls[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Reads the activity's token field, which onCreate sets before this task is
                // started.
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                Log.d("SpeedUnitsActivity", "Response Code: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    return response.toString();
                } else {
                    Log.e("SpeedUnitsActivity", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("SpeedUnitsActivity", "Exception: " + e.getMessage(), e);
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
                    // Parse the API response
                    JSONArray jsonArray = new JSONArray(response);
                    List<String> fromUnits = new ArrayList<>();
                    List<String> toUnits = new ArrayList<>();

                    // Each array element adds one entry to each list, so both spinners hold the
                    // same number of items and position i in each comes from element i.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fromUnit = jsonObject.getString("fromUnit");
                        String toUnit = jsonObject.getString("toUnit");
                        fromUnits.add(fromUnit);
                        toUnits.add(toUnit);
                    }

                    // Populate the "From" spinner with the fetched units
                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(SpeedUnitsActivity.this, R.layout.spinner_item, fromUnits);
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);
                    fromUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Populate the "To" spinner with the fetched units
                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(SpeedUnitsActivity.this, R.layout.spinner_item, toUnits);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);
                    toUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Convert when a spinner is released
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertSpeed();
                        }
                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertSpeed();
                        }
                        return false;
                    });

                    // On each touch this installs a fresh item-selected listener and returns false
                    // so the spinner still opens. The listener alerts on empty input and otherwise
                    // converts. Because it is only attached once a touch happens, the selection
                    // made when the adapter is set does not trigger it.
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String enterValuesText = enterValues.getText().toString();
                                if (enterValuesText.isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertSpeed();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // Do nothing
                            }
                        });
                        return false;
                    });

                    // Same as the From spinner: each touch re-installs the listener for the To
                    // side.
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                String enterValuesText = enterValues.getText().toString();
                                if (enterValuesText.isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertSpeed();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                // Do nothing
                            }
                        });
                        return false;
                    });

                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // Do nothing
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The result is recomputed at once on every keystroke; only the
                            // history save is delayed.
                            convertSpeed();

                            if (saveRunnable != null) {
                                // Cancels the save still waiting from the previous keystroke, so
                                // quickly typing 1, 2, 0 saves 120 once rather than 1, 12 and 120.
                                handler.removeCallbacks(saveRunnable);
                            }

                            // The values are read when the delay ends, not when the key is
                            // pressed, so the saved pair is whatever is on screen 2 s after the
                            // last change. A zero result ("0 (unit)") is not saved.
                            saveRunnable = () -> {
                                String enteredValue = enterValues.getText().toString().trim();
                                String conversionResult = result.getText().toString().trim();

                                if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0 .*")) {
                                    saveConversionResult(
                                            fromUnitSpinner.getSelectedItem().toString(),
                                            enteredValue,
                                            toUnitSpinner.getSelectedItem().toString(),
                                            conversionResult
                                    );
                                }
                            };

                            long delayMillis = 2000;
                            handler.postDelayed(saveRunnable, delayMillis);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Do nothing
                        }
                    });

                    showAllUnitsButton.setOnClickListener(v -> {
                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);
                    });

                    clearButton.setOnClickListener(v -> clearFields());

                    saveRunnable = () -> {
                        String enteredValue = enterValues.getText().toString().trim();
                        String conversionResult = result.getText().toString().trim();

                        if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0 .*")) {
                            saveConversionResult(
                                    fromUnitSpinner.getSelectedItem().toString(),
                                    enteredValue,
                                    toUnitSpinner.getSelectedItem().toString(),
                                    conversionResult
                            );
                        }
                    };

                    likeIcon.setTag(isLiked);
                    likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
                    // Each tap flips the state and recolours the icon at once; handleLikeIconClick
                    // then checks the current history id and may flip both back.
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

                    clearButton.setOnClickListener(v -> clearFields());

                    // The arrow icon opens the From list only when a value has been entered;
                    // otherwise it shows the same alert as the spinner.
                    idFromDropDown.setOnClickListener(v -> {
                        String enterValuesText = enterValues.getText().toString();
                        if (enterValuesText.isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // A touch is passed on first, so the spinner's touch listener installs
                            // the item-selected listener and a unit picked from the list converts.
                            fromUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            fromUnitSpinner.performClick();
                        }
                    });

                    // Mirrors the From arrow for the To spinner.
                    idToDropDown.setOnClickListener(v -> {
                        String enterValuesText = enterValues.getText().toString();
                        if (enterValuesText.isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }
                    });

                    // Shows an alert on empty input; otherwise fills and shows the full table.
                    showAllUnitsButton.setOnClickListener(v -> {
                        isFieldClicked = true;
                        String enterValuesText = enterValues.getText().toString();
                        if (enterValuesText.isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            showAllUnitConversions();
                            allConversionsLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (JSONException e) {
                    // A missing fromUnit or toUnit in any element aborts here, before any listener
                    // is attached, so the screen does not react to input.
                    Log.e("SpeedUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("SpeedUnitsActivity", "Failed to fetch units.");
            }
        }
    }

    /**
     * Stores one conversion in the user's history unless an identical one exists, and in both
     * cases records the entry id in currentHistoryId. Three requests run in order: look up the
     * converter-data id for the unit pair, fetch the user's history, then POST a new entry if
     * needed. Any failure only logs and leaves currentHistoryId as it was.
     */
    private void saveConversionResult(String fromUnit, String fromValue, String toUnit, String toValue) {
        // A new executor is created per call and shut down right after submitting; shutdown still
        // lets the queued task run to the end. It shadows the field of the same name, so onDestroy
        // does not stop these saves.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> {
            HttpURLConnection historyConnection = null;
            HttpURLConnection converterDataConnection = null;

            try {
                // When user_data lacked userId, the id is -1, which still passes the null check
                // below as the string "-1".
                String userId = userData != null ? String.valueOf(userData.getUserId()) : null;
                Log.i("DEBUG", "User ID: " + userId);

                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }

                // Fetch converter_data_id from converterdata API
                String encodedFromUnit = URLEncoder.encode(fromUnit, "UTF-8");
                String encodedToUnit = URLEncoder.encode(toUnit, "UTF-8");
                String converterDataUrl = databaseURls.url + "/api/converterdata/find?fromUnit=" + encodedFromUnit + "&toUnit=" + encodedToUnit;

                URL converterUrl = new URL(converterDataUrl);
                converterDataConnection = (HttpURLConnection) converterUrl.openConnection();
                converterDataConnection.setRequestMethod("GET");
                converterDataConnection.setRequestProperty("Authorization", "Bearer " + token);

                // getInputStream throws on HTTP error statuses; that ends in the outer catch with
                // only a log.
                InputStream inputStream = converterDataConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                bufferedReader.close();

                Log.i("DEBUG", "Converter Data Response: " + responseBuilder.toString());

                int converterDataId;
                try {
                    // The body must be a bare integer such as 42; a JSON or text body stops the
                    // save here.
                    converterDataId = Integer.parseInt(responseBuilder.toString().trim());
                    Log.i("DEBUG", "Converter Data ID: " + converterDataId);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }

                // Check for existing history entry
                String historyCheckUrl = databaseURls.url + "/api/history/user/" + userId;
                URL historyUrl = new URL(historyCheckUrl);
                historyConnection = (HttpURLConnection) historyUrl.openConnection();
                historyConnection.setRequestMethod("GET");
                historyConnection.setRequestProperty("Authorization", "Bearer " + token);

                InputStream historyInputStream = historyConnection.getInputStream();
                InputStreamReader historyInputStreamReader = new InputStreamReader(historyInputStream);
                BufferedReader historyBufferedReader = new BufferedReader(historyInputStreamReader);

                // The builder is emptied and reused for the history body.
                responseBuilder.setLength(0);
                while ((line = historyBufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                historyBufferedReader.close();
                Log.i("DEBUG", "History Response: " + responseBuilder.toString());

                JSONArray historyArray = new JSONArray(responseBuilder.toString());
                boolean historyExists = false;
                int newHistoryId = -1;

                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyObject = historyArray.getJSONObject(i);
                    Log.i("DEBUG", "Checking history entry: fromUnit=" + historyObject.getString("fromUnit") + ", fromValue=" + historyObject.getString("fromValue") + ", toUnit=" + historyObject.getString("toUnit") + ", toValue=" + historyObject.getString("toValue"));
                    // Matching uses exact strings, so 10 and 10.0 count as different inputs, and
                    // toValue is compared with the full result text, unit suffix included.
                    if (historyObject.getString("fromUnit").equals(fromUnit) &&
                            historyObject.getString("fromValue").equals(fromValue) &&
                            historyObject.getString("toUnit").equals(toUnit) &&
                            historyObject.getString("toValue").equals(toValue)) {
                        Log.i("DEBUG", "History entry exists.");
                        historyExists = true;
                        newHistoryId = historyObject.getInt("historyId");
                        break;
                    }
                }

                // When a matching entry exists, nothing is posted and its id becomes
                // currentHistoryId, as on the insert path.
                if (historyExists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    int foundHistoryId = newHistoryId;
                    runOnUiThread(() -> currentHistoryId = foundHistoryId);
                    if (newHistoryId != -1) {
                        Log.i("DEBUG", "Successfully saved conversion with history ID: " + newHistoryId);
                    } else {
                        Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                    }
                    return;
                }

                // Save new history entry
                String addHistoryUrl = databaseURls.url + "/api/history/add";
                URL url = new URL(addHistoryUrl);
                // The finished GET is disconnected before the variable is reused, because the
                // finally block only closes whichever connection the variable holds at the end.
                historyConnection.disconnect();
                historyConnection = (HttpURLConnection) url.openConnection();
                historyConnection.setRequestMethod("POST");
                historyConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                historyConnection.setRequestProperty("Accept", "application/json");
                historyConnection.setRequestProperty("Authorization", "Bearer " + token);
                historyConnection.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();
                // userId is sent as a JSON string. converterIdFk 7 matches the converter id in the
                // two fetch paths used in onCreate.
                jsonParam.put("userId", userId);
                jsonParam.put("fromUnit", fromUnit);
                jsonParam.put("fromValue", fromValue);
                jsonParam.put("toUnit", toUnit);
                jsonParam.put("toValue", toValue);
                // Sends the date only, formatted in the device's default time zone.
                jsonParam.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                jsonParam.put("converterIdFk", 7);
                jsonParam.put("converterDataIdFk", converterDataId);

                try (OutputStream os = historyConnection.getOutputStream()) {
                    byte[] input = jsonParam.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                    return;
                }

                int responseCode = historyConnection.getResponseCode();
                Log.i("DEBUG", "Response Code: " + responseCode);

                // Read response from server
                StringBuilder response = new StringBuilder();
                InputStream in;
                // For 4xx and 5xx statuses the body comes from the error stream, because
                // getInputStream would throw.
                if (responseCode >= 400) {
                    in = historyConnection.getErrorStream();
                    Log.e("DEBUG", "Error response from server:");
                } else {
                    in = historyConnection.getInputStream();
                    Log.i("DEBUG", "Success response from server:");
                }

                try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine);
                    }
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in reading response: " + e.getMessage());
                    return;
                }

                // An empty body leaves currentHistoryId unchanged.
                if (response.length() == 0) {
                    Log.e("DEBUG", "Received empty response from server.");
                    return;
                }

                // Parse the response to get the new history ID
                try {
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // A body without historyId gives -1, which is still written to
                    // currentHistoryId, so later likes are rejected.
                    newHistoryId = jsonResponse.optInt("historyId", -1);
                    Log.i("DEBUG", "New history ID: " + newHistoryId);

                    int finalNewHistoryId = newHistoryId;
                    runOnUiThread(() -> {
                        currentHistoryId = finalNewHistoryId;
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
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
            } finally {
                // Close the connections that were opened
                if (historyConnection != null) {
                    historyConnection.disconnect();
                }
                if (converterDataConnection != null) {
                    converterDataConnection.disconnect();
                }
            }
        });

        executorService.shutdown();
    }

    /**
     * Reads a connection's success body and returns its historyId. It returns -1 when reading or
     * parsing fails, including when the historyId key is missing. The local variable shadows the
     * field, so the field is not changed.
     */
    private int getNewHistoryId(HttpURLConnection connection) {
        int currentHistoryId = -1; // Default value
        try {
            // Read the response from the API
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            // Parse the response to extract the historyId
            JSONObject jsonResponse = new JSONObject(response.toString());
            currentHistoryId = jsonResponse.getInt("historyId");
        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }
        return currentHistoryId;
    }

    /**
     * Adds or removes a favorite for historyId so that it matches isLiked, the state the tap has
     * just set. It first asks the server whether the favorite exists, then POSTs, DELETEs or only
     * shows a toast. Requests run on the shared single-thread executor, so a second tap's check
     * sees the result of the first tap's change.
     */
    private void handleLikeIconClick(boolean isLiked, int historyId) {
        // Ids at or below 0 mean no conversion has been saved yet, as with the initial -1.
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // This is called from the click on the UI thread, so the icon image changes right away;
        // the click handler only set the tint.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        executorService.submit(() -> {
            HttpURLConnection connection = null;
            try {
                String userId = String.valueOf(userData.getUserId());
                String favoritesUrlBase = databaseURls.url + "/api/favourites";
                // Uses the preferences token, not the intent token used by the conversion
                // requests.
                String token = getToken();

                String checkUrl = favoritesUrlBase + "/user/" + userId + "/history/" + historyId;
                URL url = new URL(checkUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);

                int responseCode = connection.getResponseCode();
                // Any status other than 200, including 404, counts as not in favorites.
                boolean exists = responseCode == 200;
                // Closed before the follow-up request, which opens its own connection.
                connection.disconnect();

                if (isLiked && !exists) {
                    executeFavoriteOperation("POST", favoritesUrlBase + "/add", userId, historyId, token);
                } else if (!isLiked && exists) {
                    executeFavoriteOperation("DELETE", favoritesUrlBase + "/delete/user/" + userId + "/history/" + historyId, userId, historyId, token);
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

    /**
     * Sends one favorite change from the executor thread and shows a toast with the outcome. Only
     * a POST carries the userId and historyId body, since the DELETE URL already names both.
     * Success means 201 for POST and 204 for DELETE, so a DELETE answered with 200 is reported as
     * failed.
     */
    private void executeFavoriteOperation(String method, String apiUrl, String userId, int historyId, String token) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(apiUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("userId", userId);
            jsonParam.put("historyId", historyId);

            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonParam.toString().getBytes("utf-8");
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
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets both the tint and the drawable, unlike the click handler, which only tints.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("SpeedUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a queued favorite request finish but accepts no new ones.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Starts HomeActivity with userData and its token as extras. When userData is null nothing
     * starts, and the user stays on this screen.
     */
    private void gotoHome() {
        Intent intent = new Intent(SpeedUnitsActivity.this, HomeActivity.class);

        // Pass the entire userData object, which includes the token
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);

            // Add the token to the intent extras
            String token = userData.getToken();

            if (userData.getToken() != null) {
                Log.d(TAG, "Token is set.");
            } else {
                Log.e(TAG, "Token is not set, check the authentication process.");
            }


            if (token != null) {
                intent.putExtra("auth_token", token);
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to HomeActivity.");
            }

            // Start HomeActivity
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes this screen; HomeActivity is then started in its place.
        super.onBackPressed();

        gotoHome();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Check token validity on activity start
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * This reads the JWT's exp claim without checking the signature. It returns true only when a
     * three-part token has an exp that has already passed, so a null token (none stored) counts
     * as not expired.
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        // Split the JWT to get the payload part
        String[] split = token.split("\\.");
        if (split.length == 3) {
            String payload = split[1];
            // URL_SAFE decoding accepts the "-" and "_" characters that JWT segments use; the
            // decoded payload is JSON text.
            String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));

            try {
                JSONObject jsonObject = new JSONObject(decodedPayload);
                // A payload without exp gets 0, and any current time is greater than that, so such
                // a token counts as expired.
                long exp = jsonObject.optLong("exp", 0);
                // exp is in seconds, so the milliseconds are divided down. With exp 1000 the token
                // counts as expired from second 1001 on, because the comparison is strictly
                // greater.
                return (System.currentTimeMillis() / 1000) > exp;
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
                // A payload that is not valid JSON is treated as not expired.
                return false;
            }
        }
        return false;
    }

    private void logoutUser() {
        // Clear user token and other session-related data
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        // clear() removes every key in MetricMatePrefs, user_data as well as auth_token.
        preferences.edit().clear().apply();

        // Redirect to login activity
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so pressing back
        // from login cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish(); // Close the current activity
    }

}

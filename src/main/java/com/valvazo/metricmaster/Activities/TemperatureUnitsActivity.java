/*
 * Runs a temperature converter screen backed by a REST server. On creation it reads the stored
 * user and fetches the converter name and the list of unit pairs. Only when that list arrives does
 * it fill the two spinners and wire the input listeners. Typing converts at once through formulas
 * keyed by spinner position and, after a pause, saves the pair to the user's history on a worker
 * thread. The id of that history entry, kept in currentHistoryId, is what the like icon adds to or
 * removes from favourites, and token checks in onCreate and onStart send the user to login once
 * the token has expired.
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

/**
 * Every request sends a bearer token, but the token comes from three places. The token field holds
 * the launching intent's auth_token extra and serves the unit list and history saves. getToken
 * reads auth_token from MetricMatePrefs for the name, favourites and the onStart check. userData
 * carries the token from the stored user_data JSON on to HomeActivity.
 */
public class TemperatureUnitsActivity extends AppCompatActivity {
    private Spinner fromUnitSpinner, toUnitSpinner;
    private TextView result, unitNameText;
    private TableLayout resultTable;
    private LinearLayout clearButton, showAllUnitsButton, allConversionsLayout;
    private ImageView likeIcon, backicon, idFromDropDown, idToDropDown;

    private EditText enterValues;
    /**
     * Flipped by each like tap before the server is asked; clearFields sets it false, and a tap
     * with no saved entry flips it back.
     */
    private boolean isLiked = false;
    private boolean currentHistoryIdCheck = false;
    /**
     * Single worker for favourite requests, so taps are handled one after another in tap order;
     * history saves use executors of their own, and onDestroy shuts this one down.
     */
    private ExecutorService executorService;

    private static final String TAG ="DEBUG";

    private UserData userData;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the main looper
     * and the debounced save reads the views on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Holds the pending debounced save, so each keystroke can cancel the one before it.
     */
    private Runnable saveRunnable;
    private static final long DELAY_MILLIS = 3000;

    private String token;

    /**
     * History id of the last saved or matched conversion; -1 means none, and handleLikeIconClick
     * refuses any value of zero or less. Every write to it happens on the UI thread.
     */
    private int currentHistoryId = -1;
    private boolean isFirstOpen = true;
    private boolean isFieldClicked = false;
    /**
     * Supplies the server base url that every request path below is appended to.
     */
    private DatabaseURls databaseURls= new DatabaseURls();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing puts content under the system bars, which is why the insets
        // listener below pads the root view by their size.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_units);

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

        // Runs before any request, so userData is set before a save needs its user id; if the
        // stored JSON is missing or bad, userData stays null.
        retrieveUserData();

        // This intent token is the one FetchUnitsTask and saveConversionResult send; the other
        // requests read the stored token instead.
        token = getIntent().getStringExtra("auth_token");
        // Converter 8 is the same id sent as converterIdFk when a history entry is added. Both
        // tasks start with execute, which runs AsyncTasks one after another, so the name request
        // finishes before the unit list request starts.
        new FetchConverterNameTask(unitNameText, databaseURls.url + "/api/converters/8").execute();
        // Nothing on the screen reacts to input until this request succeeds, since its
        // onPostExecute installs every listener except the back icon's.
        fetchUnitsFromApi(databaseURls.url + "/api/converterdata/converter/8");


        backicon.setOnClickListener(view ->
                gotoHome()
        );
        // Checks the intent token here, and onStart checks the stored one afterwards. An expired
        // token clears the preferences and opens login, while the two requests started above are
        // already queued.
        if(isTokenExpired(token)){
            logoutUser();
        }
        // Pads the root by the system bar insets and returns them unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });


    }

    /**
     * Rebuilds userData from the user_data JSON string in MetricMatePrefs. Missing keys fall back
     * to username N/A, user id -1 and a null token. A parse failure only prints the stack trace
     * and leaves userData null, which later stops saveConversionResult and keeps gotoHome from
     * navigating.
     */
    private void retrieveUserData() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        String userDataJson = sharedPreferences.getString("user_data", null);

        if (userDataJson != null && !userDataJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(userDataJson);
                String username = jsonObject.optString("username", "N/A");
                int userId = jsonObject.optInt("userId", -1);
                String token= jsonObject.optString("token", null);

                userData = new UserData();
                userData.setUserId(userId);
                userData.setUsername(username);
                userData.setToken(token);

                Log.d("DEBUG", "Token successfully retrieved and assigned.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("HomeActivity", "UserData JSON is null or empty.");
        }
    }


    private void fetchUnitsFromApi(String apiUrl) {
        new FetchUnitsTask().execute(apiUrl);
    }


    /**
     * Loads the converter's unit pairs in the background, then on the UI thread builds both
     * spinners and all input handling from them.
     */
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String apiUrl = strings[0];
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(apiUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Reads the intent token field when the request is built.
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                Log.d("TemperatureUnitsActivity", "Response Code: " + responseCode);
                // Only a 200 body is returned. Any other status or an exception yields null, which
                // onPostExecute logs as a failed fetch, leaving the spinners empty and the inputs
                // unwired.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder result = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    // Lines are joined without separators, which a JSON array body tolerates.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    reader.close();
                    return result.toString();
                } else {
                    Log.e("TemperatureUnitsActivity", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("TemperatureUnitsActivity", "Exception: " + e.getMessage(), e);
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
                    // Each element adds its fromUnit to one list and its toUnit to the other at
                    // the same index. Spinner position i is therefore row i, and
                    // convertTemperatureValue reads that position as its unit code. A row missing
                    // either key throws and skips all wiring below.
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


                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(TemperatureUnitsActivity.this, R.layout.spinner_item, fromUnitList);
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);

                    // A view keeps one touch listener, so each setOnTouchListener call on a
                    // spinner replaces the previous one, and the one installed last is the one
                    // that runs.
                    fromUnitSpinner.setOnTouchListener((v, event) -> true);
                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(TemperatureUnitsActivity.this, R.layout.spinner_item, toUnitList);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);

                    toUnitSpinner.setOnTouchListener((v, event) -> true);

                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertTemperature();
                        }
                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertTemperature();
                        }
                        return false;
                    });

                    // Every touch installs a fresh item-selected listener, and returning false
                    // lets the spinner still handle the touch and open its list. Until a first
                    // touch no item-selected listener exists, so setting the adapter or calling
                    // setSelection neither converts nor raises the empty-input alert.
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Only handle item selection here
                                if (enterValues.getText().toString().isEmpty()) {
                                    // Show dialog if input is empty
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    // A unit picked while text is present reconverts at once but
                                    // schedules no save; only the text watcher schedules saves.
                                    convertTemperature();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        return false;
                    });

                    // Same wiring as the from spinner, for the target unit.
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Only handle item selection here
                                if (enterValues.getText().toString().isEmpty()) {
                                    // Show dialog if input is empty
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertTemperature();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        return false;
                    });


                        // Each text change converts first, so the result view is current, and then
                        // restarts the save countdown.
                        enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
                            // Also runs on deletions down to an empty field, which converts as 0
                            // and so shows the converted zero value.
                            convertTemperature();

                            // Cancelling the pending save means a burst of typing saves only the
                            // final value; for 2, 25 and 250 typed quickly, only 250 is sent.
                            if (saveRunnable != null) {
                                handler.removeCallbacks(saveRunnable);
                            }
                            saveRunnable = () -> {
                                String enteredValue = enterValues.getText().toString().trim();
                                String conversionResult = result.getText().toString().trim();

                                // Empty input, an empty result and a zero result ("0 (unit)") are not
                                // saved. Both texts are read when the save runs, not when it was
                                // scheduled.
                                if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0 .*")) {
                                    // The spinner labels become the fromUnit and toUnit of both
                                    // the lookup and the history entry. The result text is sent
                                    // with its unit suffix, such as 212 followed by the label in
                                    // parentheses.
                                    saveConversionResult(
                                            fromUnitSpinner.getSelectedItem().toString(),
                                            enteredValue,
                                            toUnitSpinner.getSelectedItem().toString(),
                                            conversionResult
                                    );
                                }
                            };
                            // Saves fire 2000 ms after the last keystroke.
                            long delayMillis = 2000;
                            handler.postDelayed(saveRunnable, delayMillis);

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // No action needed here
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
                    // A tap flips the flag and the tint first, then passes the new state and the
                    // current history id to handleLikeIconClick, which may flip them back.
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

                    // The arrow image beside each spinner opens that spinner's list, but only once
                    // a value has been typed.
                    idFromDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // A touch is passed on first, so the spinner's touch listener installs
                            // the item-selected listener and a unit picked from the list converts.
                            fromUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            fromUnitSpinner.performClick(); // Open dropdown for FROM unit
                        }
                    });

                    idToDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // Same touch-then-click step as the from arrow, so a unit picked here
                            // reconverts.
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }
                    });


                    // Replaces the earlier click listener on this button, because a view keeps
                    // one. With empty input it shows the alert instead of listing conversions of
                    // 0.
                    showAllUnitsButton.setOnClickListener(v -> {
                        isFieldClicked = true;

                        // Check if the input field is empty
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            // Show all unit conversions
                            showAllUnitConversions();
                            allConversionsLayout.setVisibility(View.VISIBLE);
                        }
                    });


                } catch (JSONException e) {
                    // A JSON error can only come from the parsing loop, before any wiring, so the
                    // screen is left with no adapters and no listeners.
                    Log.e("TemperatureUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("TemperatureUnitsActivity", "Failed to fetch units.");
            }
        }
    }

    /**
     * Shows a modal notice whose single OK button only dismisses it; each empty-input case uses
     * it.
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
        // Clearing the input fires the text watcher, which converts 0 into the result and
        // schedules a save. The result is blanked after that, so the scheduled save later finds
        // empty input and skips.
        enterValues.setText("");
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

        // With no history id, the like icon refuses taps until the next save or match sets one.
        currentHistoryId = -1;


    }

    /**
     * Fills resultTable with one row per length unit: the input times the factor at the same
     * index, with transparent spacers between rows. For 2, the Kilometer row reads 0.002 and the
     * Foot row 6.56167979. Light Year is formatted in scientific notation, where ten fixed
     * decimals would print 0.
     */
    private void updateConversionTable(double value) {
        String[] units = {"Meter", "Kilometer", "Centimeter", "Millimeter", "Micrometer", "Nanometer", "Mile", "Yard", "Foot", "Inch", "Light Year"};
        double[] conversions = {
                1,
                0.001,
                100,
                1000,
                1e6,
                1e9,
                0.0006213689,
                1.0936132983,
                3.280839895,
                39.37007874,
                1.057008707e-16
        };

        resultTable.removeAllViews();
        DecimalFormat decimalFormat = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");
        for (int i = 0; i < units.length; i++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setBackgroundResource(R.drawable.table_row_background);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            tableRow.setLayoutParams(layoutParams);
            TextView unitTextView = new TextView(this);
            unitTextView.setText(units[i]);
            unitTextView.setTextColor(getResources().getColor(android.R.color.white));
            unitTextView.setPadding(16, 16, 16, 16);
            TextView resultTextView = new TextView(this);
            String resultText;
            if (units[i].equals("Light Year")) {
                resultText = scientificFormat.format(value * conversions[i]);
            } else {
                resultText = decimalFormat.format(value * conversions[i]);
            }
            resultTextView.setText(resultText);
            resultTextView.setTextColor(getResources().getColor(android.R.color.white));
            resultTextView.setPadding(16, 16, 16, 16);
            tableRow.addView(unitTextView);
            tableRow.addView(resultTextView);
            resultTable.addView(tableRow);
            // Spacers go only between rows, so n rows get n minus 1 spacers.
            if (i < units.length - 1) {
                View divider = new View(this);
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 25);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(Color.TRANSPARENT); // Transparent spacer
                resultTable.addView(divider);
            }


        }

    }

    /**
     * Converts the typed value between the selected units and writes it to the result view with
     * the target label. For example, 100 from position 0 to 2 shows 212 and then the label in
     * parentheses. Text that does not parse, including an empty field, converts as 0.
     */
    private void convertTemperature() {
        double value = 0;
        try {
            value = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
        }
        int fromUnit = fromUnitSpinner.getSelectedItemPosition();
        int toUnit = toUnitSpinner.getSelectedItemPosition();

        double resultInDouble = convertTemperatureValue(value, fromUnit, toUnit);

        // Up to ten decimals with trailing zeros dropped; 300 from Kelvin to Celsius computes as
        // 26.850000000000023 and prints 26.85.
        DecimalFormat decimalFormat = new DecimalFormat("#.##########");
        String resultText = decimalFormat.format(resultInDouble);
        String unit = toUnitSpinner.getSelectedItem().toString();
        resultText += " ("+unit+")";

        result.setText(resultText);
    }

    /**
     * Maps a value between unit codes 0, 1 and 2, which the formulas treat as Celsius, Kelvin and
     * Fahrenheit. Any code outside that range, such as -1 for a spinner with no selection, gives
     * 0. Kelvin to Fahrenheit goes through Celsius: 300 gives 26.85 * 9 / 5 + 32, about 80.33.
     */
    private double convertTemperatureValue(double value, int fromUnit, int toUnit) {
        switch (fromUnit) {
            case 0:
                switch (toUnit) {
                    case 0:
                        return value;
                    case 1:
                        return value + 273.15;
                    case 2:
                        return (value * 9 / 5) + 32;
                    default:
                        return 0;
                }
            case 1:
                switch (toUnit) {
                    case 0:
                        return value - 273.15;
                    case 1:
                        return value;
                    case 2:
                        return (value - 273.15) * 9 / 5 + 32;
                    default:
                        return 0;
                }
            case 2:
                switch (toUnit) {
                    case 0:
                        return (value - 32) * 5 / 9;
                    case 1:
                        return (value - 32) * 5 / 9 + 273.15;
                    case 2:
                        return value;
                    default:
                        return 0;
                }
        }
        return 0;
    }

    /**
     * The input is turned from the from unit into Celsius first. With two decimals, 36.6 Celsius
     * gives Kelvin 309.75 and Fahrenheit 97.88.
     */
    private void showAllUnitConversions() {
        double value = 0;
        try {
            value = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
        }
        // Only the from unit matters here. The value is taken to code 0 and each row converts from
        // there, so the to spinner is ignored.
        value = convertTemperatureValue(value, fromUnitSpinner.getSelectedItemPosition(), 0);

        String[] units = {"Celsius", "Kelvin", "Fahrenheit"};
        resultTable.removeAllViews();

        for (int i = 0; i < units.length; i++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setBackgroundResource(R.drawable.table_row_background);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);
            tableRow.setLayoutParams(layoutParams);
            TextView unitTextView = new TextView(this);
            unitTextView.setText(units[i]);
            unitTextView.setTextColor(getResources().getColor(android.R.color.white));
            unitTextView.setPadding(16, 16, 16, 16);
            TextView resultTextView = new TextView(this);

            double convertedValue = 0;
            if (i == 0) {
                convertedValue = value;
            } else if (i == 1) {
                convertedValue = value + 273.15;
            } else if (i == 2) {
                convertedValue = (value * 9 / 5) + 32;
            }

            // Rows show at most two decimals while the main result shows up to ten. So 0.004
            // Celsius shows 273.15 in the Kelvin row but 273.154 as the main result.
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            String resultText = decimalFormat.format(convertedValue);

            resultTextView.setText(resultText);
            resultTextView.setTextColor(getResources().getColor(android.R.color.white));
            resultTextView.setPadding(16, 16, 16, 16);

            tableRow.addView(unitTextView);
            tableRow.addView(resultTextView);

            resultTable.addView(tableRow);

            if (i < units.length - 1) {
                View divider = new View(this);
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 25);
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(Color.TRANSPARENT);
                resultTable.addView(divider);
            }
        }

        // Only the table is made visible here; the enclosing allConversionsLayout is shown by the
        // button handler after this returns.
        resultTable.setVisibility(View.VISIBLE);
    }

    /**
     * Reads auth_token from the same preferences file that logoutUser clears. It returns null when
     * absent, which isTokenExpired treats as not expired.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return prefs.getString("auth_token", null);
    }

    /**
     * Saves one conversion to the user's history. First it looks up the converter data id for the
     * unit pair, then fetches the whole history and stops if an entry has the same four strings,
     * otherwise it POSTs a new entry. The id found or created goes to currentHistoryId on the UI
     * thread. Exceptions and most early returns only log, but a POST reply without historyId sets
     * it to -1.
     */
    private void saveConversionResult(String fromUnit, String fromValue, String toUnit, String toValue) {
        // A new executor per call lets overlapping saves run side by side; the shutdown after
        // execute still lets the queued task finish.
        ExecutorService executorService = Executors.newSingleThreadExecutor();

        executorService.execute(() -> {
            HttpURLConnection urlConnection = null;
            int newHistoryId = -1;

            try {
                // userData is null only if the stored user JSON was missing or unreadable, and
                // then nothing is sent.
                String userId = userData != null ? String.valueOf(userData.getUserId()) : null;
                Log.i(TAG, "User ID: " + userId);
                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }


                int converterDataId = -1;
                // The reply must be a bare integer, and anything else ends the save at the parse
                // below. An error status makes getInputStream throw, which the outer catch logs.
                String converterDataUrl = databaseURls.url + "/api/converterdata/find?fromUnit=" + fromUnit + "&toUnit=" + toUnit;
                URL url = new URL(converterDataUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                InputStream inputStream = urlConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                Log.i("DEBUG", "Converter Data Response: " + response.toString());
                try {
                    converterDataId = Integer.parseInt(response.toString().trim());
                    Log.i("DEBUG", "Converter Data ID: " + converterDataId);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }


                boolean historyExists = false;

                // Loads every history entry of the user to look for a duplicate, so a save costs
                // three requests when new and two when it already exists.
                String historyUrl = databaseURls.url + "/api/history/user/" + userId;
                url = new URL(historyUrl);
                // Each step disconnects the previous connection before opening the next; the
                // finally block disconnects the last one.
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                inputStream = urlConnection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(inputStream));
                response.setLength(0);
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();

                Log.i("DEBUG", "History Response: " + response.toString());

                JSONArray historyArray = new JSONArray(response.toString());

                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyEntry = historyArray.getJSONObject(i);

                    Log.i("DEBUG", "Checking history entry: fromUnit=" + historyEntry.getString("fromUnit") +
                            ", fromValue=" + historyEntry.getString("fromValue") +
                            ", toUnit=" + historyEntry.getString("toUnit") +
                            ", toValue=" + historyEntry.getString("toValue"));

                    // An entry matches only if all four stored strings equal the sent ones, so
                    // typing 25 and then 25.0 gives two entries.
                    if (historyEntry.getString("fromUnit").equals(fromUnit) &&
                            historyEntry.getString("fromValue").equals(fromValue) &&
                            historyEntry.getString("toUnit").equals(toUnit) &&
                            historyEntry.getString("toValue").equals(toValue)) {

                        historyExists = true;
                        Log.i("DEBUG", "History entry exists.");
                        // getInt throws if the entry has no historyId, and the outer catch then
                        // ends the save without setting currentHistoryId.
                        newHistoryId = historyEntry.getInt("historyId");
                        break;
                    }
                }


                // A match ends the save without a POST; its id becomes currentHistoryId, as on
                // the insert path.
                if (historyExists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    // Copied into an effectively final local so the lambda can capture it.
                    int foundHistoryId = newHistoryId;
                    runOnUiThread(() -> currentHistoryId = foundHistoryId);
                    if (newHistoryId != -1) {
                        Log.i("DEBUG", "Successfully saved conversion with history ID: " + newHistoryId);
                    } else {
                        Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                    }
                    return;
                }

                String addHistoryUrl = databaseURls.url + "/api/history/add";
                url = new URL(addHistoryUrl);
                urlConnection.disconnect();
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.setDoOutput(true);


                JSONObject jsonInput = new JSONObject();
                jsonInput.put("userId", userId);
                jsonInput.put("fromUnit", fromUnit);
                jsonInput.put("fromValue", fromValue);
                jsonInput.put("toUnit", toUnit);
                jsonInput.put("toValue", toValue);
                // Today's date in the device's default time zone, as year-month-day.
                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                jsonInput.put("date", currentDate);
                // Matches the converter id used to load this screen's name and units.
                jsonInput.put("converterIdFk", 8);
                jsonInput.put("converterDataIdFk", converterDataId);

                // Writing the body sends the request, so every header must already be set above; a
                // failed write ends the save.
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = jsonInput.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                    return;
                }

                int responseCode = urlConnection.getResponseCode();
                Log.i("DEBUG", "Response Code: " + responseCode);

                // A status of 400 or more has its body on the error stream, where getInputStream
                // would throw; both bodies are read the same way.
                inputStream = (responseCode >= 400) ? urlConnection.getErrorStream() : urlConnection.getInputStream();
                if (responseCode >= 400) {
                    Log.e("DEBUG", "Error response from server:");
                } else {
                    Log.i("DEBUG", "Success response from server:");
                }

                StringBuilder responseStringBuilder = new StringBuilder();
                try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String responseLine;
                    while ((responseLine = responseReader.readLine()) != null) {
                        responseStringBuilder.append(responseLine);
                    }
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in reading response: " + e.getMessage());
                    return;
                }

                // An empty body leaves currentHistoryId untouched.
                if (responseStringBuilder.length() == 0) {
                    Log.e("DEBUG", "Received empty response from server.");
                    return;
                }

                try {
                    JSONObject jsonResponse = new JSONObject(responseStringBuilder.toString());
                    // optInt gives -1 when historyId is missing, as in an error body. That -1 is
                    // still written to currentHistoryId, so the like icon then rejects taps.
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
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });

        executorService.shutdown();
    }

    /**
     * Reads a JSON reply from the connection's input stream and returns its historyId, or -1 when
     * reading, parsing or the key lookup fails.
     */
    private int getNewHistoryId(HttpURLConnection urlConnection) {
        int newHistoryId = -1;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();

            JSONObject jsonResponse = new JSONObject(response.toString());

            newHistoryId = jsonResponse.getInt("historyId");

        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }
        return newHistoryId;
    }

    /**
     * Brings the server's favourite for historyId in line with the new like state. A GET for the
     * user and entry answers 200 when the favourite exists. A POST then adds it only if liked and
     * missing, a DELETE removes it only if unliked and present, and a request that would change
     * nothing only shows a toast.
     */
    private void handleLikeIconClick(boolean isLiked, int historyId) {
        // Runs on the UI thread from the click, so the field and icon can be reset directly; ids 0
        // and -1 both land here.
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(TemperatureUnitsActivity.this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // Called from the click on the UI thread, so runOnUiThread runs this at once, before the
        // request is queued.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        executorService.submit(() -> {
            HttpURLConnection urlConnection = null;
            try {
                // userData is read on the worker, and a null userData throws here and ends in the
                // generic error toast.
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = databaseURls.url + "/api/favourites";
                // This token comes from preferences, not the intent token used for history saves.
                String token = getToken();

                String checkFavoriteUrl = baseUrl + "/user/" + userId + "/history/" + historyId;
                urlConnection = (HttpURLConnection) new URL(checkFavoriteUrl).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);

                int responseCode = urlConnection.getResponseCode();
                // Any status other than 200, including 404 or an auth error, counts as no
                // favourite, so a liked tap then tries a POST.
                boolean favoriteExists = (responseCode == HttpURLConnection.HTTP_OK);
                urlConnection.disconnect();

                if (isLiked && !favoriteExists) {
                    executeFavoriteOperation("POST", baseUrl + "/add", userId, historyId, token);
                } else if (!isLiked && favoriteExists) {
                    executeFavoriteOperation("DELETE", baseUrl + "/delete/user/" + userId + "/history/" + historyId, userId, historyId, token);
                } else {
                    Log.i("Favorites", isLiked ? "Favorite already exists." : "Favorite does not exist.");
                    runOnUiThread(() -> Toast.makeText(TemperatureUnitsActivity.this, isLiked ? "Already in favorites." : "Not in favorites.", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
                runOnUiThread(() -> Toast.makeText(TemperatureUnitsActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        });
    }

    /**
     * Sends one favourite change on the calling worker thread and reports the outcome by toast.
     * Only 201 for POST and 204 for DELETE count as success, so a DELETE answered with 200 shows
     * the failure toast.
     */
    private void executeFavoriteOperation(String method, String urlString, String userId, int historyId, String token) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            // Output is enabled for both methods, but only the POST below writes the userId and
            // historyId body; the DELETE carries both in its url.
            urlConnection.setDoOutput(true);

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("userId", userId);
            jsonInput.put("historyId", historyId);

            if ("POST".equals(method)) {
                try (OutputStream os = urlConnection.getOutputStream()) {
                    byte[] input = jsonInput.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = urlConnection.getResponseCode();
            if ((method.equals("POST") && responseCode == 201) || (method.equals("DELETE") && responseCode == 204)) {
                Log.i("Favorites", method.equals("POST") ? "Added to favorites." : "Removed from favorites.");
                runOnUiThread(() -> Toast.makeText(TemperatureUnitsActivity.this, method.equals("POST") ? "Added to favorites." : "Removed from favorites.", Toast.LENGTH_SHORT).show());
            } else {
                Log.e("Favorites", "Operation failed. Response code: " + responseCode);
                runOnUiThread(() -> Toast.makeText(TemperatureUnitsActivity.this, "Failed to update favorites.", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            Log.e("Favorites", "Exception: " + e.getMessage(), e);
            runOnUiThread(() -> Toast.makeText(TemperatureUnitsActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sets both the tint and the drawable, whereas the click listener changes only the tint.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("TemperatureUnitsActivity", "likeIcon is null");
        }
    }


    /**
     * Fetches the converter's display name from the converterName key of a JSON object and puts it
     * into the given text view.
     */
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {

        private String url;
        private TextView textView;
        private String token;

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The stored token is read here on the UI thread before the request runs; this class's
            // token field hides the activity's intent token.
            token = getToken();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                Log.d("TemperatureUnitsActivity", "Response Code: " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());
                    return jsonResponse.getString("converterName");
                } else {
                    // A non-200 status comes back as an Error: string rather than null, and
                    // onPostExecute shows the failure toast for both.
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("TemperatureUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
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
                Log.e("TemperatureUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(TemperatureUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the favourites executor from taking new work; shutdown does not cancel a request
        // already running or queued, and saves run on executors of their own.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Starts HomeActivity with userData and, when present, its token as extras. With no userData
     * nothing starts.
     */
    private void gotoHome() {
        Intent intent = new Intent(TemperatureUnitsActivity.this, HomeActivity.class);
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token =userData.getToken();
            if(userData.getToken()!=null){
                Log.d("DEBUG","Token is set.");
            }else{
                Log.e("DEBUG","Token is not set, check the authentication process.");
            }
            if(token != null) {
                intent.putExtra("auth_token", token);
            }else{
                Log.e("ERROR", "Token is null, cannot pass it to HomeActivity.");
            }
            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, and gotoHome then also opens
        // HomeActivity.
        super.onBackPressed();
        gotoHome();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Checks the stored token on every start, including the first one right after onCreate
        // checked the intent token.
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();
        }
    }

    /**
     * Reads the exp claim, in seconds since the epoch, from the middle base64url part of a
     * three-part JWT. A payload without exp counts as expired. A token that is not three parts, or
     * whose payload is not JSON, counts as not expired, and so does a null token (none stored).
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            String payload = parts[1];
            String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));

            try {
                JSONObject jsonPayload = new JSONObject(decodedPayload);
                long exp = jsonPayload.optLong("exp", 0);
                // With exp 1000 and a clock at 1001 seconds the token counts as expired; at
                // exactly 1000 it does not, because the test is strictly greater.
                return System.currentTimeMillis() / 1000 > exp;
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Clears every key in MetricMatePrefs, user data and token alike, and starts LoginActivity in
     * a fresh task so back cannot return here; finish ends this screen as well.
     */
    private void logoutUser() {

        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        prefs.edit().clear().apply();
        Intent intent = new Intent(TemperatureUnitsActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

}

/*
 * Converts time values between units and records each conversion for the signed-in user on a
 * remote server. On create it rebuilds the user record from preferences, takes a token from the
 * launching intent, and starts two background requests: one fills the title and the other fills
 * both spinners with unit names. Every input, spinner and button listener is installed only after
 * that unit list arrives. Typing converts at once and schedules a delayed save, which finds or
 * creates a history entry and keeps its id in currentHistoryId for the like icon's favourites
 * requests. Factors come from spinner positions while labels come from the server's text, so
 * results hold only when the server lists units in the factor table's order.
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

public class TimeUnitsActivity extends AppCompatActivity {

    private Spinner fromUnitSpinner, toUnitSpinner;
    private TextView result, unitNameText;
    private LinearLayout clearButton, showAllUnitsButton, allConversionsLayout;
    private EditText enterValues;
    private TableLayout resultTable;
    private ImageView likeIcon;
   /**
    * Mirrors the like icon's state; flipped on each tap, put back by handleLikeIconClick when
    * there is no history id, and reset to false by clearFields.
    */
   private boolean isLiked = false;
    private boolean currentHistoryIdCheck = false;
    /**
     * The pending delayed save; each text change removes the previous one from the handler before
     * posting a new one, so only the latest can run.
     */
    private Runnable saveRunnable;
    /**
     * Built with no Looper argument while the activity is created, so posted runnables run on the
     * main thread and may read the views directly.
     */
    private final Handler handler = new Handler();
    private static final long DELAY_MILLIS = 3000;
    /**
     * Id of the history entry for the conversion on screen, or -1 when none is known; only written
     * on the UI thread and read by the like click.
     */
    private int currentHistoryId = -1;
    private static final String TAG = "DEBUG";
    private ImageView idFromDropDown,idToDropDown;
    private UserData userData;
    /**
     * Token from the launching intent, sent with the unit-list request and every save; other
     * requests read a separately stored token through getToken.
     */
    private String token;
    private DatabaseURls databaseURls=new DatabaseURls();
    private ImageView backicon;
    private boolean isFirstOpen = true;
    private boolean isFieldClicked = false;
    /**
     * Single worker thread for favourites requests, so like taps are checked and applied one after
     * another in tap order; shut down in onDestroy.
     */
    private ExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        idFromDropDown= findViewById(R.id.idFromDropDown);
        idToDropDown= findViewById(R.id.idToDropDown);
        backicon=findViewById(R.id.backicon);
        // Created before any listener can call handleLikeIconClick, which submits to it.
        executorService = Executors.newSingleThreadExecutor();

        // Fetch the UserData from SharedPreferences
        retrieveUserData();
        Intent intent = getIntent();
        // isTokenExpired splits this value; without an "auth_token" extra it is null and counts
        // as not expired.
        token = intent.getStringExtra("auth_token");
        // Converter id 6 here matches the converterIdFk that saveConversionResult posts with each
        // history entry.
        String apiUrlForName = databaseURls.url+"/api/converters/6";

        // AsyncTask.execute runs tasks one at a time on a shared background thread, so the title
        // request finishes before the unit request starts.
        new FetchConverterNameTask(unitNameText, apiUrlForName).execute();
        String apiUrl = databaseURls.url+"/api/converterdata/converter/6";
        fetchUnitsFromApi(apiUrl);

        // gotoHome starts HomeActivity but does not finish this activity.
        backicon.setOnClickListener(view->{ gotoHome();});
        // Checks the intent token; onStart runs right after onCreate and checks the stored token
        // as well, so a first launch checks both.
        if (isTokenExpired(token)) {
            logoutUser();
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

    }
    /**
     * Rebuilds userData from the JSON kept under "user_data"; missing keys fall back to "N/A", -1
     * and null. When the JSON is absent or malformed userData stays null, so saveConversionResult
     * stops before any request and gotoHome starts nothing.
     */
    private void retrieveUserData() {
        // Retrieve the serialized userData string from SharedPreferences
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        String userDataJson = preferences.getString("user_data", null);

        if (userDataJson != null && !userDataJson.isEmpty()) {
            try {
                // Deserialize the JSON string into UserData object
                JSONObject jsonObject = new JSONObject(userDataJson);
                String username = jsonObject.optString("username", "N/A");
                int userId = jsonObject.optInt("userId", -1);
                // This local token is stored only inside userData, where gotoHome reads it; it
                // does not change the token field.
                String token = jsonObject.optString("token", null);

                // Create and set the userData object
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

    // Fetch units from the API
    private void fetchUnitsFromApi(String url) {
        new FetchUnitsTask().execute(url);
    }

    // AsyncTask to fetch units from the API
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {
        /**
         * Sends a GET with the intent token and returns the body with its lines joined without
         * separators on status 200; any other status or any exception yields null, and the
         * connection is disconnected in every case.
         */
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token); // Add JWT token
                connection.connect();
                int responseCode = connection.getResponseCode();
                Log.d("TimeUnitsActivity", "Response Code: " + responseCode);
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
                    Log.e("TimeUnitsActivity", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("TimeUnitsActivity", "Exception: " + e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Expects a JSON array of objects each holding "fromUnit" and "toUnit"; item i of both
         * lists comes from object i. A missing key in any object raises JSONException and skips
         * the rest of this method, so no listeners at all are installed.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    List<String> fromUnits = new ArrayList<>();
                    List<String> toUnits = new ArrayList<>();


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fromUnit = jsonObject.getString("fromUnit");
                        String toUnit = jsonObject.getString("toUnit");
                        fromUnits.add(fromUnit);
                        toUnits.add(toUnit);
                    }
                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(TimeUnitsActivity.this, R.layout.spinner_item, fromUnits);
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);
                    // This listener consumes every touch, but it is replaced below before the user
                    // can touch the spinner.
                    fromUnitSpinner.setOnTouchListener((v, event) -> {

                        return true;
                    });


                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(TimeUnitsActivity.this, R.layout.spinner_item, toUnits);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);

                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        return true;
                    });

                    // Each later setOnTouchListener call replaces the listener set before it
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertTime();
                        }
                        return false;
                    });
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertTime();
                        }
                        return false;
                    });

                    // This is the touch listener that stays on the from spinner. Each touch
                    // installs a fresh item-selected listener, replacing the last, and returning
                    // false lets the spinner still open its list. Because the selected listener
                    // appears only after a touch, the selection that setAdapter makes on its own
                    // cannot raise the empty-input alert.
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                // With no input a choice shows the alert instead of converting,
                                // which would otherwise show a zero result.
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");


                                } else {
                                    convertTime();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });

                        return false;
                    });

                    // Same arrangement as the from spinner: the touch installs the item-selected
                    // listener and returning false keeps the list opening.
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");


                                } else {
                                    convertTime();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }

                        });
                        return false;
                    });

                    // Every text change converts at once, while saving to the server waits until
                    // typing pauses.
                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // When the text becomes empty or is not a number, parsing fails and
                            // the result shows zero, e.g. "0 (Second)".
                            convertTime();


                            // Removing the pending save first makes this a debounce: typing "120"
                            // quickly posts three saves, the first two are removed, and only the
                            // last runs two seconds after the final keystroke.
                            if (saveRunnable != null) {
                                handler.removeCallbacks(saveRunnable);
                            }
                            saveRunnable = () -> {
                                // Both values are read when the save runs, not when the key was
                                // pressed, so it records whatever is on screen at that moment.
                                String enteredValue = enterValues.getText().toString().trim();
                                String conversionResult = result.getText().toString().trim();

                                // Skips empty input, an empty result and a zero one ("0 (unit)", or
                                // "0E0 (unit)" in scientific notation).
                                if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0(E0)? .*")) {
                                    saveConversionResult(
                                            fromUnitSpinner.getSelectedItem().toString(),
                                            enteredValue,
                                            toUnitSpinner.getSelectedItem().toString(),
                                            conversionResult
                                    );
                                }
                            };
                            // The debounce window is this local 2000 ms value.
                            long delayMillis = 2000;
                            handler.postDelayed(saveRunnable, delayMillis);

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // This click listener is replaced further down by one that first checks for
                    // empty input.
                    showAllUnitsButton.setOnClickListener(v -> {
                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);
                    });

                    clearButton.setOnClickListener(v -> {
                        clearFields();
                    });

                    // Gives saveRunnable a value before the first text change; the watcher
                    // replaces it with its own runnable on each change.
                    saveRunnable = () -> {
                        String enteredValue = enterValues.getText().toString().trim();
                        String conversionResult = result.getText().toString().trim();

                        if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0(E0)? .*")) {
                            saveConversionResult(
                                    fromUnitSpinner.getSelectedItem().toString(),
                                    enteredValue,
                                    toUnitSpinner.getSelectedItem().toString(),
                                    conversionResult
                            );
                        }
                    };
                    // The icon starts in the not-liked state; the tag holds the boolean only as a
                    // view tag.
                    likeIcon.setTag(isLiked);
                    likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);
                    // The flag and tint change before the request; handleLikeIconClick turns them
                    // back when no history entry exists yet. Example: a tap before any save sees
                    // currentHistoryId -1, shows "Invalid item." and returns isLiked to false.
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


                    // Sets the same clear action again; only this last listener stays attached.
                    clearButton.setOnClickListener(view -> clearFields());

                    // Opens the from spinner only when there is input, matching the spinner's own
                    // empty-input check.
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
                    // Same as the from arrow: refuse empty input, else send a touch so the
                    // selected listener is installed, then open the list.
                    idToDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        } else {
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }

                    });
                    // The show-all listener that stays attached; it replaces the earlier one and
                    // refuses empty input.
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
                    Log.e("TimeUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("TimeUnitsActivity", "Failed to fetch units.");
            }
        }
    }

    /**
     * Informational only: OK just closes the dialog and nothing is retried.
     */
    private void showAlertDialog (String message){
            new AlertDialog.Builder(this)
                    .setTitle("Input Required")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
    }



    /**
     * Returns the screen to its starting state. Setting the text to "" fires the text watcher,
     * which writes a zero result and posts a delayed save; the result is cleared after that, so
     * the zero does not stay, and the save later finds empty input and skips.
     */
    private void clearFields() {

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

        // With currentHistoryId back at -1, a like tap is refused until the next save returns an
        // id.
        isLiked = false;
        updateLikeIcon(false);
        currentHistoryId = -1;
    }

    /**
     * Converts the input to seconds by dividing by the from factor, then fills the table. Example:
     * 3 in Millisecond (position 1) gives 3 / 1e3 = 0.003 s, so the Millisecond row shows "3" and
     * the Microsecond row "3000". Non-numeric input counts as 0.
     */
    private void showAllUnitConversions() {
        double time = 0;
        try {
            time = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException ignored) {
        }
        updateConversionTable(time / getConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }

    /**
     * Computes time * toFactor / fromFactor, since each factor is units per second. Example: 2
     * Second to Millisecond gives 2 * 1e3 / 1 = 2000, shown as "2000 (Millisecond)"; 1 Second to
     * Year gives 3.168808781E-8 in scientific form.
     */
    private void convertTime() {
        double time = 0;
        try {
            time = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException ignored) {
        }

        double fromFactor = getConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        double toFactor = getConversionFactor(toUnitSpinner.getSelectedItemPosition());
        // Table factors are never zero, so the ratio is always computed; the zero fallback only
        // guards the division.
        double res = (fromFactor != 0 && toFactor != 0) ? (time * toFactor) / fromFactor : 0;

        // Plain format keeps at most 10 decimals and drops trailing zeros; the scientific one
        // keeps one integer digit and up to 9 fraction digits.
        DecimalFormat df = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");
        String formattedResult;
        String unitText;

        // The label comes from the spinner's text while the factors come from its position, so the
        // two agree only if the server orders units like the factor table.
        String toUnit = toUnitSpinner.getSelectedItem().toString();

        // Very small month and year values are shown in scientific notation
        if ("Month".equals(toUnit) || "Year".equals(toUnit)) {
            formattedResult = scientificFormat.format(res);
        } else {
            formattedResult = df.format(res);
        }


        // Kept after a space so the save check can match a zero result as "0 (unit)".
        unitText = " (" + toUnit + ")";
        result.setText(formattedResult + unitText);
    }

    /**
     * Takes the input already turned into seconds. For example, 120 Second shows Minute as "2",
     * because 120 * 0.016666666667 = 2.00000000004 and the format keeps only 10 decimals.
     */
    private void updateConversionTable(double time) {
        // Same units and factors, in the same order, as getConversionFactor; changing one table
        // without the other would make rows and spinner results disagree.
        String[] toUnits = {
                "Second", "Millisecond", "Microsecond", "Nanosecond", "Picosecond", "Minute", "Hour",
                "Day", "Week", "Month", "Year"
        };
        double[] toUnitFactors = {
                1, 1e3, 1e6, 1e9, 1e12, 0.016666666667, 0.00027777777778, 1.1574074074e-05,
                1.6534391534e-06, 3.802570537e-07, 3.168808781e-08
        };

        // Cleared first so repeated show-all taps rebuild the table instead of stacking rows.
        resultTable.removeAllViews();
        DecimalFormat df = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");

        for (int i = 0; i < toUnits.length; i++) {
            TableRow row = new TableRow(this);
            row.setBackgroundResource(R.drawable.table_row_background);

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(5, 5, 5, 5);
            row.setLayoutParams(rowParams);

            TextView unitTextView = new TextView(this);
            unitTextView.setText(toUnits[i]);
            unitTextView.setTextColor(getResources().getColor(android.R.color.white));
            unitTextView.setPadding(16, 16, 16, 16);

            TextView valueTextView = new TextView(this);
            String result;
            // Month and Year use scientific notation just as convertTime does, so the same value
            // looks alike in both places.
            if (toUnits[i].equals("Month") || toUnits[i].equals("Year")) {
                result = scientificFormat.format(time * toUnitFactors[i]);
            } else {
                result = df.format(time * toUnitFactors[i]);
            }

            valueTextView.setText(result);
            valueTextView.setTextColor(getResources().getColor(android.R.color.white));
            valueTextView.setPadding(16, 16, 16, 16);

            row.addView(unitTextView);
            row.addView(valueTextView);

            resultTable.addView(row);

            // Spacers go only between rows: 11 units give 11 rows and 10 dividers, 21 children in
            // all.
            if (i < toUnits.length - 1) {
                View divider = new View(this);
                TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        25
                );

                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(Color.TRANSPARENT);
                resultTable.addView(divider);
            }


        }

    }

    /**
     * Returns how many of the unit at this position make one second. Unknown positions, including
     * -1 when nothing is selected, fall back to 1 and so count as seconds.
     */
    private double getConversionFactor(int selectedPosition) {
        switch (selectedPosition) {
            case 0: return 1;
            case 1: return 1e3;
            case 2: return 1e6;
            case 3: return 1e9;
            case 4: return 1e12;
            case 5: return 0.016666666667;
            case 6: return 0.00027777777778;
            case 7: return 1.1574074074e-05;
            case 8: return 1.6534391534e-06;
            case 9: return 3.802570537e-07;
            case 10: return 3.168808781e-08;
            default: return 1;
        }
    }




    /**
     * Reads the token stored under "auth_token", used by the title request, favourites and
     * onStart; returns null once logoutUser has cleared the preferences.
     */
    private String getToken() {
        SharedPreferences prefs = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return prefs.getString("auth_token", null);  // Get the token from SharedPreferences
    }


    /**
     * Runs three requests in sequence on a new single-thread executor: look up the unit pair's id,
     * fetch the user's history, then reuse a matching entry or post a new one. Each call makes its
     * own executor, so saves fired close together may overlap; shutdown after submitting still
     * lets the queued task finish.
     */
    private void saveConversionResult(String fromUnit, String enteredValue, String toUnit, String conversionResult) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String userId = userData != null ? String.valueOf(userData.getUserId()) : null;
                Log.i(TAG, "User ID: " + userId);

                // userId is null only when userData is null; a stored userId of -1 still goes on
                // to the requests.
                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }

                // Step 1: Fetch converter_data_id using converterdata API
                String getConverterDataUrl = databaseURls.url + "/api/converterdata/find?fromUnit="
                        + URLEncoder.encode(fromUnit, "UTF-8") + "&toUnit=" + URLEncoder.encode(toUnit, "UTF-8");
                URL urlGetConverterData = new URL(getConverterDataUrl);

                conn = (HttpURLConnection) urlGetConverterData.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + token); // Set JWT Token

                // getInputStream throws on an error status, which ends the whole save in the outer
                // catch.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();

                Log.i(TAG, "Converter Data Response: " + response.toString());

                // Parse the raw number as converter_data_id
                int converterDataId;
                try {
                    // The lookup must return a bare integer body such as "42"; a JSON body fails
                    // to parse and stops the save.
                    converterDataId = Integer.parseInt(response.toString().trim());
                    Log.i(TAG, "Converter Data ID: " + converterDataId);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return; // Exit if parsing fails
                }

                // Step 2: Fetch history using user_id
                String getHistoryUrl = databaseURls.url + "/api/history/user/" + userId;
                URL urlGetHistory = new URL(getHistoryUrl);

                // Each step disconnects the previous connection before reusing the variable; the
                // finally block disconnects whichever one is last.
                conn.disconnect();
                conn = (HttpURLConnection) urlGetHistory.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + token); // Set JWT Token

                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                response.setLength(0);
                while ((line = br.readLine()) != null) {
                    response.append(line);
                }
                br.close();

                Log.i(TAG, "History Response: " + response.toString());

                // Parse the history JSON to check if similar entry exists
                JSONArray historyJsonArray = new JSONArray(response.toString());
                boolean entryExists = false;
                int historyId = -1;

                // Check all history entries for matching data
                for (int i = 0; i < historyJsonArray.length(); i++) {
                    JSONObject historyJson = historyJsonArray.getJSONObject(i);
                    Log.i(TAG, "Checking history entry: fromUnit=" + historyJson.getString("fromUnit") + ", fromValue=" + historyJson.getString("fromValue") + ", toUnit=" + historyJson.getString("toUnit") + ", toValue=" + historyJson.getString("toValue"));

                    // Compare relevant fields (fromUnit, fromValue, toUnit, toValue)
                    if (historyJson.getString("fromUnit").equals(fromUnit) &&
                            historyJson.getString("fromValue").equals(enteredValue) &&
                            historyJson.getString("toUnit").equals(toUnit) &&
                            historyJson.getString("toValue").equals(conversionResult)) {

                        Log.i(TAG, "History entry exists.");
                        entryExists = true;
                        historyId = historyJson.getInt("historyId");  // Get the existing history ID
                        break;
                    }
                }

                if (entryExists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    final int foundHistoryId = historyId;
                    // The id is handed to the UI thread because the like click reads
                    // currentHistoryId there.
                    runOnUiThread(() -> currentHistoryId = foundHistoryId);
                } else {
                    // Step 3: If no matching history found, make POST request to add history
                    String urlStr = databaseURls.url + "/api/history/add";
                    URL url = new URL(urlStr);
                    conn.disconnect();
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json; utf-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("Authorization", "Bearer " + token); // Set JWT Token
                    conn.setDoOutput(true);

                    // Prepare the POST data
                    JSONObject jsonReqData = new JSONObject();
                    jsonReqData.put("userId", userId);
                    jsonReqData.put("fromUnit", fromUnit);
                    jsonReqData.put("fromValue", enteredValue);
                    jsonReqData.put("toUnit", toUnit);
                    jsonReqData.put("toValue", conversionResult);
                    // The date uses the device's default time zone and locale.
                    jsonReqData.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    jsonReqData.put("converterIdFk", 6);
                    jsonReqData.put("converterDataIdFk", converterDataId);

                    try (OutputStream os = conn.getOutputStream()) {
                        byte[] input = jsonReqData.toString().getBytes("utf-8");
                        os.write(input, 0, input.length);
                        os.flush();
                    } catch (IOException e) {
                        Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                        return;
                    }

                    // Log response status
                    int responseCode = conn.getResponseCode();
                    Log.i("DEBUG", "Response Code: " + responseCode);

                    // Read the response
                    StringBuilder responseContent = new StringBuilder();
                    InputStream inputStream;
                    // For status 400 and above HttpURLConnection offers the body only through the
                    // error stream.
                    if (responseCode >= 400) {  // Handle errors with error stream
                        inputStream = conn.getErrorStream();
                        Log.e("DEBUG", "Error response from server:");
                    } else {
                        inputStream = conn.getInputStream();
                        Log.i("DEBUG", "Success response from server:");
                    }
                    BufferedReader in;
                    try {
                        in = new BufferedReader(new InputStreamReader(inputStream));
                        try {
                            String inputLine;
                            // Read all the lines of the response
                            while ((inputLine = in.readLine()) != null) {
                                responseContent.append(inputLine);
                            }
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        Log.e("DEBUG", "Error in reading response: " + e.getMessage());
                        return;
                    }

                    // If response is empty, log an error
                    if (responseContent.length() == 0) {
                        Log.e("DEBUG", "Received empty response from server.");
                        return; // Exit if the response is empty
                    }

                    // Try parsing the response as a JSONObject
                    try {
                        JSONObject jsonResponse = new JSONObject(responseContent.toString());
                        // A reply without "historyId" yields -1, which is then stored and makes
                        // later like taps show "Invalid item.".
                        historyId = jsonResponse.optInt("historyId", -1);  // Safely fetch history ID
                        Log.i("DEBUG", "New history ID: " + historyId);

                        // Update currentHistoryId on the UI thread
                        final int finalNewHistoryId = historyId;
                        runOnUiThread(() -> {
                            currentHistoryId = finalNewHistoryId;
                            Log.i("DEBUG", "Current New History ID: " + currentHistoryId);
                        });
                    } catch (JSONException e) {
                        Log.e("DEBUG", "Error parsing response: " + e.getMessage());
                    }
                }

                // Step 4: Log the outcome
                if (historyId != -1) {
                    Log.i("DEBUG", "Successfully saved conversion with history ID: " + historyId);
                } else {
                    Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                }
            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Reads the connection's body as JSON and returns its "historyId", or -1 on any read or parse
     * failure.
     */
    private int getNewHistoryId(HttpURLConnection conn) {
        int newHistoryId = -1;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                response.append(line);
            }

            br.close();

            JSONObject jsonResponse = new JSONObject(response.toString());
            newHistoryId = jsonResponse.getInt("historyId");

        } catch (Exception e) {
            Log.e(TAG, "Failed to extract historyId: " + e.getMessage(), e);
        }

        return newHistoryId;
    }




    /**
     * The isLiked parameter is the new state the user wants and shadows the field. Ids of zero or
     * less are refused; otherwise the icon is updated and the server work runs on executorService.
     */
    private void handleLikeIconClick(boolean isLiked, int history_id) {

        if (history_id <= 0) {
            Log.e("Favorites", "Invalid history_id: " + history_id);
            runOnUiThread(() -> Toast.makeText(this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // Unlike the tap handler, updateLikeIcon also swaps the drawable, not only the tint.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        executorService.submit(() -> {
            HttpURLConnection connection = null;
            try {
                String userId = String.valueOf(userData.getUserId());
                String apiEndpoint = databaseURls.url + "/api/favourites";
                String jwtToken = getToken();

                // Only status 200 counts as an existing favourite; any other status, including
                // server errors, is treated as absent.
                String checkUrl = apiEndpoint + "/user/" + userId + "/history/" + history_id;
                connection = (HttpURLConnection) new URL(checkUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + jwtToken);

                int responseCode = connection.getResponseCode();
                boolean favoriteExists = responseCode == HttpURLConnection.HTTP_OK;

                connection.disconnect();

                // Acts only when the server state differs from the wanted one: liked and absent
                // adds, not liked and present deletes, and any other pairing only shows a toast.
                if (isLiked && !favoriteExists) {
                    // Add to favorites
                    executeFavoriteOperation("POST", apiEndpoint + "/add", userId, history_id, jwtToken);
                } else if (!isLiked && favoriteExists) {
                    // Remove from favorites
                    executeFavoriteOperation("DELETE", apiEndpoint + "/delete/user/" + userId + "/history/" + history_id, userId, history_id, jwtToken);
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
     * Runs on executorService's thread, so results reach the user through runOnUiThread. Only POST
     * writes a JSON body; DELETE carries the ids in its URL. Success means 201 for POST and 204
     * for DELETE, so a POST answered with 200 shows the failure toast.
     */
    private void executeFavoriteOperation(String method, String urlStr, String userId, int historyId, String jwtToken) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + jwtToken);
            conn.setDoOutput(true);

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("userId", userId);
            jsonInput.put("historyId", historyId);

            if ("POST".equals(method)) {
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonInput.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = conn.getResponseCode();
            if ((method.equals("POST") && responseCode == HttpURLConnection.HTTP_CREATED) ||
                    (method.equals("DELETE") && responseCode == 204)) {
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
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    /**
     * Sets both tint and drawable, so the icon fully reflects the given state; a null likeIcon
     * only logs.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? android.graphics.Color.parseColor("#a5292a") : android.graphics.Color.WHITE);
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        } else {
            Log.e("TimeUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new favourites tasks but lets any already queued ones run to the end.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }


    /**
     * Fetches the converter's display name and writes it into the given view; its token field
     * shadows the activity's intent token.
     */
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
        private TextView textView;
        private String url;
        private String token; // To hold the retrieved token

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background work, so the stored token
            // is read before the request is built.
            super.onPreExecute();
            // Retrieve the JWT token from SharedPreferences
            token = getToken();
        }

        /**
         * A non-200 status returns "Error: " plus the code and an exception returns null;
         * onPostExecute treats both as failure.
         */
        @Override
        protected String doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                URL urlObj = new URL(url);
                connection = (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token); // Add JWT token
                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("TimeUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // Parse the response JSON and extract converterName
                    JSONObject responseObject = new JSONObject(response.toString());
                    return responseObject.getString("converterName"); // Extract the 'converterName' field
                } else {
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("TimeUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fetched name that itself began with "Error:" would also be treated as a failure.
            if (result != null && !result.startsWith("Error:")) {
                textView.setText(result); // Set the retrieved converterName to the TextView
            } else {
                Log.e("TimeUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(TimeUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Starts HomeActivity carrying userData and the token kept inside it, not the intent token;
     * this activity is not finished. When userData is null nothing is started.
     */
    private void gotoHome() {
        Intent intent = new Intent(TimeUnitsActivity.this, HomeActivity.class);

        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);
            String token = userData.getToken();
            if (userData.getToken() != null) {
                Log.d("DEBUG", "Token is set.");
            } else {
                Log.e("DEBUG", "Token is not set, check the authentication process.");
            }
            // Ensure the token is passed to the next activity
            if (token != null) {
                intent.putExtra("auth_token", token);  // Add token to intent
            } else {
                Log.e("ERROR", "Token is null, cannot pass it to HomeActivity.");
            }

            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }

    // Override the onBackPressed method to handle the back button press
    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity first, then gotoHome starts
        // HomeActivity.
        super.onBackPressed();
        gotoHome();  // Redirect to HomeActivity when back button is pressed
    }

    /**
     * Runs on every return to the foreground, so a token that expires while the user is away
     * forces logout on return.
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
     * Reads the JWT payload's "exp" seconds and compares it with the current time in seconds. A
     * missing "exp" reads as 0 and so counts as expired. Example: exp 1000 at time 1001 is
     * expired; at time 1000 it is not, since the test is strictly greater.
     */
    private boolean isTokenExpired(String token) {
        // A null token (none stored) counts as not expired.
        if (token == null) {
            return false;
        }
        // A JWT has three dot-separated parts: header, payload and signature; any other count is
        // left as not expired.
        String[] split = token.split("\\.");
        if (split.length == 3) {
            String payload = split[1]; // This is the base64 encoded payload part of the JWT
            // JWT parts use the URL-safe Base64 alphabet, hence the URL_SAFE flag.
            String decodedPayload = new String(android.util.Base64.decode(payload, android.util.Base64.URL_SAFE));
            try {
                JSONObject json = new JSONObject(decodedPayload);
                long expiration = json.optLong("exp", 0); // Get the expiration time
                long currentTime = System.currentTimeMillis() / 1000; // Current time in seconds
                return currentTime > expiration; // If current time is past expiration
            } catch (JSONException e) {
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return false; // A malformed token is not treated as expired
    }
    /**
     * Clearing every preference removes both the stored user record and the stored token; the
     * flags start login in a new task and drop the existing back stack, and finish ends this
     * activity.
     */
    private void logoutUser() {
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        preferences.edit().clear().apply();

        // Redirect to LoginActivity
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}

/*
 * Runs a length converter screen. It loads the unit names and the converter title from a REST API,
 * then converts values locally with fixed per-metre factors as the user types or picks units, and
 * can show a table of every unit. Each edit schedules a save two seconds after the last change;
 * the save runs on its own thread, resolves a converter data id, looks for an identical entry in
 * the user's history and posts a new one if none matches, then stores the history id in
 * currentHistoryId on the UI thread. The like icon uses that id to add or remove a favourite on
 * the activity's single-thread executor. Unit and history requests send the token from the
 * launching intent, while the title, favourite and onStart checks use the token kept in shared
 * preferences; an expired token clears preferences and opens the login screen.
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

/**
 * Fields here are shared between UI callbacks and background threads; the one that background work
 * writes, currentHistoryId, is only assigned through runOnUiThread.
 */
public class LengthUnitsActivity extends AppCompatActivity {

    private static final String TAG = "DEBUG";
    private Spinner fromUnitSpinner, toUnitSpinner;
    private TextView unitNameText, result;
    private TableLayout resultTable;
    private LinearLayout clearButton, showAllUnitsButton, allConversionsLayout;
    LinearLayout section1;
    private ImageView likeIcon, idFromDropDown, idToDropDown, backicon;


    private EditText enterValues;
    /**
     * Token from the launching intent, sent by FetchUnitsTask and saveConversionResult; it can
     * differ from the preferences copy that getToken returns.
     */
    private String token;
    /**
     * Like state of the current result; it flips on tap before the server answers, and
     * handleLikeIconClick puts it back only when there is no history id yet.
     */
    private boolean isLiked = false;
    private boolean currentHistoryIdCheck = false;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the delayed save can read views directly.
     */
    private Handler handler = new Handler();
    /**
     * The save waiting to run; the text watcher cancels it and posts a new one on every edit.
     */
    private Runnable saveRunnable;
    /**
     * History id of the last saved or matched conversion; -1 means none, and the like handler
     * refuses any value of 0 or less.
     */
    private int currentHistoryId = -1;
    private boolean isFirstOpen = false;
    private boolean isFieldClicked = false;
    /**
     * Stays null when no valid user_data JSON is stored, which stops saves before any request and
     * keeps gotoHome from navigating.
     */
    private UserData userData;
    private DatabaseURls databaseURls = new DatabaseURls();
    /**
     * Single thread that runs favourite requests in submission order; saves use their own
     * executors instead.
     */
    private ExecutorService executorService;
    /**
     * Sets up the screen in a fixed order: views are bound, the favourites executor is created,
     * stored user data and the intent token are read, and only then are the two network tasks
     * started, since the units request reads the token field when it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_units);

        // Initialize UI elements
        fromUnitSpinner = findViewById(R.id.fromUnitSpinner);
        toUnitSpinner = findViewById(R.id.toUnitSpinner);
        section1 = findViewById(R.id.section1);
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

        // Must exist before any like tap reaches handleLikeIconClick, which submits to it.
        executorService = Executors.newSingleThreadExecutor();
        // Retrieve user data from shared preferences and the session token from the intent
        retrieveUserData();
        // The units fetch started below sends this value, so it has to be assigned first.
        token = getIntent().getStringExtra("auth_token");

        // Both requests are fixed to converter 1; the title lands in unitNameText when the task
        // finishes, and a failure only shows a toast.
        new FetchConverterNameTask(unitNameText, databaseURls.url + "/api/converters/1").execute();  // Converter id 1
        String url = databaseURls.url + "/api/converterdata/converter/1";  // Converter id 1
        // Nothing on the screen is interactive until this fetch succeeds, because every spinner,
        // button and text listener is installed in FetchUnitsTask.onPostExecute.
        fetchUnitsFromApi(url);

        //back press icon click
        backicon.setOnClickListener(v -> gotoHome());

        // The check runs after both requests have been started, so on an expired intent token the
        // activity finishes and goes to login while they may still be in flight.
        if (isTokenExpired(token)) {
            // If token is expired, log the user out
            logoutUser();
        }


        // Set up window insets for the view
        View mainView = findViewById(R.id.main);
        // Pads the root view by the system bar insets, which edge-to-edge drawing needs so content
        // is not drawn under the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Rebuilds userData from the JSON saved under user_data; when that string is absent, empty or
     * not valid JSON, userData stays null.
     */
    private void retrieveUserData() {
        // Fetch saved user data from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        String userDataJson = sharedPreferences.getString("user_data", null);

        if (userDataJson != null && !userDataJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(userDataJson);
                // Missing keys fall back to defaults instead of throwing: username N/A, userId -1,
                // and a null token.
                String username = jsonObject.optString("username", "N/A");
                int userId = jsonObject.optInt("userId", -1);
                String token = jsonObject.optString("token", null); // Retrieve the token

                // Create a new UserData object with the retrieved data
                userData = new UserData();
                userData.setUserId(userId);
                userData.setUsername(username);
                userData.setToken(token); // Assign the retrieved token to UserData object

                Log.d(TAG, "Token successfully retrieved and assigned.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("HomeActivity", "UserData JSON is null or empty.");
        }
    }


    // Method to fetch units from the API
    private void fetchUnitsFromApi(String url) {
        // AsyncTask.execute queues on the shared serial executor, so this request runs after the
        // converter-name task started just before it.
        new FetchUnitsTask().execute(url);
    }

    // AsyncTask to perform the network operation
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {
        /**
         * Returns the raw body only for HTTP 200; any other status or any exception, including a
         * failed connect, gives null, which onPostExecute treats as a failed fetch.
         */
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("LengthUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are appended without separators, which does no harm to the JSON array
                    // parsed later.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    return response.toString();
                } else {
                    Log.e("LengthUnitsActivity", "Error response code: " + responseCode);
                    return null;
                }
            } catch (Exception e) {
                Log.e("LengthUnitsActivity", "Exception: " + e.getMessage(), e);
                return null;
            } finally {
                // Disconnect runs on every path, including the early null returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread, so it can touch views; all interaction for the screen is set up
         * inside this try, so a JSON error anywhere leaves every listener uninstalled.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Each element must be an object with string fromUnit and toUnit; a missing
                    // key throws and ends setup here.
                    JSONArray jsonArray = new JSONArray(response);

                    List<String> fromUnits = new ArrayList<>();
                    List<String> toUnits = new ArrayList<>();

                    // List index becomes spinner position, and convertLength looks positions up in
                    // getConversionFactor, so the server order must follow that table, Meter at 0
                    // through Light Year at 10; a unit sent third gets factor 100.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fromUnit = jsonObject.getString("fromUnit");
                        String toUnit = jsonObject.getString("toUnit");

                        fromUnits.add(fromUnit);
                        toUnits.add(toUnit);
                    }

                    // Set up adapters and listeners for spinners
                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(LengthUnitsActivity.this, R.layout.spinner_item, fromUnits);
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        return true; // Consume touch events
                    });

                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(LengthUnitsActivity.this, R.layout.spinner_item, toUnits);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        return true; // Consume touch events
                    });

                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertLength();
                        }
                        return false;
                    });
                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertLength();
                        }
                        return false;
                    });

                    fromUnitSpinner.setOnTouchListener((view, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                            {
                                if(enterValues.getText().toString().isEmpty())
                                {
                                    showAlertDialog("Please Enter the values");
                                }
                                else{
                                    convertLength();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });
                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((view, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                            {
                                if(enterValues.getText().toString().isEmpty())
                                {
                                    showAlertDialog("Please Enter the values");
                                }
                                else{
                                    convertLength();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });
                        return false;
                    });
                    // Every edit, typed or set in code as clearFields does, converts at once and
                    // restarts the save timer.
                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                            // No action required before text is changed
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                            // Proceed with length conversion logic
                            convertLength();

                            // Remove any previous saveRunnable to avoid multiple runs
                            if (saveRunnable != null) {
                                // Cancelling the pending save makes this a debounce: typing 1, 2
                                // and 5 within two seconds posts three runnables, but only the
                                // last survives and saves 125 once.
                                handler.removeCallbacks(saveRunnable);
                            }

                            // Define the saveRunnable to be executed after a delay
                            saveRunnable = () -> {
                                // The runnable reads the fields when it runs, not when it was
                                // posted, so a unit picked during those two seconds is saved with
                                // the newest result.
                                String enteredValue = enterValues.getText().toString().trim();
                                String conversionResult = result.getText().toString().trim();

                                // Only save if the user has entered a value and the conversion result is valid
                                // (not zero: "0 (unit)", or "0E0 (unit)" in scientific notation)
                                if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0(E0)? .*")) {
                                    // toValue is the whole result text with its label, such as
                                    // 5000 (Meter). A result that rounds to zero, like 1 Nanometer
                                    // to Kilometer giving 1e-12 shown as 0 (Kilometer), matches
                                    // the pattern and is not saved, while 0.5 (Meter) does not
                                    // match and is saved.
                                    saveConversionResult(fromUnitSpinner.getSelectedItem().toString(), enteredValue, toUnitSpinner.getSelectedItem().toString(), conversionResult);
                                }
                            };

                            // Delay the execution of saveRunnable by 2 seconds
                            long delayMillis = 2000; // 2 seconds
                            // Posted on the main-thread handler, so the check and the
                            // saveConversionResult call happen on the UI thread; only the network
                            // work leaves it.
                            handler.postDelayed(saveRunnable, delayMillis);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // No action required after the text is changed
                        }
                    });



                    // A view keeps one touch listener, so this registration is the one left on the
                    // from spinner. It returns false so the spinner still opens its list, and its
                    // item-selected listener is attached only after a real touch, so the selection
                    // made by setAdapter does not raise the alert.
                    fromUnitSpinner.setOnTouchListener((view, event) -> {
                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                  // Empty input raises an alert instead of converting; with a
                                  // value, the new unit converts at once, but no save is
                                  // scheduled, as only text edits post saveRunnable.
                                  if(enterValues.getText().toString().isEmpty())
                                  {
                                      showAlertDialog("Please Enter the values");
                                  }
                                  else{
                                      convertLength();
                                  }

                            }



                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });
                        return false;
                    });

                    // Same arrangement for the to spinner: the listener is attached on touch and
                    // the touch is not consumed.
                    toUnitSpinner.setOnTouchListener((view, event) -> {
                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                            {
                                if(enterValues.getText().toString().isEmpty())
                                {
                                    showAlertDialog("Please Enter the values");
                                }
                                else{
                                    convertLength();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {
                            }
                        });
                        return false;
                    });

                    showAllUnitsButton.setOnClickListener(v -> {
                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);
                    });

                    clearButton.setOnClickListener(v -> clearFields());
                    // Save the result if the user doesn't re-enter a value
                    saveRunnable = () -> {
                        String enteredValue = enterValues.getText().toString().trim();
                        String conversionResult = result.getText().toString().trim();
                        if (!enteredValue.isEmpty() && !conversionResult.isEmpty() && !conversionResult.matches("-?0(E0)? .*")) {
                            saveConversionResult(fromUnitSpinner.getSelectedItem().toString(), enteredValue, toUnitSpinner.getSelectedItem().toString(), conversionResult);
                        }
                    };
                    // The tag records the starting like state; the tint follows isLiked, red when
                    // liked and white otherwise.
                    likeIcon.setTag(isLiked);
                    likeIcon.setColorFilter(isLiked? Color.parseColor("#a5292a"): Color.WHITE);

                    // The state flips before the server is asked; network results only show toasts
                    // and never change the icon back.
                    likeIcon.setOnClickListener(v -> {
                        isLiked = !isLiked; // Toggle the like state
                        likeIcon.setColorFilter(isLiked? Color.parseColor("#a5292a"):  Color.WHITE);
                        // currentHistoryId is -1 until a save completes or matches an existing
                        // entry, and clearFields sets it back to -1.
                        handleLikeIconClick(isLiked, currentHistoryId); // Pass the current historyId
                    });
                    View mainView = findViewById(R.id.main);
                    ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                        return insets;
                    });

                    clearButton.setOnClickListener(v -> clearFields());

                    // The arrow images refuse to open a list while the input is empty, matching
                    // the alert the spinners give.
                    idFromDropDown.setOnClickListener(v -> {
                        if(enterValues.getText().toString().isEmpty())
                        {
                            showAlertDialog("Please Enter the values");
                        }
                        else{
                            // A touch on the spinner installs its item-selected listener, so the
                            // arrow passes one on; a unit picked from the list then converts.
                            fromUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            // performClick opens the spinner's dropdown as a tap would.
                            fromUnitSpinner.performClick();
                        }
                    });

                    idToDropDown.setOnClickListener(v -> {
                        if(enterValues.getText().toString().isEmpty())
                        {
                            showAlertDialog("Please Enter the values");
                        }
                        else{
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }
                    });

                    // This listener replaces the one set earlier on the same button; it builds the
                    // table only when there is a value, since empty input parses to 0 and would
                    // fill every row with zeros.
                    showAllUnitsButton.setOnClickListener(v -> {
                        isFieldClicked = true;
                        if(enterValues.getText().toString().isEmpty())
                        {
                            showAlertDialog("Please Enter the values");
                        }
                        else{
                            showAllUnitConversions();
                            allConversionsLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } catch (JSONException e) {
                    // Parsing stops at the first bad element, so no listeners are set up for any
                    // element.
                    Log.e("LengthUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("LengthUnitsActivity", "Failed to fetch units.");
            }
        }
    }
    /**
     * Used for the empty-input warning; the title is fixed and the OK button only dismisses.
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
     * Returns the screen to its opening state, including the like state and the history id, so a
     * like tap is refused until the next save.
     */
    private void clearFields() {
        // Clear all input fields and results
        enterValues.setText("");
        // Clearing the input fires the text watcher, which writes a zero result and posts a save;
        // this line then blanks the result, and when the save runs it finds no input and sends
        // nothing.
        result.setText("");
        resultTable.removeAllViews();
        allConversionsLayout.setVisibility(View.GONE);
        // Without this, an item-selected listener installed by a touch would take the resets below
        // for a choice with no value and show the alert; the next touch installs it again.
        fromUnitSpinner.setOnItemSelectedListener(null);
        toUnitSpinner.setOnItemSelectedListener(null);
        // Position 0 is Meter in the factor table.
        fromUnitSpinner.setSelection(0);
        toUnitSpinner.setSelection(0);
        isLiked = false;
        updateLikeIcon(false);
        currentHistoryId = -1;
    }
    /**
     * Turns the input into metres by dividing by the from unit's per-metre factor; 2 Kilometer
     * gives 2 / 0.001 = 2000 metres, so the Foot row shows 6561.67979.
     */
    private void showAllUnitConversions() {
        double inputLength = 0;

        try {
            // Empty or non-numeric text leaves 0, which makes every row 0.
            inputLength = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
            // Invalid input is treated as 0
        }

        updateConversionTable(inputLength / getConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }
    /**
     * The units and factors arrays are parallel, so both must keep the same length and order. Each
     * factor is units per metre, so the input is taken in metres. For example, 2 gives Kilometer
     * 0.002 and Foot 6.56167979.
     */
    private void updateConversionTable(double inputLength) {
        String[] units = {"Meter", "Kilometer", "Centimeter", "Millimeter", "Micrometer", "Nanometer", "Mile", "Yard", "Foot", "Inch", "Light Year"};
        double[] factors = {1, 0.001, 100, 1000, 1e6, 1e9, 0.0006213689, 1.0936132983, 3.280839895, 39.37007874, 1.057008707e-16};

        resultTable.removeAllViews();
        // Up to ten decimal places with trailing zeros dropped, so values smaller than the tenth
        // place print as 0.
        DecimalFormat decimalFormat = new DecimalFormat("#.##########");

        // Formatter for scientific notation
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");
        for (int i = 0; i < units.length; i++) {
            TableRow row = new TableRow(this);
            row.setBackgroundResource(R.drawable.table_row_background);


            TextView unitTextView = new TextView(this);
            unitTextView.setText(units[i]);
            unitTextView.setTextColor(getResources().getColor(android.R.color.white));
            // Padding values are raw pixels, so spacing differs across screen densities.
            unitTextView.setPadding(16, 16, 16, 16);

            TextView valueTextView = new TextView(this);
            String formattedValue;
            // Check if the unit is "Light Year" and apply scientific notation if so
            if(units[i].equals("Light Year"))
            {
                formattedValue = scientificFormat.format(inputLength * factors[i]);
            }
            else {
                // Format other units with the default decimal format
                formattedValue = decimalFormat.format(inputLength * factors[i]);
            }
            valueTextView.setText(formattedValue);
            valueTextView.setTextColor(getResources().getColor(android.R.color.white));
            valueTextView.setPadding(16, 16, 16, 16);

            row.addView(unitTextView);
            row.addView(valueTextView);
            resultTable.addView(row);

            if (i < units.length - 1) { // Avoid adding a divider after the last row
                View divider = new View(this);
                // The height 25 is in pixels, as LayoutParams take raw sizes.
                TableLayout.LayoutParams params = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT, 25);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(Color.TRANSPARENT); // Transparent spacer between rows
                resultTable.addView(divider);
            }
        }
    }

    /**
     * Converts through the metre with per-metre factors: value times the to factor, divided by the
     * from factor. For 5 Kilometer to Meter that is 5 × 1 / 0.001 = 5000, shown as 5000 (Meter).
     */
    private void convertLength() {
        double inputLength = 0;
        double convertedLength = 0;
        // Get input value from EditText

        try {
            // Empty or non-numeric text leaves the input at 0, so the result shows 0 with the unit
            // label.
            inputLength = Double.parseDouble(enterValues.getText().toString()); // Get input length
        } catch (NumberFormatException e) {
            // Invalid input is treated as 0
        }

        // Conversion factors for each length unit
        double fromFactor = getConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        // A position with no factor, including -1 when nothing is selected, returns 0; the guard
        // below then leaves the result at 0.
        double toFactor = getConversionFactor(toUnitSpinner.getSelectedItemPosition());
        // Perform conversion based on selected units
        if (fromFactor != 0 && toFactor != 0) {
            convertedLength = (inputLength * toFactor) / fromFactor; // Convert to the target unit
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0");

        // The label and the scientific-notation choice come from the spinner's text, while the
        // factor comes from its position.
        String selectedToUnit = toUnitSpinner.getSelectedItem().toString();
        String formattedValue;

        // Check if the selected unit is "Light Year" to apply scientific notation
        if ("Light Year".equals(selectedToUnit)) {
            // For example 3 Meter to Light Year gives 3.171026121E-16.
            formattedValue = scientificFormat.format(convertedLength);
        } else {
            // Format other units with the default decimal format
            formattedValue = decimalFormat.format(convertedLength);
        }

        // Display the result with the to-unit label
        String resultValue = formattedValue + " (" + selectedToUnit + ")";
        // Other code reads this text back: the save runnable sends it as toValue and tests it for
        // a zero result.
        result.setText(resultValue);
    }

    /**
     * Returns units per metre for a spinner position; the order matches the units array in
     * updateConversionTable and must match the order of the server's unit list.
     */
    private double getConversionFactor(int position) {
        switch (position) {
            case 0: return 1; // Metre
            case 1: return 0.001; // Kilometre
            case 2: return 100; // Centimetre
            case 3: return 1e3; // Millimetre
            case 4: return 1e6; // Micrometre
            case 5: return 1e9; // Nanometre
            case 6: return 0.0006213689; // Mile
            case 7: return 1.0936132983; // Yard
            case 8: return 3.280839895; // Foot
            case 9: return 39.37007874; // Inch
            case 10: return 1.057008707e-16; // Light-Year
            default: return 0;
        }
    }

    /**
     * Reads the preferences token used by the converter-name task, the favourite requests and the
     * onStart expiry check; logoutUser clears it.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return sharedPreferences.getString("auth_token", null);
    }

    /**
     * Runs three requests in order on a new single-thread executor: resolve the converter data id
     * for the unit pair, scan the user's history for an identical entry, then post a new entry if
     * none matched. Both the match and the post end by setting currentHistoryId on the UI thread.
     */
    private void saveConversionResult(String fromUnit, String fromValue, String toUnit, String toValue) {
        // A new executor for each save; shutdown below still lets this one queued task finish, and
        // saves from different calls can overlap in time.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            HttpURLConnection connection = null;
            try {
                int newHistoryId = -1;
                // With no userData the save ends before any request is made.
                String userId = userData != null ? String.valueOf(userData.getUserId()) : null;
                Log.i("DEBUG", "User ID: " + userId);

                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }

                // Step 1: Use the /find endpoint to get the converter_data_id
                String converterDataUrl = databaseURls.url + "/api/converterdata/find?fromUnit=" + URLEncoder.encode(fromUnit, "UTF-8") + "&toUnit=" + URLEncoder.encode(toUnit, "UTF-8");
                connection = (HttpURLConnection) new URL(converterDataUrl).openConnection();
                connection.setRequestMethod("GET");
                // Sends the intent token held in the field, not the preferences copy.
                connection.setRequestProperty("Authorization", "Bearer " + token);

                // getInputStream throws on an HTTP error status, which ends in the outer catch and
                // stops the save with a log.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                Log.i("DEBUG", "Converter Data Response: " + response.toString());

                int converterDataId;
                try {
                    // The find endpoint must answer with a bare integer; anything else, such as a
                    // JSON object, stops the save here.
                    converterDataId = Integer.parseInt(response.toString().trim());
                    Log.i("DEBUG", "Converter Data ID: " + converterDataId);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }

                // Step 2: Check if the history entry already exists
                String historyUrl = databaseURls.url + "/api/history/user/" + userId;
                // Each step opens a new connection after disconnecting the previous one.
                connection.disconnect();
                connection = (HttpURLConnection) new URL(historyUrl).openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Authorization", "Bearer " + token);

                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                response.setLength(0); // Clear the previous response
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                Log.i("DEBUG", "History Response: " + response.toString());

                // The history response must be a JSON array of objects carrying the four fields
                // and historyId.
                JSONArray historyArray = new JSONArray(response.toString());
                boolean historyExists = false;

                // Check if history entry already exists
                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyEntry = historyArray.getJSONObject(i);
                    Log.i("DEBUG", "Checking history entry: fromUnit=" + historyEntry.getString("fromUnit") +
                            ", fromValue=" + historyEntry.getString("fromValue") +
                            ", toUnit=" + historyEntry.getString("toUnit") +
                            ", toValue=" + historyEntry.getString("toValue"));

                    // Comparison is exact text on all four fields, so 5 and 5.0, or the same
                    // number with another unit label, count as different entries.
                    if (historyEntry.getString("fromUnit").equals(fromUnit) &&
                            historyEntry.getString("fromValue").equals(fromValue) &&
                            historyEntry.getString("toUnit").equals(toUnit) &&
                            historyEntry.getString("toValue").equals(toValue)) {
                        Log.i("DEBUG", "History entry exists.");

                        historyExists = true;
                        newHistoryId = historyEntry.getInt("historyId");
                        break;
                    }
                }

                if (historyExists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    int historyIdForUi = newHistoryId;
                    // Set through runOnUiThread because the like click, which reads
                    // currentHistoryId, runs on the UI thread.
                    runOnUiThread(() -> currentHistoryId = historyIdForUi);
                } else {
                    // Step 3: Save the new conversion result using the /add endpoint
                    String urlString = databaseURls.url + "/api/history/add";
                    connection.disconnect();
                    connection = (HttpURLConnection) new URL(urlString).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; utf-8");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                    connection.setDoOutput(true);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("userId", userId);
                    jsonParam.put("fromUnit", fromUnit);
                    jsonParam.put("fromValue", fromValue);
                    jsonParam.put("toUnit", toUnit);
                    jsonParam.put("toValue", toValue);
                    // Date as yyyy-MM-dd in the device's default time zone.
                    jsonParam.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    // Matches converter 1, the converter whose units this screen fetched.
                    jsonParam.put("converterIdFk", 1);
                    jsonParam.put("converterDataIdFk", converterDataId);

                    try (OutputStream os = connection.getOutputStream()) {
                        byte[] input = jsonParam.toString().getBytes("utf-8");
                        os.write(input, 0, input.length);
                        os.flush();
                    } catch (IOException e) {
                        Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                        return;
                    }

                    int responseCode = connection.getResponseCode();
                    Log.i("DEBUG", "Response Code: " + responseCode);

                    // Statuses of 400 and above read the error stream so the body can still be
                    // read and logged.
                    InputStream inputStream = (responseCode >= 400)
                            ? connection.getErrorStream()
                            : connection.getInputStream();
                    StringBuilder responses = new StringBuilder();

                    if (responseCode >= 400) {
                        Log.e("DEBUG", "Error response from server:");
                    } else {
                        Log.i("DEBUG", "Success response from server:");
                    }

                    try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            responses.append(responseLine);
                        }
                    } catch (IOException ioException) {
                        Log.e("DEBUG", "Error in reading response: " + ioException.getMessage());
                        return;
                    }

                    // An empty body leaves currentHistoryId as it was.
                    if (responses.length() == 0) {
                        Log.e("DEBUG", "Received empty response from server.");
                        return;
                    }

                    // Parse and log the response
                    try {
                        JSONObject responseJson = new JSONObject(responses.toString());
                        // A reply without historyId gives -1, which is then stored, so a following
                        // like tap is refused as invalid.
                        newHistoryId = responseJson.optInt("historyId", -1);
                        Log.i("DEBUG", "New history ID: " + newHistoryId);
                        int historyIdForUi = newHistoryId;
                        runOnUiThread(() -> {
                            currentHistoryId = historyIdForUi;
                            Log.i("DEBUG", "Current New History ID: " + currentHistoryId);

                        });
                    } catch (JSONException e) {
                        Log.e("DEBUG", "Error parsing response: " + e.getMessage());
                    }
                }

                // Logging only; currentHistoryId was already handed to the UI thread above.
                if (newHistoryId != -1) {
                    Log.i("DEBUG", "Successfully saved conversion with history ID: " + newHistoryId);
                } else {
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

        // Stops the executor from taking new work; the task already queued still runs.
        executorService.shutdown();
    }





    /**
     * Reads the whole response body and returns its historyId; any failure, including a missing
     * key since getInt throws, gives -1.
     */
    private int getNewHistoryId(HttpURLConnection connection) {
        int historyId = -1;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder response = new StringBuilder();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            JSONObject jsonResponse = new JSONObject(response.toString());
            historyId = jsonResponse.getInt("historyId");
        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }
        return historyId;
    }

    /**
     * Chooses between add and remove by asking the server first: a GET for this user and history
     * returning 200 means the favourite exists. Liked and absent posts an add, unliked and present
     * sends a delete, and any other combination only shows a toast.
     */
    private void handleLikeIconClick(boolean isLiked, int historyId) {
        if (historyId <= 0) {  // Ensure the history ID is valid
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(LengthUnitsActivity.this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // Immediately update the like icon's color based on the like state
        runOnUiThread(() -> updateLikeIcon(isLiked));

        // Runs on the activity's single executor, so repeated taps are handled one after another
        // in tap order; a null userData throws inside the task and ends in the error toast.
        executorService.submit(() -> {
            HttpURLConnection conn = null;
            try {
                // Fetch userId from userData
                String userId = String.valueOf(userData.getUserId()); // Fetch userId directly from UserData
                String baseUrl = databaseURls.url + "/api/favourites";
                // Uses the preferences token, not the intent token sent by saves.
                String token = getToken(); // Retrieving the token

                // Check if the favorite already exists
                String checkUrl = baseUrl + "/user/" + userId + "/history/" + historyId;
                conn = (HttpURLConnection) new URL(checkUrl).openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + token);
                int responseCode = conn.getResponseCode();

                // Any status other than 200, such as 404, counts as absent, so when liked is set a
                // failed check still leads to an add.
                boolean favoriteExists = (responseCode == HttpURLConnection.HTTP_OK); // If 200, the favorite exists
                conn.disconnect();

                if (isLiked && !favoriteExists) {
                    // Add the new favorite
                    executeFavoriteOperation("POST", baseUrl + "/add", userId, historyId, token);
                } else if (!isLiked && favoriteExists) {
                    // Remove the existing favorite
                    executeFavoriteOperation("DELETE", baseUrl + "/delete/user/" + userId + "/history/" + historyId, userId, historyId, token);
                } else {
                    // No action required (already added or not found)
                    Log.i("Favorites", isLiked ? "Favorite already exists." : "Favorite does not exist.");
                    runOnUiThread(() -> Toast.makeText(LengthUnitsActivity.this,
                            isLiked ? "Already in favorites." : "Not in favorites.", Toast.LENGTH_SHORT).show());
                }

            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
                runOnUiThread(() -> Toast.makeText(LengthUnitsActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, here the executor; only POST writes the JSON body of userId and
     * historyId. Success means exactly 201 for POST or 204 for DELETE, so a 200 reply shows the
     * failure toast.
     */
    private void executeFavoriteOperation(String method, String urlString, String userId, int historyId, String token) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + token);
            conn.setDoOutput(true);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("userId", userId);
            jsonParam.put("historyId", historyId);

            if ("POST".equals(method)) {
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonParam.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = conn.getResponseCode();
            if ((method.equals("POST") && responseCode == HttpURLConnection.HTTP_CREATED) ||
                    (method.equals("DELETE") && responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                Log.i("Favorites", method.equals("POST") ? "Added to favorites." : "Removed from favorites.");
                runOnUiThread(() -> Toast.makeText(LengthUnitsActivity.this,
                        method.equals("POST") ? "Added to favorites." : "Removed from favorites.",
                        Toast.LENGTH_SHORT).show());
            } else {
                Log.e("Favorites", "Operation failed. Response code: " + responseCode);
                runOnUiThread(() -> Toast.makeText(LengthUnitsActivity.this, "Failed to update favorites.", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            Log.e("Favorites", "Exception: " + e.getMessage(), e);
            runOnUiThread(() -> Toast.makeText(LengthUnitsActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Changes both the drawable and the tint, unlike the tap handler, which only tints; callers
     * invoke it on the UI thread.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked?  Color.parseColor("#a5292a") : Color.WHITE); // Red when liked, white otherwise
            likeIcon.setImageResource(isLiked? R.drawable.ic_like_red: R.drawable.ic_like_gray);
        } else {
            Log.e("LengthUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets favourite requests already submitted finish without interrupting them;
        // save executors shut themselves down after each save.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Navigates only when userData exists, passing it and its own stored token, which may differ
     * from the intent token; it does not finish this activity itself.
     */
    private void gotoHome() {
        Intent intent = new Intent(LengthUnitsActivity.this, HomeActivity.class);

        // Check if userData (with user ID) is available
        if (userData != null) {
            Log.d("INFO", "Passing userData with ID: " + userData.getUserId());
            intent.putExtra("userData", userData);  // Pass the UserData object to HomeActivity

            // Pass the token from userData to HomeActivity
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

            startActivity(intent); // Start the HomeActivity
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }


    @Override
    public void onBackPressed() {
        // Default back handling runs first, then HomeActivity is started; when userData is null
        // only the default handling takes effect.
        super.onBackPressed();
        gotoHome();
    }

    // AsyncTask to fetch the converter name
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
        /**
         * Target view for the converter name, set once by the constructor.
         */
        private TextView textView;
        private String url;
        /**
         * Filled in onPreExecute from preferences, before doInBackground reads it.
         */
        private String token;  // Declare the token variable

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            token = getToken();  // Fetch the token on the main thread
        }

        /**
         * Returns the name for HTTP 200, the text Error: plus the code for other statuses, and
         * null on any exception; onPostExecute handles the last two alike.
         */
        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            try {
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod("GET");

                // Set the Authorization header with the Bearer token
                urlConnection.setRequestProperty("Authorization", "Bearer " + token);
                urlConnection.connect();

                // Get the response code
                int responseCode = urlConnection.getResponseCode();
                Log.d("LengthUnitsActivity", "Response Code: " + responseCode);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;

                    // Read the response from the API
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // Parse the response string to extract the converter name
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // The body must be an object with a string converterName; otherwise the
                    // exception path returns null.
                    return jsonResponse.getString("converterName");
                } else {
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("LengthUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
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
            // Only a real name reaches the view; both failure forms leave the existing text and
            // show a toast.
            if (result != null && !result.startsWith("Error:")) {
                textView.setText(result);
            } else {
                Log.e("LengthUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(LengthUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rechecks expiry each time the screen becomes visible, using the preferences token rather
     * than the intent one.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Get the token from SharedPreferences
        String token = getToken();
        if (isTokenExpired(token)) {
            // If token is expired, log the user out
            logoutUser();
        }
    }
    /**
     * Reads the JWT payload's exp, in epoch seconds, without verifying the signature. A null token
     * (none stored) counts as not expired.
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        // Split the JWT token into parts
        String[] parts = token.split("\\.");

        // Check if the token is valid (should have 3 parts: header, payload, and signature)
        if (parts.length == 3) {
            // Only the middle segment is decoded, with URL-safe Base64; the header and signature
            // are not read.
            String payload = parts[1];  // Get the payload part

            // Decode the Base64 payload and convert to a string
            String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));

            // A payload with no exp yields 0, and the current time in seconds is always past that,
            // so such a token counts as expired.
            try {
                // Parse the payload as a JSON object
                JSONObject payloadJson = new JSONObject(decodedPayload);

                // Get the 'exp' (expiration time) field from the payload
                long expirationTime = payloadJson.optLong("exp", 0); // Set default to 0 if 'exp' is missing

                // Get the current time in seconds (System.currentTimeMillis() gives milliseconds)
                long currentTime = System.currentTimeMillis() / 1000;

                // Check if the token has expired (current time is greater than expiration time)
                return currentTime > expirationTime;
            } catch (JSONException e) {
                // Log the error if there's an issue parsing the JSON
                Log.e("TokenCheck", "Failed to parse JWT payload: " + e.getMessage());
                e.printStackTrace();
                // A payload that is not valid JSON is not treated as expired, so no logout
                // happens.
                return false; // Assume the token is valid if parsing fails
            }
        }
        // A token with any other number of dot-separated parts is never treated as expired.
        return false; // Assume the token is valid if it doesn't match the expected format
    }

    // Method to log the user out
    private void logoutUser() {
        // Get the shared preferences instance
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);

        // Clear all shared preferences (remove token and any other user data)
        sharedPreferences.edit().clear().apply();

        // Redirect to the login screen
        Intent intent = new Intent(this, LoginActivity.class);
        // All preferences were cleared just above, including user_data and auth_token; NEW_TASK
        // with CLEAR_TASK empties the back stack so back from login cannot return here, and finish
        // closes this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish(); // Close the current activity
    }


}

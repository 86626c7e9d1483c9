/*
 * Converts an area value between units on screen, fills a table with that value in every area
 * unit, and records conversions and favourites on a backend. onCreate starts two background
 * fetches with the session token. When the unit list arrives, FetchUnitsTask fills both spinners
 * and only then wires every control. Each edit reruns convertArea and, after a two-second pause,
 * passes the shown input and result to saveConversionResult, which reuses or creates a history
 * record and stores its id in currentHistoryId. The like icon reads that id to add or remove a
 * favourite, and a token whose exp has passed sends the user back to login.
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
 * Screen state lives in fields shared by the UI thread and background work. userData and token are
 * set in onCreate, currentHistoryId is written back from background saves through runOnUiThread
 * and reset by clearFields, and isLiked mirrors the like icon.
 */
public class AreaUnitsActivity extends AppCompatActivity {
    private Spinner fromUnitSpinner, toUnitSpinner;
    private LinearLayout section1;
    private TextView unitNameText;
    private TextView result;
    private TableLayout resultTable;
    private LinearLayout clearButton;
    private LinearLayout showAllUnitsButton;
    private LinearLayout allConversionsLayout;
    /**
     * Built from the stored user_data JSON. It stays null when nothing is stored or the JSON fails
     * to parse; then saving history stops early, a like tap ends in the error toast, and gotoHome
     * does not navigate.
     */
    private UserData userData;
    private ImageView likeIcon;
    private EditText enterValues;
    private ImageView idFromDropDown, idToDropDown;
    private ImageView backicon;
    /**
     * One worker thread for favourite requests, so like taps reach the server one at a time in tap
     * order; saves create their own executors.
     */
    private ExecutorService executorService;
    /**
     * The pending delayed save, kept so the next keystroke can cancel it before posting a new one.
     */
    private Runnable saveRunnable;
    private boolean isLiked = false;
    private boolean currentHistoryIdCheck = false;
    private static final String TAG = "DEBUG";
    /**
     * Created during construction on the main thread, so posted saves run on the main thread and
     * may read the views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Id of the history record matching the last saved conversion. -1 means there is none, and
     * handleLikeIconClick refuses any value of 0 or below.
     */
    private int currentHistoryId = -1;
    private boolean isFirstOpen = true;
    /**
     * Session token taken from the launching intent. The units fetch and the history save send it
     * as a Bearer header, while the converter-name fetch, favourites and onStart read the one
     * stored in preferences instead.
     */
    private String token;
    private DatabaseURls databaseURls = new DatabaseURls();
    private static final long DELAY_MILLIS = 3000;
    private boolean isFieldClicked = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw behind the system bars; the insets listener at the end of onCreate
        // pads the root view back out of them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_units);

        fromUnitSpinner = findViewById(R.id.fromUnitSpinner);
        toUnitSpinner = findViewById(R.id.toUnitSpinner);
        section1 = findViewById(R.id.section1);
        unitNameText = findViewById(R.id.UnitNameText);
        result = findViewById(R.id.result);
        resultTable = findViewById(R.id.resultTable);
        clearButton = findViewById(R.id.clear);
        showAllUnitsButton = findViewById(R.id.showAllUnits);
        allConversionsLayout = findViewById(R.id.allConversionsLayout);
        likeIcon = findViewById(R.id.likeIcon);  // Reference to the like icon
        enterValues = findViewById(R.id.enterValues);
        idFromDropDown = findViewById(R.id.idFromDropDown);
        idToDropDown = findViewById(R.id.idToDropDown);
        backicon=findViewById(R.id.backicon);
        executorService = Executors.newSingleThreadExecutor();

        // Fills userData from stored preferences first. The intent token read next must be in
        // place before the units fetch starts, because that task's background thread reads the
        // token field.
        retrieveUserData();

        // Get the token passed with the intent
        token = getIntent().getStringExtra("auth_token");

        // Fetch the converter name based on the converter ID
        new FetchConverterNameTask(unitNameText, databaseURls.url+"/api/converters/2").execute();

        // Fetch units from API for this converter
        fetchUnitsFromApi(databaseURls.url+"/api/converterdata/converter/2");

        // Returning home goes through gotoHome, which forwards the stored userData and its token.
        backicon.setOnClickListener(v -> gotoHome());

        // Checks the intent token here; onStart later checks the token stored in preferences, so
        // either one having expired ends the session.
        if (isTokenExpired(token)) {
            logoutUser();
        }

        // Pads the root view by the system-bar insets so content sits clear of the status and
        // navigation bars that edge-to-edge drawing overlaps.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Reads the user_data JSON from preferences into a new UserData. Missing keys fall back to
     * N/A, -1 and null; when the entry is absent or fails to parse, userData is left as it was,
     * which is null on first use.
     */
    private void retrieveUserData() {
        SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        String userDataJson = sharedPreferences.getString("user_data", null);

        if (userDataJson != null && !userDataJson.isEmpty()) {
            try {
                JSONObject userDataObject = new JSONObject(userDataJson);
                String retrievedUserName = userDataObject.optString("username", "N/A");
                int retrievedUserId = userDataObject.optInt("userId", -1);
                String retrievedToken = userDataObject.optString("token", null);

                userData = new UserData();
                userData.setUserId(retrievedUserId);
                userData.setUsername(retrievedUserName);
                userData.setToken(retrievedToken);

                Log.d(TAG, "Token successfully retrieved and assigned.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("HomeActivity", "UserData JSON is null or empty.");
        }
    }

    /**
     * Each call creates a new task instance, since an AsyncTask can be executed only once.
     */
    private void fetchUnitsFromApi(String url) {
        new FetchUnitsTask().execute(url);
    }

    /**
     * Loads the converter's unit pairs off the main thread, then fills the spinners and wires
     * every input on the main thread, so no control responds until this fetch succeeds.
     */
    private class FetchUnitsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Stays null on a non-200 status or any exception, and onPostExecute treats null as a
            // failed fetch.
            String response = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // Use the token from the instance variable
                connection.setRequestProperty("Authorization", "Bearer " + token);

                connection.connect();

                // getResponseCode sends the request if needed and blocks until the status line
                // arrives.
                int responseCode = connection.getResponseCode();
                Log.d("AreaUnitsActivity", "Response Code: " + responseCode); // Log the response code
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Lines are joined with no separator; JSON treats line breaks between tokens
                    // as whitespace, so the parse is unaffected.
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder buffer = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        buffer.append(inputLine);
                    }
                    in.close();
                    response = buffer.toString();
                } else {
                    Log.e("AreaUnitsActivity", "Error response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("AreaUnitsActivity", "Exception: " + e.getMessage(), e);
            } finally {
                if (connection != null) {
                    // Runs on success and failure alike, releasing the connection.
                    connection.disconnect();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Expects a JSON array of objects, each with fromUnit and toUnit. A missing
                    // key throws and skips all the wiring below, leaving only the log entry.
                    JSONArray jsonArray = new JSONArray(response);
                    List<String> fromUnits = new ArrayList<>();
                    List<String> toUnits = new ArrayList<>();

                    // Both lists keep the server's order, and getConversionFactor maps spinner
                    // positions by that order, so entry i must be the unit whose factor is case i.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String fromUnit = jsonObject.getString("fromUnit");
                        String toUnit = jsonObject.getString("toUnit");
                        fromUnits.add(fromUnit);
                        toUnits.add(toUnit);
                    }

                    // Create ArrayAdapter using the list of fromUnits
                    ArrayAdapter<String> fromAdapter = new ArrayAdapter<>(AreaUnitsActivity.this, R.layout.spinner_item, fromUnits);
                    // The closed spinner uses the app's spinner_item layout, and the open list
                    // uses the platform's dropdown row.
                    fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    fromUnitSpinner.setAdapter(fromAdapter);
                    fromUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Create ArrayAdapter using the list of toUnits
                    ArrayAdapter<String> toAdapter = new ArrayAdapter<>(AreaUnitsActivity.this, R.layout.spinner_item, toUnits);
                    toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    toUnitSpinner.setAdapter(toAdapter);
                    toUnitSpinner.setOnTouchListener((v, event) -> true);

                    // Set up the button click events and other UI components after units are populated
                    fromUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertArea();
                        }
                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            convertArea();
                        }
                        return false;
                    });

                    // Set item selection listeners once the spinner is touched
                    fromUnitSpinner.setOnTouchListener((v, event) -> {

                        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // An item picked while the field is empty shows the alert instead
                                // of converting the empty input as 0.
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertArea();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });

                        return false;
                    });

                    toUnitSpinner.setOnTouchListener((v, event) -> {

                        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (enterValues.getText().toString().isEmpty()) {
                                    showAlertDialog("Please Enter the values");
                                } else {
                                    convertArea();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });

                        return false; // Allow default Spinner behavior
                    });

                    // Every change reconverts at once, while the history save waits for a pause in
                    // typing.
                    enterValues.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Runs on each change, including the clear in clearFields; an empty or
                            // unparseable field converts as 0.
                            convertArea();

                            // Cancelling the previous pending save means only the last change in a
                            // burst is saved. For example, typing 1, 2, 5 within two seconds saves
                            // only 125.
                            if (saveRunnable != null) {
                                handler.removeCallbacks(saveRunnable);
                            }
                            // The runnable reads the field and the result when it runs, not when
                            // it is posted, so it saves what is on screen two seconds after the
                            // last change.
                            saveRunnable = () -> {
                                String inputValue = enterValues.getText().toString().trim();
                                String resultValue = result.getText().toString().trim();

                                // An empty input or an empty result skips the save. clearFields
                                // depends on this, because its setText("") fires this watcher too.
                                // A zero result ("0 (unit)", or "0E0 (unit)" in scientific
                                // notation) is not saved either.
                                if (!inputValue.isEmpty() && !resultValue.isEmpty() && !resultValue.matches("-?0(E0)? .*")) {
                                    saveConversionResult(
                                            fromUnitSpinner.getSelectedItem().toString(),
                                            inputValue,
                                            toUnitSpinner.getSelectedItem().toString(),
                                            resultValue
                                    );
                                }
                            };

                            // Runs 2000 ms after the latest change; the handler runs it on the
                            // main thread, where reading the views and spinners is allowed.
                            handler.postDelayed(saveRunnable, 2000);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {}
                    });

                    showAllUnitsButton.setOnClickListener(v -> {
                        showAllUnitConversions();
                        allConversionsLayout.setVisibility(View.VISIBLE);
                    });

                    clearButton.setOnClickListener(v -> clearFields());

                    saveRunnable = () -> {
                        String inputValue = enterValues.getText().toString().trim();
                        String resultValue = result.getText().toString().trim();

                        if (!inputValue.isEmpty() && !resultValue.isEmpty() && !resultValue.matches("-?0(E0)? .*")) {
                            saveConversionResult(
                                    fromUnitSpinner.getSelectedItem().toString(),
                                    inputValue,
                                    toUnitSpinner.getSelectedItem().toString(),
                                    resultValue
                            );
                        }
                    };

                    likeIcon.setTag(isLiked);
                    likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE); // Set initial color

                    // The flag and colour flip at once, before any request. handleLikeIconClick
                    // flips them back when no history record exists yet; otherwise it brings the
                    // server in line with the new state.
                    likeIcon.setOnClickListener(v -> {
                        // Toggle the 'like' state
                        isLiked = !isLiked;

                        // Update the color filter of the like icon
                        likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE);

                        handleLikeIconClick(isLiked, currentHistoryId);
                    });

                    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                        return insets;
                    });

                    clearButton.setOnClickListener(v -> clearFields());

                    // With an empty field, the alert shows and the list stays closed.
                    idFromDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        }else {
                            // performClick opens the list without a touch event, so a touch is
                            // passed on first: the spinner's touch listener installs the
                            // item-selected listener, and a unit picked from the list converts.
                            fromUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            fromUnitSpinner.performClick();
                        }
                    });
                    idToDropDown.setOnClickListener(v -> {
                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        }else {
                            toUnitSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                            toUnitSpinner.performClick();
                        }
                    });
                    // The table is built only when the field has text; text that does not parse as
                    // a number still fills it, with zeros.
                    showAllUnitsButton.setOnClickListener(v -> {
                        isFieldClicked = true;

                        if (enterValues.getText().toString().isEmpty()) {
                            showAlertDialog("Please Enter the values");
                        }else {
                            showAllUnitConversions();
                            allConversionsLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }catch (JSONException e) {
                    Log.e("AreaUnitsActivity", "JSON parsing error: " + e.getMessage(), e);
                }
            } else {
                Log.e("AreaUnitsActivity", "Failed to fetch units.");
            }
        }
    }

    /**
     * Fetches the display name of converter 2 and puts it into the given TextView, or shows a
     * toast when the request fails.
     */
    private class FetchConverterNameTask extends AsyncTask<Void, Void, String> {
        private TextView textView;
        private String url;
        /**
         * Shadows the activity's token field, so this task reads the copy stored in preferences,
         * not the one from the intent.
         */
        private String token;

        public FetchConverterNameTask(TextView textView, String url) {
            this.textView = textView;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the token is read once
            // before the request starts.
            super.onPreExecute();
            // Retrieve the token from SharedPreferences
            token = getToken();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                URL urlObject = new URL(url);
                connection = (HttpURLConnection) urlObject.openConnection();
                connection.setRequestMethod("GET");

                // Use the token from the instance variable
                connection.setRequestProperty("Authorization", "Bearer " + token);

                connection.connect();

                int responseCode = connection.getResponseCode();
                Log.d("AreaUnitsActivity", "Response Code: " + responseCode); // Log the response code
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder response = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    // Parse JSON response
                    JSONObject jsonResponse = new JSONObject(response.toString());
                    // Expects a JSON object with a converterName string; a missing key throws and
                    // lands in the catch, which returns null.
                    return jsonResponse.getString("converterName");
                } else {
                    // A non-200 status becomes an Error: string that onPostExecute recognises by
                    // its prefix; for example, a 401 gives Error: 401.
                    return "Error: " + responseCode;
                }
            } catch (Exception e) {
                Log.e("AreaUnitsActivity", "Error fetching converter name: " + e.getMessage(), e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null, from an exception, and the Error: prefix both leave the title unchanged and
            // show the toast.
            if (result != null && !result.startsWith("Error:")) {
                textView.setText(result);
            } else {
                Log.e("AreaUnitsActivity", "Failed to fetch converter name");
                Toast.makeText(AreaUnitsActivity.this, "Failed to retrieve converter name", Toast.LENGTH_SHORT).show();
            }
        }
    }
    // Display alert dialog with the given message
    private void showAlertDialog(String message) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Input Required")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Resets the screen to its initial state: empty input and result, hidden table, first unit in
     * both spinners, like cleared and no current history record.
     */
    private void clearFields() {
        enterValues.setText("");
        // Must follow the line above. Clearing the field fires the watcher, whose convertArea
        // writes 0 (unit) into result, and this line wipes that again so the delayed save finds an
        // empty result.
        result.setText("");
        resultTable.removeAllViews();
        allConversionsLayout.setVisibility(View.GONE);
        // Without this, an item-selected listener installed by a touch would take the resets below
        // for a choice with no value and show the alert; the next touch installs it again.
        fromUnitSpinner.setOnItemSelectedListener(null);
        toUnitSpinner.setOnItemSelectedListener(null);
        // Position 0 is Square Meter in getConversionFactor's mapping.
        fromUnitSpinner.setSelection(0);
        toUnitSpinner.setSelection(0);
        isLiked = false;
        updateLikeIcon(false);
        // With -1, a like tap gets the Invalid item toast until a new conversion is saved.
        currentHistoryId = -1;
    }

    /**
     * Converts the entered value to square meters by dividing by the from unit's factor, then lets
     * updateConversionTable multiply by each unit's factor. Example: 3 hectares divided by 1e-4
     * gives 30000 square meters.
     */
    private void showAllUnitConversions() {
        // Get the entered value; invalid input counts as 0
        String enteredValuesStr = enterValues.getText().toString();
        double fromValue = 0.0;
        try {
            fromValue = Double.parseDouble(enteredValuesStr);
        } catch (NumberFormatException e) {
        }

        // Update the table with conversion values based on the entered value
        updateConversionTable(fromValue / getConversionFactor(fromUnitSpinner.getSelectedItemPosition()));
    }

    /**
     * Computes fromValue × toFactor / fromFactor, which passes through square meters because each
     * factor is the count of that unit in one square meter. Example: 3 square kilometers to
     * hectares is 3 × 1e-4 / 1e-6 = 300, shown as 300 (Hectare).
     */
    private void convertArea() {
        // Fetch the 'to' unit as selected in the UI
        String toUnit = toUnitSpinner.getSelectedItem().toString();

        // Invalid input counts as 0
        double fromValue = 0.0;
        try {
            fromValue = Double.parseDouble(enterValues.getText().toString());
        } catch (NumberFormatException e) {
        }

        // Conversion factors for the selected 'from' and 'to' units
        double fromFactor = getConversionFactor(fromUnitSpinner.getSelectedItemPosition());
        double toFactor = getConversionFactor(toUnitSpinner.getSelectedItemPosition());
        double convertedValue = 0.0;

        // Perform the conversion if both factors are valid
        if (fromFactor != 0 && toFactor != 0) {
            convertedValue = (fromValue * toFactor) / fromFactor;
        } else {
            // Either unit is unknown, so the converted value is 0
            convertedValue = 0;
        }

        // Format the converted value with up to 10 decimal places
        DecimalFormat df = new DecimalFormat("#.##########");
        // #.########## drops trailing zeros and keeps at most ten decimals, so 1 square meter in
        // Square Mile would show as 0.0000003861. The scientific pattern keeps 3.861018768E-7
        // instead.
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0"); // Format for scientific notation

        // Apply scientific notation only for Square Mile
        String formattedValue;
        // The test compares names, so scientific notation applies only when the spinner item text
        // is exactly Square Mile.
        if ("Square Mile".equals(toUnit)) {
            formattedValue = scientificFormat.format(convertedValue);
        } else {
            formattedValue = df.format(convertedValue); // Use normal format for other units
        }

        // Display the converted value along with the 'toUnit' name
        // The shown text carries the unit, e.g. "20000 (Square Meter)". The delayed save reads
        // this whole string as toValue and compares it against history.
        result.setText(formattedValue + " (" + toUnit + ")");
    }

    // Fill the table with the entered value converted to every area unit
    private void updateConversionTable(double fromValue) {
        // List of area units
        String[] units = {
                "Square Meter", "Square Kilometer", "Square Centimeter", "Square Millimeter",
                "Square Micrometer", "Hectare", "Square Mile", "Square Yard", "Square Foot",
                "Square Inch", "Acre"
        };

        // Conversion factors relative to square meters
        double[] conversionFactors = {
                1.0,            // Square Meter
                1e-6,           // Square Kilometer
                1e4,            // Square Centimeter
                1e6,            // Square Millimeter
                1e12,           // Square Micrometer
                1e-4,           // Hectare
                3.861018768e-7, // Square Mile
                1.1959900463,   // Square Yard
                10.763910417,   // Square Foot
                1550.0031,      // Square Inch
                0.0002471054    // Acre
        };

        // Clearing first keeps repeated taps from stacking a second set of rows under the first.
        resultTable.removeAllViews(); // Clear existing rows

        // Decimal Format for conversion results
        DecimalFormat decimalFormat = new DecimalFormat("#.##########");
        DecimalFormat scientificFormat = new DecimalFormat("0.#########E0"); // Format for scientific notation

        // Builds one row per unit and a spacer after every row but the last, so 11 units give 11
        // rows and 10 spacers.
        for (int i = 0; i < units.length; i++) {
            // Create a new row
            TableRow row = new TableRow(this);
            // Rows get the app's row background. The margins and padding below are raw pixel
            // values, not density-independent units.
            row.setBackgroundResource(R.drawable.table_row_background);
            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(5, 5, 5, 5);
            row.setLayoutParams(layoutParams);

            // Create TextView for unit name
            TextView unitName = new TextView(this);
            unitName.setText(units[i]);
            unitName.setTextColor(getResources().getColor(android.R.color.white));
            unitName.setPadding(16, 16, 16, 16);

            // Create TextView for conversion value
            TextView unitValue = new TextView(this);
            String formattedValue;

            // Apply scientific notation only to Square Mile
            if (units[i].equals("Square Mile")) {
                // Each cell is fromValue times the factor, so fromValue is in square meters
                // (showAllUnitConversions converts the input from the from unit). Example: 5
                // square meters give 0.0005 for Hectare. The
                // factors above must stay identical to getConversionFactor, in the same order, so
                // the table and the single result agree.
                double convertedValue = fromValue * conversionFactors[i];
                formattedValue = scientificFormat.format(convertedValue);
            } else {
                // Apply decimal format for other units
                double convertedValue = fromValue * conversionFactors[i];
                // Uses the same product as the Square Mile branch, and only the format differs.
                // Values smaller than ten decimals round to 0: an input of 1 square micrometer is
                // 1e-12 square meters and shows as 0 in the Square Meter row.
                formattedValue = decimalFormat.format(convertedValue);
            }

            unitValue.setText(formattedValue);
            unitValue.setTextColor(getResources().getColor(android.R.color.white));
            unitValue.setPadding(16, 16, 16, 16);

            // Add views to the row
            row.addView(unitName);
            row.addView(unitValue);

            // Add the row to the table
            resultTable.addView(row);

            // Add divider between rows, except for the last row
            if (i < units.length - 1) {
                // A transparent view 25 pixels tall serves as the gap between rows.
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
     * Maps a spinner position to the number of that unit in one square meter. Positions above 10,
     * and negative ones such as INVALID_POSITION when nothing is selected, return 0, which
     * convertArea treats as unknown.
     */
    private double getConversionFactor(int selectedItemPosition) {
        switch (selectedItemPosition) {
            case 0: return 1.0;          // Square Meter
            case 1: return 1e-6;         // Square Kilometer
            case 2: return 1e4;          // Square Centimeter
            case 3: return 1e6;          // Square Millimeter
            case 4: return 1e12;         // Square Micrometer
            case 5: return 1e-4;         // Hectare
            case 6: return 3.861018768e-7; // Square Mile
            case 7: return 1.1959900463; // Square Yard
            case 8: return 10.763910417; // Square Foot
            case 9: return 1550.0031;    // Square Inch
            case 10: return 0.0002471054; // Acre
            default: return 0.0;         // Unknown position
        }
    }

    /**
     * Reads the auth_token entry, which is separate from the token inside user_data; it is null
     * when absent or after logoutUser has cleared the preferences.
     */
    private String getToken() {
        // Retrieve the token from SharedPreferences
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        return preferences.getString("auth_token", null);
    }

    /**
     * Runs three requests in sequence on a fresh single-thread executor. It looks up the
     * converter-data id for the unit pair, fetches the user's history to find an identical entry,
     * and posts a new record only if none matches. Either way, the matching or new history id is
     * handed to currentHistoryId on the UI thread.
     */
    private void saveConversionResult(String fromUnit, String fromValue, String toUnit, String toValue) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // A null userData stops the save here, but the userId of -1 that retrieveUserData
                // falls back to still goes through.
                String userId = userData != null ? String.valueOf(userData.getUserId()) : null;
                Log.i("DEBUG", "User ID: " + userId);

                if (userId == null) {
                    Log.e("ERROR", "User ID is null. Cannot save conversion result.");
                    return;
                }

                // Fetch converter_data_id_fk based on fromUnit and toUnit
                String converterDataUrl = databaseURls.url+"/api/converterdata/find?fromUnit=" + fromUnit + "&toUnit=" + toUnit;
                URL converterDataUrlObj = new URL(converterDataUrl);
                conn = (HttpURLConnection) converterDataUrlObj.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + token);

                // getInputStream throws on an error status, which ends the whole save in the outer
                // catch.
                InputStream converterInputStream = conn.getInputStream();
                BufferedReader converterReader = new BufferedReader(new InputStreamReader(converterInputStream));
                StringBuilder converterResponse = new StringBuilder();
                String converterLine;
                while ((converterLine = converterReader.readLine()) != null) {
                    converterResponse.append(converterLine);
                }
                converterReader.close();

                Log.i("DEBUG", "Converter Data Response: " + converterResponse.toString());
                int converterDataIdFk;
                try {
                    // The lookup answers with a bare integer body, not JSON; anything else aborts
                    // the save.
                    converterDataIdFk = Integer.parseInt(converterResponse.toString().trim());
                    Log.i("DEBUG", "Converter Data ID: " + converterDataIdFk);
                } catch (NumberFormatException e) {
                    Log.e("ERROR", "Failed to parse converter_data_id: " + e.getMessage());
                    return;
                }

                // Fetch user history to check for duplicates
                String userHistoryUrl = databaseURls.url+"/api/history/user/" + userId;
                URL historyUrlObj = new URL(userHistoryUrl);
                // The previous connection is released before reopening, and the finally block
                // releases whichever connection is open last.
                conn.disconnect();
                conn = (HttpURLConnection) historyUrlObj.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + token);

                InputStream historyInputStream = conn.getInputStream();
                BufferedReader historyReader = new BufferedReader(new InputStreamReader(historyInputStream));
                StringBuilder responseBuilder = new StringBuilder();
                String historyLine;
                while ((historyLine = historyReader.readLine()) != null) {
                    responseBuilder.append(historyLine);
                }
                historyReader.close();

                Log.i("DEBUG", "History Response: " + responseBuilder.toString());

                // Parsing history response to check for existing entries
                String responseStr = responseBuilder.toString();
                // Expects the history as a JSON array of objects with fromUnit, fromValue, toUnit,
                // toValue and historyId.
                JSONArray historyArray = new JSONArray(responseStr);
                boolean alreadyExists = false;
                int newHistoryId = -1;

                for (int i = 0; i < historyArray.length(); i++) {
                    JSONObject historyObject = historyArray.getJSONObject(i);
                    Log.i("DEBUG", "Checking history entry: fromUnit=" + historyObject.getString("fromUnit") +
                            ", fromValue=" + historyObject.getString("fromValue") +
                            ", toUnit=" + historyObject.getString("toUnit") +
                            ", toValue=" + historyObject.getString("toValue"));
                    // A duplicate needs all four strings to be equal, so the input counts as
                    // typed: 5 and 5.0 make different entries.
                    if (historyObject.getString("fromUnit").equals(fromUnit) &&
                            historyObject.getString("fromValue").equals(fromValue) &&
                            historyObject.getString("toUnit").equals(toUnit) &&
                            historyObject.getString("toValue").equals(toValue)) {
                        alreadyExists = true;
                        Log.i("DEBUG", "History entry exists.");

                        // Extract historyId if already exists
                        newHistoryId = historyObject.getInt("historyId");
                        break;
                    }
                }

                // An existing entry is reused: its id becomes the current id and no POST is sent,
                // so saving the same conversion twice creates one record.
                if (alreadyExists) {
                    Log.i("History", "History entry already exists, skipping insert.");
                    int foundHistoryId = newHistoryId;
                    // Copied into an effectively final local because the lambda cannot capture
                    // newHistoryId, which is reassigned.
                    runOnUiThread(() -> currentHistoryId = foundHistoryId);
                    if (newHistoryId != -1) {
                        Log.i("DEBUG", "Successfully saved conversion with history ID: " + newHistoryId);
                    } else {
                        Log.e("ERROR", "Failed to save the conversion result. History ID is -1.");
                    }
                    return; // Exit if the conversion already exists
                }

                // Proceed with creating a new history record (only if not already existing)
                String createHistoryUrl = databaseURls.url+"/api/history/add";
                URL urlObj = new URL(createHistoryUrl);
                conn.disconnect();
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + token);
                // setDoOutput allows the request body to be written below.
                conn.setDoOutput(true);

                // Build the JSON payload
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("fromUnit", fromUnit);
                jsonObject.put("fromValue", fromValue);
                jsonObject.put("toUnit", toUnit);
                jsonObject.put("toValue", toValue);
                // Today's date in the device's default time zone, in year-month-day form.
                jsonObject.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())); // Current date
                // Matches the converter id 2 used in onCreate's URLs, so the record belongs to
                // this screen's converter.
                jsonObject.put("converterIdFk", 2); // Set the converter ID
                jsonObject.put("converterDataIdFk", converterDataIdFk); // Use fetched converter data ID

                // Write JSON data to the output stream
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonObject.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                    os.flush();
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in output stream: " + e.getMessage());
                    return;
                }

                // Handle response from the server
                int responseCode = conn.getResponseCode();
                Log.i("DEBUG", "Response Code: " + responseCode);

                StringBuilder addResponseBuilder = new StringBuilder();
                // Error statuses are read from the error stream because getInputStream throws for
                // them, so the reply body is read either way.
                InputStream inputStream = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
                if (responseCode >= 400) {
                    Log.e("DEBUG", "Error response from server:");
                } else {
                    Log.i("DEBUG", "Success response from server:");
                }

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                    String responseLine;
                    while ((responseLine = reader.readLine()) != null) {
                        addResponseBuilder.append(responseLine);
                    }
                } catch (IOException e) {
                    Log.e("DEBUG", "Error in reading response: " + e.getMessage());
                    return; // Exit on error in reading response
                }

                // Check if addResponseBuilder has content before parsing
                if (addResponseBuilder.length() == 0) {
                    Log.e("DEBUG", "Received empty response from server.");
                    return; // Exit if no response content
                }

                // Parse response to get new history ID
                try {
                    String response = addResponseBuilder.toString();
                    JSONObject jsonResponse = new JSONObject(response);
                    // optInt gives -1 when the reply has no historyId; that value then reaches
                    // currentHistoryId and keeps the like icon refusing.
                    newHistoryId = jsonResponse.optInt("historyId", -1); // Extract historyId with default -1
                    Log.i("DEBUG", "New history ID: " + newHistoryId);

                    int finalNewHistoryId = newHistoryId;
                    // currentHistoryId is written only on the UI thread, where the like listener
                    // reads it.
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
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        // shutdown lets the submitted save finish and then ends this executor's thread; it does
        // not wait for the save.
        executorService.shutdown();
    }

    /**
     * Reads the whole response of conn and returns its historyId, or -1 when reading fails or the
     * key is missing.
     */
    private int getNewHistoryId(HttpURLConnection conn) {
        int historyId = -1;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            reader.close();

            JSONObject jsonResponse = new JSONObject(responseBuilder.toString());
            historyId = jsonResponse.getInt("historyId");
        } catch (Exception e) {
            Log.e("ERROR", "Failed to extract historyId: " + e.getMessage(), e);
        }
        return historyId;
    }

    /**
     * Runs on the UI thread from the like listener. With a usable history id, it sets the icon,
     * then on the shared executor asks the server whether the favourite exists and sends only the
     * request that makes the server match isLiked.
     */
    private void handleLikeIconClick(boolean isLiked, int historyId) {
        // Ids of 0 or below, including the -1 left by clearFields or by a reply without an id,
        // mean there is no record to favourite.
        if (historyId <= 0) {
            Log.e("Favorites", "Invalid history_id: " + historyId);
            runOnUiThread(() -> Toast.makeText(AreaUnitsActivity.this, "Invalid item.", Toast.LENGTH_SHORT).show());
            // Nothing was liked, so the flag and the icon go back to their state before the tap.
            this.isLiked = !isLiked;
            updateLikeIcon(this.isLiked);
            return;
        }

        // Also sets the drawable, which the click listener alone does not change.
        runOnUiThread(() -> updateLikeIcon(isLiked));

        executorService.submit(() -> {
            HttpURLConnection conn = null;
            try {
                // A null userData throws here and ends in the catch with the error toast.
                String userId = String.valueOf(userData.getUserId());
                String baseUrl = databaseURls.url+"/api/favourites";
                String token = getToken();
                String favoriteCheckUrl = baseUrl + "/user/" + userId + "/history/" + historyId;

                conn = (HttpURLConnection) new URL(favoriteCheckUrl).openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Authorization", "Bearer " + token);
                int responseCode = conn.getResponseCode();
                // Only 200 counts as existing; any other status, such as 404, is taken as absent.
                boolean isFavoriteExist = (responseCode == HttpURLConnection.HTTP_OK);

                conn.disconnect();

                // Liked and absent adds, and unliked and present deletes. The other two cases send
                // nothing and only tell the user the state already holds.
                if (isLiked && !isFavoriteExist) {
                    String addFavoriteUrl = baseUrl + "/add";
                    executeFavoriteOperation("POST", addFavoriteUrl, userId, historyId, token);
                } else if (!isLiked && isFavoriteExist) {
                    String removeFavoriteUrl = baseUrl + "/delete/user/" + userId + "/history/" + historyId;
                    executeFavoriteOperation("DELETE", removeFavoriteUrl, userId, historyId, token);
                } else {
                    Log.i("Favorites", isLiked ? "Favorite already exists." : "Favorite does not exist.");
                    runOnUiThread(() -> Toast.makeText(AreaUnitsActivity.this, isLiked ? "Already in favorites." : "Not in favorites.", Toast.LENGTH_SHORT).show());
                }
            } catch (Exception e) {
                Log.e("ERROR", "Exception: " + e.getMessage(), e);
                runOnUiThread(() -> Toast.makeText(AreaUnitsActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * Called on the executor thread from handleLikeIconClick; it sends the POST or DELETE and
     * reports the outcome by toast.
     */
    private void executeFavoriteOperation(String method, String favoriteUrl, String userId, int historyId, String token) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(favoriteUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setDoOutput(true);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("historyId", historyId);

            // Only POST carries the JSON body; a DELETE names the user and the record in its URL
            // path.
            if ("POST".equals(method)) {
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonObject.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
            }

            int responseCode = connection.getResponseCode();
            // Success means exactly 201 for an add and 204 for a delete; any other status,
            // including 200, shows the failure toast.
            if ((method.equals("POST") && responseCode == HttpURLConnection.HTTP_CREATED) ||
                    (method.equals("DELETE") && responseCode == HttpURLConnection.HTTP_NO_CONTENT)) {
                Log.i("Favorites", method.equals("POST") ? "Added to favorites." : "Removed from favorites.");
                runOnUiThread(() -> Toast.makeText(AreaUnitsActivity.this, method.equals("POST") ? "Added to favorites." : "Removed from favorites.", Toast.LENGTH_SHORT).show());
            } else {
                Log.e("Favorites", "Operation failed. Response code: " + responseCode);
                runOnUiThread(() -> Toast.makeText(AreaUnitsActivity.this, "Failed to update favorites.", Toast.LENGTH_SHORT).show());
            }

        } catch (Exception e) {
            Log.e("Favorites", "Exception: " + e.getMessage(), e);
            runOnUiThread(() -> Toast.makeText(AreaUnitsActivity.this, "An error occurred.", Toast.LENGTH_SHORT).show());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets both the tint and the drawable so the icon matches the given state, and logs instead of
     * throwing when the view was not found.
     */
    private void updateLikeIcon(boolean isLiked) {
        if (likeIcon != null) {
            likeIcon.setColorFilter(isLiked ? Color.parseColor("#a5292a") : Color.WHITE); // Set color filter
            likeIcon.setImageResource(isLiked ? R.drawable.ic_like_red : R.drawable.ic_like_gray); // Set appropriate drawable
        } else {
            Log.e("AreaUnitsActivity", "likeIcon is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown lets a running favourite request finish but refuses new ones.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
    }

    /**
     * Starts HomeActivity carrying userData and the token held in userData, which may differ from
     * the intent token in this screen's field. With no userData, nothing is started.
     */
    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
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
                Log.e("ERROR", "Token is null, cannot pass it to HomeActivity.");
            }

            startActivity(intent);
        } else {
            Log.e("ERROR", "UserData is null, cannot pass it to HomeActivity.");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first, then gotoHome opens the home screen.
        super.onBackPressed();
        gotoHome();
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, so a token that expires while the app is in the
        // background is caught when the user comes back. It checks the preferences token, not the
        // intent one.
        super.onStart();

        // Check if token is expired
        String token = getToken();
        if (isTokenExpired(token)) {
            logoutUser();  // Logout if token is expired
        }
    }

    /**
     * Reads the exp claim from the middle part of a JWT. exp is in seconds, so the clock is
     * divided by 1000 before comparing. A missing exp gives 0 and counts as expired. A token
     * without three parts, or with an unparseable payload, counts as not expired, and so does a
     * null token (none stored).
     */
    private boolean isTokenExpired(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            String payload = parts[1];
            // JWT parts are base64url encoded, hence URL_SAFE. Example: with exp 1000, a clock of
            // 1,000,500 ms gives 1000 seconds, not later than exp, so the token is still valid; at
            // 1,001,000 ms it gives 1001 and the token counts as expired.
            String decodedPayload = new String(Base64.decode(payload, Base64.URL_SAFE));
            try {
                JSONObject jsonObject = new JSONObject(decodedPayload);
                long exp = jsonObject.optLong("exp", 0);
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
     * Clears every entry in the preferences file, so both user_data and auth_token are gone, then
     * opens the login screen as the only task. CLEAR_TASK with NEW_TASK drops the back stack, so
     * back cannot return here.
     */
    private void logoutUser() {
        SharedPreferences preferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
        preferences.edit().clear().apply();  // Clears all data

        // Redirect to LoginActivity
        Intent intent = new Intent(AreaUnitsActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();  // Close this activity
    }
}

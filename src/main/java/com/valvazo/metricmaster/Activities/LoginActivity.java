/*
 * Signs a user in against the back end. A click checks the two fields and posts them as JSON, and
 * OkHttp's callbacks pass the outcome back to the UI thread. On a 200 answer, onLoggedIn parses
 * the reply, stores the token and a small user JSON in shared preferences, builds a UserData,
 * moves to the home screen and closes this one. The login button stays disabled from the moment
 * the request is queued until an answer or failure arrives, so a second tap cannot send a
 * duplicate request.
 */
package com.valvazo.metricmaster.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.valvazo.metricmaster.Model.UserData;
import com.valvazo.metricmaster.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private TextInputEditText editTextEmail, editTextPassword;
    private Button loginButton;

    /**
     * Supplies the base address that the login path is appended to.
     */
    private DatabaseURls databaseURls = new DatabaseURls();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        loginButton = findViewById(R.id.cirLoginButton);

        loginButton.setOnClickListener(v -> login());
    }

    private void login() {
        // The e-mail is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces in a password count.
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();

        // Nothing is sent until both fields are filled in.
        if (email.isEmpty()) {
            editTextEmail.setError("Please enter your e-mail");
            return;
        }
        if (password.isEmpty()) {
            editTextPassword.setError("Please enter your password");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The back end reads the e-mail under the key username.
            jsonObject.put("username", email);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            Log.e("LoginActivity", "JSON error: " + e.getMessage());
            return;
        }

        // The JSON text is sent as the request body with an explicit UTF-8 JSON content type.
        RequestBody body = RequestBody.create(jsonObject.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url(databaseURls.url + "/api/users/login")
                .post(body)
                .build();

        // The button is disabled before the call is queued, so every later path must enable it
        // again; both callbacks below do so on the UI thread.
        loginButton.setEnabled(false);
        // Each attempt creates its own client. enqueue runs the call on OkHttp's thread, so
        // neither callback may touch views directly; both post their work through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("LoginActivity", "Login request failed: " + e.getMessage());
                runOnUiThread(() -> {
                    loginButton.setEnabled(true);
                    Toast.makeText(LoginActivity.this, "Network error, please try again", Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, because string() may do network I/O
                // and can be read only once. A missing body becomes an empty string, which
                // onLoggedIn fails to parse and reports as a failed login.
                String responseData = response.body() != null ? response.body().string() : "";
                int code = response.code();
                runOnUiThread(() -> {
                    loginButton.setEnabled(true);
                    // Only 200 counts as success. 401 alone gets the wrong-credentials message,
                    // and any other code, 201 included, falls into the generic failure branch.
                    if (code == 200) {
                        onLoggedIn(responseData);
                    } else if (code == 401) {
                        Toast.makeText(LoginActivity.this, "Wrong e-mail or password", Toast.LENGTH_LONG).show();
                    } else {
                        Log.e("LoginActivity", "Login failed. Response code: " + code);
                        Toast.makeText(LoginActivity.this, "Login failed, please try again", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Stores the session where the other screens read it back ("auth_token" and "user_data" in
     * MetricMatePrefs) and opens the home screen.
     */
    private void onLoggedIn(String responseData) {
        try {
            // A missing token, userId or username throws JSONException before the preferences are
            // written, so a partial reply stores nothing and leaves this screen open with a toast.
            JSONObject json = new JSONObject(responseData);
            String token = json.getString("token");

            JSONObject userJson = new JSONObject();
            userJson.put("userId", json.getInt("userId"));
            userJson.put("username", json.getString("username"));
            userJson.put("token", token);

            SharedPreferences sharedPreferences = getSharedPreferences("MetricMatePrefs", MODE_PRIVATE);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so screens started next already read the new token.
            sharedPreferences.edit()
                    .putString("auth_token", token)
                    .putString("user_data", userJson.toString())
                    .apply();

            UserData userData = new UserData();
            userData.setUserId(json.getInt("userId"));
            userData.setUsername(json.getString("username"));
            userData.setToken(token);

            // The token travels both inside userData and as its own extra, which matches the two
            // extras HomeActivity reads.
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.putExtra("userData", userData);
            intent.putExtra("auth_token", token);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so back from home does not
            // return here.
            finish();
        } catch (JSONException e) {
            Log.e("LoginActivity", "Failed to parse login response: " + e.getMessage());
            Toast.makeText(this, "Login failed, please try again", Toast.LENGTH_LONG).show();
        }
    }
}

package com.valvazo.metricmaster;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvazo.metricmaster.Activities.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in back end (stubs/MetricMateServer.java) in-process for each test class, points
 * the app at it, and logs in through the real LoginActivity.
 */
public abstract class BackEndTestBase {

    // The account that the stand-in back end seeds.
    public static final String EMAIL = "demo@metricmaster.test";
    public static final String PASSWORD = "demo1234";

    private static Class<?> server;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        server = Class.forName("MetricMateServer");
        int port = (int) server.getMethod("start", int.class).invoke(null, 0);
        System.setProperty("metricmate.url", "http://127.0.0.1:" + port + "/metricmate");
    }

    @AfterClass
    public static void stopBackEnd() throws Exception {
        server.getMethod("stop").invoke(null);
    }

    /** Runs the main looper, with short sleeps for the network threads, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in on the login screen as a user would and returns the intent that it started. */
    public static Intent logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeCredentials(login, EMAIL, PASSWORD);
        waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertNotNull(home.getStringExtra("auth_token"));
        return home;
    }

    public static void typeCredentials(Activity login, String email, String password) {
        ((TextView) login.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.cirLoginButton).performClick();
    }

    /** The intent that starts the given screen with the extras the home screen passes on. */
    public static <T extends Activity> Intent screenIntent(Intent home, Class<T> screen) {
        return new Intent().setClassName("com.valvazo.metricmaster", screen.getName()).putExtras(home.getExtras());
    }

    /** Sends a request to the stand-in with the given token, as the app would; returns "status body". */
    public static String api(String token, String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("metricmate.url") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(UTF_8));
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Runs the sign-in screen that turns a username and password into a play token and hands it to the
 * native game activity. A tap on the login button goes through attemptLogin, which starts a
 * LoginTask; its background step posts the credentials, then asks for a token, and onPostExecute
 * either calls launchGame or shows an error. The two requests share a session only through the
 * process-wide cookie handler that onCreate installs, so onCreate must run before any task. When
 * the developer flag is on, a second panel skips the network and launches with a typed username
 * and server address.
 */
package com.zenralix.cupcake;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Login screen that authenticates with the backend API and then launches
 * the Panda3D NativeActivity with the acquired play token.
 * <p>
 * Flow:
 * <ol>
 *   <li>POST /Api/Launcher/Login with username/password to get a session cookie</li>
 *   <li>POST /api/web/token to get a play token and game endpoint</li>
 *   <li>Launch NativeActivity with the token and endpoint via Intent extras</li>
 * </ol>
 */
public class LoginActivity extends Activity {

  private static final String TAG = "LoginActivity";

  /**
   * Every request URL is this prefix plus an API path.
   */
  private static final String BASE_URL = "https://launcher.example";
  /**
   * Sent as the "GameServer" field of the token request.
   */
  private static final String GAME_SERVER = "cupcake";

  /**
   * Preference file and keys for the saved form values; onCreate reads all four keys back into the
   * fields.
   */
  private static final String PREFS_NAME = "login_prefs";
  private static final String PREF_USERNAME = "username";
  private static final String PREF_PASSWORD = "password";
  private static final String PREF_SERVER_IP = "server_ip";
  private static final String PREF_DEV_USERNAME = "dev_username";

  private Button _btnLogin;
  private EditText _editUsername;
  private EditText _editPassword;
  private ProgressBar _progress;
  private TextView _textError;

  private Button _tabLogin;
  private Button _tabDeveloper;
  private LinearLayout _tabBar;
  private LinearLayout _panelLogin;
  private LinearLayout _panelDeveloper;
  private EditText _editServerIp;
  private EditText _editDevUsername;
  private Button _btnLaunch;

  /**
   * Guards against starting a second task; set by attemptLogin and launchGame, and cleared only in
   * onPostExecute.
   */
  private boolean _loginInProgress = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    // Enable cookie persistence across the two API calls
    CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    // HttpURLConnection consults the default CookieHandler, so the session cookie set by the login
    // response is sent with the token request; without this, the second call would arrive without
    // a session.
    CookieHandler.setDefault(cookieManager);

    // Find views
    _tabLogin = findViewById(R.id.tab_login);
    _tabDeveloper = findViewById(R.id.tab_developer);
    // The tab bar is taken as the parent of the login tab, so hiding it hides both tab buttons
    // together.
    _tabBar = (LinearLayout) _tabLogin.getParent();
    _panelLogin = findViewById(R.id.panel_login);
    _panelDeveloper = findViewById(R.id.panel_developer);
    _editUsername = findViewById(R.id.edit_username);
    _editPassword = findViewById(R.id.edit_password);
    _btnLogin = findViewById(R.id.btn_login);
    _editServerIp = findViewById(R.id.edit_server_ip);
    _editDevUsername = findViewById(R.id.edit_dev_username);
    _btnLaunch = findViewById(R.id.btn_launch);
    _progress = findViewById(R.id.progress);
    _textError = findViewById(R.id.text_error);

    // Login button
    _btnLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attemptLogin();
      }
    });

    // BuildConfig sets this flag to false, so in this build the tab and launch listeners are never
    // attached and the developer controls are hidden instead.
    if (BuildConfig.ENABLE_DEV_LOGIN) {
      // Tabs switch between the login and developer panels
      _tabLogin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showTab(true);
        }
      });
      _tabDeveloper.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showTab(false);
        }
      });
      _btnLaunch.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          attemptDevLaunch();
        }
      });
    } else {
      // Developer tab and panel are hidden
      _tabBar.setVisibility(View.GONE);
      _panelDeveloper.setVisibility(View.GONE);
    }

    // Restore saved credentials
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    _editUsername.setText(prefs.getString(PREF_USERNAME, ""));
    _editPassword.setText(prefs.getString(PREF_PASSWORD, ""));
    // The developer fields are filled even when their panel is hidden.
    _editServerIp.setText(prefs.getString(PREF_SERVER_IP, ""));
    _editDevUsername.setText(prefs.getString(PREF_DEV_USERNAME, ""));

    // Starts on the login panel with the error text hidden, whichever flag branch ran.
    showTab(true);
  }

  /**
   * Shows the login panel or the developer panel, hides the other and
   * clears the error message.
   */
  private void showTab(boolean loginTab) {
    _panelLogin.setVisibility(loginTab ? View.VISIBLE : View.GONE);
    _panelDeveloper.setVisibility(loginTab ? View.GONE : View.VISIBLE);
    _textError.setVisibility(View.GONE);
  }

  /**
   * Validates input and starts an async login through the backend API.
   */
  private void attemptLogin() {
    // Repeated taps while a request is running, or after a launch has begun, are ignored.
    if (_loginInProgress) {
      return;
    }

    String username = _editUsername.getText().toString().trim();
    // Both values are trimmed, so input made only of spaces counts as empty, and leading or
    // trailing spaces are never sent in the password.
    String password = _editPassword.getText().toString().trim();

    if (username.isEmpty() || password.isEmpty()) {
      showError(getString(R.string.login_error_empty));
      return;
    }

    // Save the username; the password is not kept
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    // Removing the password key also clears any password saved earlier, so the restore in onCreate
    // finds an empty string from then on.
    prefs.edit()
        .putString(PREF_USERNAME, username)
        .remove(PREF_PASSWORD)
        .apply();

    // Start async login
    _loginInProgress = true;
    _textError.setVisibility(View.GONE);
    setLoginLoading(true);

    // The two arguments arrive in doInBackground as params[0] and params[1], in this order.
    new LoginTask().execute(username, password);
  }

  /**
   * Toggles the loading state of the login button.
   */
  private void setLoginLoading(boolean loading) {
    _btnLogin.setEnabled(!loading);
    _editUsername.setEnabled(!loading);
    _editPassword.setEnabled(!loading);
    _progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    // The button label switches to the progress string while the request runs.
    _btnLogin.setText(loading ? getString(R.string.login_progress) : getString(R.string.btn_login));
  }

  /**
   * Validates the developer input, saves it and launches the game directly
   * with the given server address.
   */
  private void attemptDevLaunch() {
    String serverIp = _editServerIp.getText().toString().trim();
    String username = _editDevUsername.getText().toString().trim();

    if (serverIp.isEmpty() || username.isEmpty()) {
      showError(getString(R.string.dev_error_empty));
      return;
    }

    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
        .putString(PREF_SERVER_IP, serverIp)
        .putString(PREF_DEV_USERNAME, username)
        .apply();

    // No network call is made here: the typed username goes in as the play token and the address
    // as the game endpoint.
    launchGame(username, serverIp);
  }

  /**
   * Shows an error message.
   */
  private void showError(String message) {
    _textError.setText(message);
    _textError.setVisibility(View.VISIBLE);
  }

  /**
   * Launches the Panda3D NativeActivity with the given play token and
   * optional game server hostname, passed via Intent extras.
   */
  private void launchGame(String playToken, String gameEndpoint) {
    Log.i(TAG, "Launching NativeActivity" +
        (gameEndpoint != null ? " (server=" + gameEndpoint + ")" : ""));

    // Locks the form and sets the in-progress flag again, so nothing can start another login
    // before finish() takes effect.
    _loginInProgress = true;
    _btnLogin.setEnabled(false);
    _editUsername.setEnabled(false);
    _editPassword.setEnabled(false);
    _progress.setVisibility(View.VISIBLE);
    _textError.setVisibility(View.GONE);

    Intent intent = new Intent(this, NativeActivity.class);
    intent.putExtra("playtoken", playToken);
    // A null endpoint, as when the token response has no "gameEndpoint", leaves the "gameserver"
    // extra off the intent.
    if (gameEndpoint != null) {
      intent.putExtra("gameserver", gameEndpoint);
    }
    startActivity(intent);
    // Finishing removes this screen, so Back from the game does not return to the login form.
    finish();
  }

  // ======================================================================
  // Authentication
  // ======================================================================

  /**
   * AsyncTask that authenticates with the backend.
   * Steps:
   *   1. POST /Api/Launcher/Login (session cookie)
   *   2. POST /api/web/token (play token)
   * Returns [playToken, gameEndpoint] on success, or null on failure.
   * Sets _errorMessage on failure.
   */
  private class LoginTask extends AsyncTask<String, Void, String[]> {

    /**
     * Written only on the background thread when a step fails; onPostExecute reads it after
     * doInBackground has returned null.
     */
    private String _errorMessage = null;

    @Override
    protected String[] doInBackground(String... params) {
      String username = params[0];
      String password = params[1];
      // One variable serves both steps; each finally block disconnects whatever connection it
      // currently holds.
      HttpURLConnection conn = null;

      // ---- Step 1: Authenticate (session cookie) ----
      try {
        URL url = new URL(BASE_URL + "/Api/Launcher/Login");
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept", "application/json");
        conn.setDoOutput(true);
        // Limits are in milliseconds: 10 s to connect and 15 s to read, applied to each request.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        JSONObject body = new JSONObject();
        body.put("Username", username);
        body.put("Password", password);

        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();

        int code = conn.getResponseCode();
        Log.i(TAG, "Login response: HTTP " + code);

        // Only status 200 passes; any other code, including other 2xx codes, ends the task here.
        // The server-error resource is used as a format pattern with the status code as its only
        // argument.
        if (code != HttpURLConnection.HTTP_OK) {
          _errorMessage = String.format(getString(R.string.login_error_server), code);
          return null;
        }

        String respBody = readResponseBody(conn);
        // The whole login response body is written to the debug log.
        Log.d(TAG, "Login body: " + respBody);

        JSONObject json = new JSONObject(respBody);
        // A response without a "success" field counts as a failure.
        boolean success = json.optBoolean("success", false);

        if (!success) {
          String msg = json.optString("message", null);
          _errorMessage = (msg != null && !msg.isEmpty()) ? msg
              : getString(R.string.login_error_auth);
          return null;
        }

        Log.i(TAG, "Login succeeded, requesting play token");
      } catch (SocketTimeoutException e) {
        _errorMessage = getString(R.string.login_error_timeout);
        return null;
      } catch (IOException e) {
        Log.e(TAG, "Login network error: " + e.getMessage());
        _errorMessage = getString(R.string.login_error_network);
        return null;
      } catch (Exception e) {
        Log.e(TAG, "Login error: " + e.getMessage());
        _errorMessage = "Login error: " + e.getMessage();
        return null;
      } finally {
        // Because finally also runs on each early return, the login connection is always closed
        // before step 2 opens a new one.
        if (conn != null) {
          conn.disconnect();
        }
      }

      // ---- Step 2: Get play token ----
      try {
        URL url = new URL(BASE_URL + "/api/web/token");
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept", "application/json");
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        JSONObject body = new JSONObject();
        // The body carries no credentials; the caller is identified by the cookie that step 1
        // stored.
        body.put("GameServer", GAME_SERVER);

        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();

        int code = conn.getResponseCode();
        Log.i(TAG, "Token response: HTTP " + code);

        if (code != HttpURLConnection.HTTP_OK) {
          _errorMessage = "Token request failed (HTTP " + code + ")";
          return null;
        }

        String respBody = readResponseBody(conn);
        // The body carries the play token, so only its size is logged
        Log.d(TAG, "Token body received (" + respBody.length() + " chars)");

        JSONObject json = new JSONObject(respBody);
        boolean success = json.optBoolean("success", false);

        if (!success) {
          String err = json.optString("error", null);
          _errorMessage = (err != null && !err.isEmpty()) ? err
              : "Failed to get play token.";
          return null;
        }

        // getString throws if "token" is missing, which lands in the generic catch below as "Token
        // error: ..." rather than in the failure branch above.
        String playToken = json.getString("token");
        // The endpoint is optional and stays null when absent, which launchGame handles by
        // omitting the extra.
        String gameEndpoint = json.optString("gameEndpoint", null);
        return new String[] { playToken, gameEndpoint };
      } catch (SocketTimeoutException e) {
        _errorMessage = getString(R.string.login_error_timeout);
        return null;
      } catch (IOException e) {
        Log.e(TAG, "Token network error: " + e.getMessage());
        _errorMessage = getString(R.string.login_error_network);
        return null;
      } catch (Exception e) {
        Log.e(TAG, "Token error: " + e.getMessage());
        _errorMessage = "Token error: " + e.getMessage();
        return null;
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }
    }

    @Override
    protected void onPostExecute(String[] result) {
      // The form is unlocked before the result is checked; on success launchGame locks it again
      // straight away.
      _loginInProgress = false;
      setLoginLoading(false);

      if (result != null) {
        launchGame(result[0], result[1]);
      } else {
        // Falls back to the generic authentication message if no step recorded a reason.
        showError(_errorMessage != null ? _errorMessage
            : getString(R.string.login_error_auth));
      }
    }
  }

  /**
   * Reads the full response body from an HttpURLConnection.
   */
  private static String readResponseBody(HttpURLConnection conn) throws IOException {
    // Called only after a 200 status has been checked, so the input stream holds the success body.
    // readLine drops line breaks, so a multi-line body is joined without separators; that does not
    // affect the JSON parsing that follows.
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(conn.getInputStream(), "UTF-8"));
    StringBuilder sb = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      sb.append(line);
    }
    reader.close();
    return sb.toString();
  }
}

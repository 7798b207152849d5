/*
 * Drives LoginActivity under Robolectric, mostly through StartApp.logIn, which types credentials,
 * taps btn_login and polls the main looper until the screen finishes or re-enables the button.
 * Each test needing sign-in starts a LauncherServer on loopback port 443 and stops it in a finally
 * block, and results are read from the started intent, error text, widget states and login_prefs.
 */
package com.zenralix.cupcake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import launcher.LauncherServer;
import launcher.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

  private static SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("login_prefs", Activity.MODE_PRIVATE);
  }

  private static Activity open() {
    return Robolectric.buildActivity(LoginActivity.class).setup().get();
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void screenRestoresCredentialsAndRefusesEmptyFields() {
    // commit() writes synchronously, so the saved pair is in place before the activity reads it
    // during setup.
    prefs().edit().putString("username", "baker").putString("password", "sprinkles").commit();
    Activity login = open();

    assertEquals("baker", text(login, R.id.edit_username));
    assertEquals("sprinkles", text(login, R.id.edit_password));
    // The login tab's container is what gets hidden, not the tab view itself.
    assertEquals(View.GONE, ((View) login.findViewById(R.id.tab_login).getParent()).getVisibility());
    assertEquals(View.GONE, login.findViewById(R.id.panel_developer).getVisibility());

    ((TextView) login.findViewById(R.id.edit_password)).setText(" ");
    login.findViewById(R.id.btn_login).performClick();
    assertEquals(View.VISIBLE, login.findViewById(R.id.text_error).getVisibility());
    assertEquals(login.getString(R.string.login_error_empty), text(login, R.id.text_error));
  }

  @Test
  public void logInStartsTheGameWithThePlayToken() throws Exception {
    // Serves game server cupcake, the one the app asks for, so both the login and token steps
    // succeed.
    LauncherServer server = new LauncherServer("cupcake", "game.example:7198");
    try {
      Activity login = open();
      Intent game = StartApp.logIn(login, "baker", "sprinkles");

      assertEquals(NativeActivity.class.getName(), game.getComponent().getClassName());
      assertEquals(server.lastToken, game.getStringExtra("playtoken"));
      assertEquals("game.example:7198", game.getStringExtra("gameserver"));
      assertTrue(login.isFinishing());
      assertEquals("baker", prefs().getString("username", null));
      // After success only the username is kept; no password is stored.
      assertNull(prefs().getString("password", null));
    } finally {
      server.stop();
    }
  }

  @Test
  public void failedLoginShowsWhyAndGivesTheFormBack() throws Exception {
    Activity login = open();

    // No server is running yet, so the request itself fails and the generic network message shows.
    assertNull(StartApp.logIn(login, "baker", "sprinkles"));
    assertEquals(login.getString(R.string.login_error_network), text(login, R.id.text_error));

    LauncherServer server = new LauncherServer("pretzel", "game.example:7198");
    try {
      // The account check fails before any token is asked for, and the server's own message is
      // shown as is.
      assertNull(StartApp.logIn(login, "baker", "crumbs"));
      assertEquals("Unknown username or password.", text(login, R.id.text_error));
      assertTrue(login.findViewById(R.id.btn_login).isEnabled());
      assertTrue(login.findViewById(R.id.edit_password).isEnabled());

      // The credentials are right, but this server serves only pretzel, so the token step fails
      // with an error naming the requested cupcake.
      assertNull(StartApp.logIn(login, "baker", "sprinkles"));
      assertEquals("No game server cupcake.", text(login, R.id.text_error));
      // The button label is restored and the screen stays open for another try.
      assertEquals(login.getString(R.string.btn_login), text(login, R.id.btn_login));
      assertFalse(login.isFinishing());
    } finally {
      server.stop();
    }
  }
}

/*
 * Starts the app under Robolectric, its host here, as a device would: PandaBootstrap,
 * the launcher activity, loads the native stand-ins and opens LoginActivity; there the
 * launcher stand-in's account is typed in and btn_login tapped, as a person would.
 * Prints the app's log and the game intent's extras. Run: mvn -q test -Dtest=StartApp
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenralix.cupcake.LoginActivity;
import com.zenralix.cupcake.PandaBootstrap;
import com.zenralix.cupcake.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    LauncherServer server = new LauncherServer("cupcake", "localhost:7198");
    try {
      Activity bootstrap = Robolectric.buildActivity(PandaBootstrap.class).setup().get();
      Intent opened = shadowOf(bootstrap).getNextStartedActivity();
      System.out.println("PandaBootstrap opened: " + opened);
      Activity login = Robolectric.buildActivity(LoginActivity.class, opened).setup().get();
      Intent game = logIn(login, "baker", "sprinkles");
      if (game == null) {
        System.out.println("Login failed: " + ((TextView) login.findViewById(R.id.text_error)).getText());
      } else {
        System.out.println("Game intent: " + game.getComponent().getClassName()
            + " playtoken=" + game.getStringExtra("playtoken")
            + " gameserver=" + game.getStringExtra("gameserver"));
      }
    } finally {
      server.stop();
    }
  }

  /**
   * Types the credentials into the login screen, taps btn_login and waits until
   * LoginTask has answered. Returns the intent of the activity started, or null.
   */
  public static Intent logIn(Activity login, String username, String password) throws InterruptedException {
    ((EditText) login.findViewById(R.id.edit_username)).setText(username);
    ((EditText) login.findViewById(R.id.edit_password)).setText(password);
    Button button = login.findViewById(R.id.btn_login);
    button.performClick();
    for (int i = 0; i < 300 && !login.isFinishing() && !button.isEnabled(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return shadowOf(login).getNextStartedActivity();
  }
}

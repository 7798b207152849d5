/*
 * Checks the app's launch path: the package's launch intent must resolve to PandaBootstrap, which
 * opens LoginActivity and finishes, or finishes without starting anything when its native library
 * can't be loaded.
 */
package com.zenralix.cupcake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A library stays loaded once loaded: the missing-library case runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PandaBootstrapTest {

  private static Activity launch() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.zenralix.cupcake");
    // Confirms the launcher entry is PandaBootstrap, so the tests start the same activity a device
    // would.
    assertEquals(PandaBootstrap.class.getName(), launch.getComponent().getClassName());
    return Robolectric.buildActivity(PandaBootstrap.class, launch).setup().get();
  }

  @Test
  public void aMissingLibraryStopsTheStart() {
    // Renaming the library away makes its load fail; the finally block renames it back so the
    // start test finds it.
    File lib = new File("target/native/libpandaandroid.so");
    File moved = new File("target/native/libpandaandroid.so.moved");
    assertTrue(lib.renameTo(moved));
    try {
      Activity bootstrap = launch();
      // Nothing may be started when the library is missing.
      assertNull(shadowOf(bootstrap).getNextStartedActivity());
      assertTrue(bootstrap.isFinishing());
    } finally {
      assertTrue(moved.renameTo(lib));
    }
  }

  @Test
  public void startOpensLoginAndFinishes() {
    Activity bootstrap = launch();
    Intent next = shadowOf(bootstrap).getNextStartedActivity();
    assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(bootstrap.isFinishing());
  }
}

package com.zenralix.cupcake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.fmod.FMOD;

/**
 * Bootstrap activity that loads all native Panda3D libraries in a fixed
 * order, initializes FMOD, then launches LoginActivity.
 */
public class PandaBootstrap extends Activity {

  private static final String TAG = "PandaBootstrap";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // ==================================================================
      // Load native libraries in dependency order.
      // ==================================================================

      // Group 0: Activity glue
      loadLib("cupcakeactivity");

      // Group 1-4: dtool
      loadLib("dtoolbase");
      loadLib("dtoolutil");
      loadLib("dconfig");
      loadLib("interrogatedb");
      loadLib("dtoolconfig");
      loadLib("dtool");

      // Group 5: Express
      loadLib("pandabase");
      loadLib("express");

      // Group 6: Networking / system
      loadLib("downloader");
      loadLib("event");
      loadLib("pandaexpress");

      // Group 7: Main Panda3D chain
      loadLib("putil");
      loadLib("audio");
      loadLib("linmath");
      loadLib("mathutil");
      loadLib("gsgbase");
      loadLib("pnmimage");
      loadLib("gobj");
      loadLib("lerp");
      loadLib("pgraph");
      loadLib("chan");
      loadLib("pstatclient");
      loadLib("display");
      loadLib("chancfg");
      loadLib("dgraph");
      loadLib("device");
      loadLib("tform");
      loadLib("collide");
      loadLib("grutil");
      loadLib("gsgmisc");
      loadLib("parametrics");
      loadLib("text");
      loadLib("pgui");
      loadLib("pnmimagetypes");
      loadLib("panda");

      // Group 8: Physics / effects
      loadLib("effects");
      loadLib("physics");
      loadLib("particlesystem");
      loadLib("pandaphysics");
      loadLib("distort");
      loadLib("pandafx");

      // Group 9: EGG model loading
      loadLib("egg");
      loadLib("egg2pg");
      loadLib("pandaegg");

      // Group 10: Toontown game code
      loadLib("toontownbase");
      loadLib("dnaLoader");
      loadLib("nametag");
      loadLib("suit");
      loadLib("toontown");

      // Group 11: Direct / framework
      loadLib("directbase");
      loadLib("dcparser");
      loadLib("showbase");
      loadLib("deadrec");
      loadLib("interval");
      loadLib("direct");
      loadLib("framework");

      // Group 12: Display driver (GL ES)
      loadLib("glesgsg");
      loadLib("androiddisplay");
      loadLib("pandagles");

      // Group 13: FMOD audio -- initialize the FMOD system before
      // loading its libraries.
      FMOD.init(getApplicationContext());
      loadLib("fmod");
      loadLib("fmod_audio");

      // Group 14: Entry point + Android env init
      loadLib("pandaentry");
      loadLib("pandaandroid");

      Log.i(TAG, "All native libraries loaded successfully.");

    } catch (UnsatisfiedLinkError e) {
      Log.e(TAG, "Failed to load native library: " + e.getMessage());
      e.printStackTrace();
      finish();
      return;
    }

    // libraries loaded -- launch LoginActivity which will handle
    // authentication and then start NativeActivity with the play token.
    Intent loginIntent = new Intent(this, LoginActivity.class);
    startActivity(loginIntent);
    finish();
  }

  private void loadLib(String name) {
    Log.i(TAG, "Loading lib" + name + ".so");
    System.loadLibrary(name);
  }
}

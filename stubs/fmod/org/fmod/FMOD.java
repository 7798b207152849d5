/*
 * Stand-in for FMOD's Java class, org.fmod.FMOD, from the FMOD SDK, which no
 * package registry here serves. It holds only the member that PandaBootstrap
 * calls; the FMOD audio engine itself is not rebuilt.
 */
package org.fmod;

import android.content.Context;

public class FMOD {

  private FMOD() {}

  /** Prepares FMOD for its native libraries; the stand-in has nothing to prepare. */
  public static void init(Context context) {
  }
}

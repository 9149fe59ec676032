/*
 * Exposes the names of Android's PorterDuff blend modes as string constants, so settings can hold
 * a mode as a plain string. The named constants cover a fixed list of modes. NAMES is built from
 * the enum when the class loads, so it lists every mode that the platform enum declares.
 */
package com.amazon.firelauncher.debugsettings;

import android.graphics.PorterDuff;

final class PorterDuffModes {

  /**
   * Each constant is the enum's name(), which is the declared identifier; for example, CLEAR holds
   * "CLEAR", so PorterDuff.Mode.valueOf on it returns the same mode.
   */
  public final static String CLEAR             = PorterDuff.Mode.CLEAR.name();
  public final static String SRC               = PorterDuff.Mode.SRC.name();
  public final static String DST               = PorterDuff.Mode.DST.name();
  public final static String SRC_OVER          = PorterDuff.Mode.SRC_OVER.name();
  public final static String DST_OVER          = PorterDuff.Mode.DST_OVER.name();
  public final static String SRC_IN            = PorterDuff.Mode.SRC_IN.name();
  public final static String DST_IN            = PorterDuff.Mode.DST_IN.name();
  public final static String SRC_OUT           = PorterDuff.Mode.SRC_OUT.name();
  public final static String DST_OUT           = PorterDuff.Mode.DST_OUT.name();
  public final static String SRC_ATOP          = PorterDuff.Mode.SRC_ATOP.name();
  public final static String DST_ATOP          = PorterDuff.Mode.DST_ATOP.name();
  public final static String XOR               = PorterDuff.Mode.XOR.name();
  public final static String DARKEN            = PorterDuff.Mode.DARKEN.name();
  public final static String LIGHTEN           = PorterDuff.Mode.LIGHTEN.name();
  public final static String MULTIPLY          = PorterDuff.Mode.MULTIPLY.name();
  public final static String SCREEN            = PorterDuff.Mode.SCREEN.name();
  public final static String ADD               = PorterDuff.Mode.ADD.name();
  public final static String OVERLAY           = PorterDuff.Mode.OVERLAY.name();
  /**
   * Assigned once in the static block below, in the enum's declaration order, so NAMES[i] names
   * the mode whose ordinal is i.
   */
  public final static String[] NAMES;

  static {
    final PorterDuff.Mode[] modes = PorterDuff.Mode.values();
    // Sized from values(), so the array can list modes that have no named constant above.
    NAMES = new String[modes.length];
    for(int i = 0; i < modes.length; ++i) {
      NAMES[i] = modes[i].name();
    }
  }
}

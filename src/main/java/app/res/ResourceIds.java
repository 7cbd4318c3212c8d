/*
 * Exposes R.id.PP_RESOURCE_ID as ID, assigned once in the static initializer.
 */
package app.res;

import com.belbera.sim.game.cash.R;

public final class ResourceIds {

  public static final int ID;

  static {
    ID = R.id.PP_RESOURCE_ID;
  }
}

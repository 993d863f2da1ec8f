/*
 * Defines the only binding variable id, _all, numbered zero.
 */
package com.obbebex.hermionedroid_ce;

public class BR {
  public static final int _all = 0;
}

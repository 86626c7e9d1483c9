/*
 * Declares a public class whose only member is the int constant _all, fixed at zero.
 */
package com.valvazo.metricmaster;

public class BR {
  public static final int _all = 0;
}

/*
 * Gives each binding variable name a fixed integer id, counted from 0 without gaps, in the same
 * order as DataBinderMapper's name table.
 */
package com.ixdaza;

public class BR {
  public static final int _all = 0;

  public static final int conversation = 1;

  public static final int group = 2;

  public static final int item = 3;

  public static final int message = 4;

  public static final int tzListItem = 5;

  public static final int user = 6;

  public static final int userAdditionalInfo = 7;
}

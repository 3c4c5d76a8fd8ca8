/*
 * Holds a single permission name string as a constant on a nested class.
 */
package com.calvelin.nibazhuang;

public final class Manifest {
  public static final class permission {
    public static final String nibazhuang = "getui.permission.GetuiService.com.calvelin.nibazhuang";
  }
}

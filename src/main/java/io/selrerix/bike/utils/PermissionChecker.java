/*
 * Reports whether any of a set of runtime permissions is not granted, using the support library's
 * checkSelfPermission with the application context.
 */
package io.selrerix.bike.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

  private final Context context;

  public PermissionChecker(Context context) {
    // Stores the application context, so the checker does not hold on to the caller's activity.
    this.context = context.getApplicationContext();
  }

  private boolean isPermissionDenied(String permissionName) {
    return android.support.v4.content.PermissionChecker.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Stops at the first denied permission; with no arguments it returns false.
   */
  public boolean hasDeniedPermission(String... permissionNames) {
    for (String permissionName : permissionNames) {
      if (isPermissionDenied(permissionName)) return true;
    }
    return false;
  }

}

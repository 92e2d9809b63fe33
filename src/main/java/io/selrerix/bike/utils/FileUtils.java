/*
 * Two unrelated helpers: a GPS provider check, and turning a uri from a picker or camera into a
 * filesystem path, with getFilePath only forwarding to getPathFromUri.
 */
package io.selrerix.bike.utils;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the GPS provider is switched on in settings, not whether a fix has been
        // obtained.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A file: uri gives its path; a content: uri gives its MediaStore DATA column, or null when it
     * has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            String path = null;
            // Only the DATA column is asked for, so index 0 reads it, and only the first row is
            // used.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                // Closed whether or not a row was found, so the cursor does not leak.
                cursor.close();
            }
            return path;
        }
        // Any scheme other than content falls back to the path part of the uri.
        return uri.getPath();
    }

    public static String getFilePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
}

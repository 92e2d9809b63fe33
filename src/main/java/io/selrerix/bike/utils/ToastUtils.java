/*
 * Shows short or long toasts from a string resource or from text. The application instance is the
 * context each time, so callers need no activity.
 */
package io.selrerix.bike.utils;

import android.widget.Toast;

import io.selrerix.bike.base.MyApplication;

public class ToastUtils {

	/**
	 * The resource id is resolved to text before the toast is built.
	 */
	public static void showShort(int stringResourceId) {
		Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(stringResourceId), Toast.LENGTH_SHORT).show();
	}
	
	public static void showLong(CharSequence message) {
		Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_LONG).show();
	}

	public static void showShort(CharSequence message) {
		Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Shows one loading dialog at a time through static state. show inflates the loading layout, sets
 * the message and displays the dialog; dismiss cancels it and clears the stored dialog and
 * context. Each show should be paired with a dismiss, because show overwrites the stored dialog
 * reference.
 */
package io.selrerix.bike.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.selrerix.bike.R;

public class LoadingDialog {

	/**
	 * Holds the context only while a dialog is up; dismiss resets it to null.
	 */
	static Context context = null;
	// 加载对话框
	private static Dialog dialog = null;

	public static void dismiss() {
		// Nothing is cleared when the dialog is already closed, for example after the user cancels
		// a cancelable one.
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
			context = null;
		}
	}

	public static void show(Context context,String message,boolean cancelable) {
		LoadingDialog.context = context;
		LayoutInflater inflater = LayoutInflater.from(LoadingDialog.context);
		View v = inflater.inflate(R.layout.layout_loading_dialog, null);// 得到加载view
		TextView textView = (TextView) v
				.findViewById(R.id.id_tv_loading_dialog_text);
		textView.setText(message);
		// The dialog is built on the given context, so that context must be able to show windows,
		// as an activity can.
		dialog = new Dialog(LoadingDialog.context, R.style.loading_dialog_style);
		dialog.setCancelable(cancelable);
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.show();
	}

}

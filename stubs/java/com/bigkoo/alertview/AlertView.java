// Stand-in for AlertView: shows the choices as a plain dialog list and reports the chosen position
// (destructive entries first, then the others; -1 for cancel).
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    private final String title;
    private final String msg;
    private final String cancel;
    private final String[] items;
    private final Context context;
    private final OnItemClickListener onItemClickListener;

    /**
     * The style argument is ignored in this stub, so both styles show the same plain dialog list,
     * unlike the real AlertView, which lays out a sheet rising from the bottom for ActionSheet and
     * a centred box for Alert.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        List<String> all = new ArrayList<>();
        if (destructive != null) {
            all.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            all.addAll(Arrays.asList(others));
        }
        this.items = all.toArray(new String[0]);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    private void report(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        // A dialog message would hide the list, so it is shown only when there is no list.
        if (msg != null && items.length == 0) {
            builder.setMessage(msg);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                report(which);
            }
        });
        if (cancel != null) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    report(-1);
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                report(-1);
            }
        });
        builder.show();
    }
}

/*
 * Closes the dialog whose button was pressed, and does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

/**
 * Dialog buttons that only close their dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * The three shared instances hold no state and behave identically; each screen just uses its
     * own.
     */
    public static final DismissClickListener dashboardDismiss = new DismissClickListener();
    public static final DismissClickListener historyDismiss = new DismissClickListener();
    public static final DismissClickListener entryDismiss = new DismissClickListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

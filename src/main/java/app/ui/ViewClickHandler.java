/*
 * Handles three kinds of click, fixed by the constructor: kind 0 closes a dialog and kind 1 opens
 * the company website. The login and dashboard screens share kind 1. Kind 2 starts a Bluetooth
 * scan on the printer screen, and the owner must be of the type its kind casts to.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.selriria.parking.AppState;
import com.selriria.parking.AppUtils;
import com.selriria.parking.BTActivity;
import com.selriria.parking.DashboardActivity;
import com.selriria.parking.LoginActivity;
import com.selriria.parking.R;

public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((Dialog) this.owner).dismiss();
                return;
            case 1: {
                Activity activity = (Activity) this.owner;
                // The address comes from a string resource, so the link can change without
                // touching this handler.
                AppUtils.openUrl(activity.getString(R.string.company_website), activity);
                return;
            }
            default: {
                // Bluetooth scan: the discovery receiver re-enables the button when it finishes
                BTActivity activity = (BTActivity) this.owner;
                // The spinner shows and the button is disabled before discovery starts, so the
                // button cannot start a second scan while one runs.
                activity.setProgressBarIndeterminateVisibility(true);
                activity.scanButton.setEnabled(false);
                // A running discovery is cancelled first, so every press starts a new scan.
                if (AppState.bluetoothAdapter.isDiscovering())
                    AppState.bluetoothAdapter.cancelDiscovery();
                AppState.bluetoothAdapter.startDiscovery();
                return;
            }
        }
    }

    public ViewClickHandler(Dialog dialog) {
        this.kind = 0;
        this.owner = dialog;
    }

    public ViewClickHandler(LoginActivity activity) {
        this.kind = 1;
        this.owner = activity;
    }

    public ViewClickHandler(DashboardActivity activity) {
        this.kind = 1;
        this.owner = activity;
    }

    public ViewClickHandler(BTActivity activity) {
        this.kind = 2;
        this.owner = activity;
    }
}

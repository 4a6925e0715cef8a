/*
 * Runs one of several main-screen actions chosen by the id given at construction. The actions are
 * opening the login screen, opening the demo-request or company web page, or asking for Bluetooth
 * and camera permissions.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selriria.parking.LoginActivity;
import com.selriria.parking.MainActivity;
import com.selriria.parking.AppUtils;
import com.selriria.parking.R;

import java.util.Objects;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int actionId;

    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0: {
                Activity activity = this.activity;
                Objects.requireNonNull(activity);
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing the main activity removes it from the back stack, so Back from the
                // login screen does not return here.
                activity.finish();
                return;
            }
            case 1: {
                Activity activity = this.activity;
                AppUtils.openUrl(activity.getString(R.string.request_demo_url), activity);
                return;
            }
            case 2: {
                Activity activity = this.activity;
                AppUtils.openUrl(activity.getString(R.string.company_website), activity);
                return;
            }
            case 3: {
                Activity activity = this.activity;
                // Id 3 asks for the full set, including the Bluetooth connect and scan
                // permissions; any other id above 2 asks for the older set. Both use request code
                // 10, so one result handler serves both.
                activity.requestPermissions(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN", "android.permission.CAMERA"}, 10);
                return;
            }
            default: {
                Activity activity = this.activity;
                activity.requestPermissions(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.CAMERA"}, 10);
                return;
            }
        }
    }

    public MainActivityClickListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }
}

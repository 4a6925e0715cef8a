/*
 * Logs out from the admin dashboard (kind 0) or the entry page (kind 1). The owner resolves to an
 * activity, the local database is cleared, and the login screen starts as a new task.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.selriria.parking.MainActivity;
import com.selriria.parking.ParkingDatabase;
import com.selriria.parking.VehicleEntryFragment;

public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity;
        switch (kind) {
            case 0:
                activity = (Activity) this.owner;
                break;
            default:
                // requireActivity throws IllegalStateException when the fragment is no longer
                // attached, so the dialog must belong to a live page.
                activity = ((VehicleEntryFragment) this.owner).requireActivity();
                break;
        }
        // The stored data is cleared before the login screen starts, so nothing from the previous
        // user outlives the logout.
        ParkingDatabase.getInstance(activity).clearAll();
        Intent intent = new Intent(activity, MainActivity.class);
        // Together the two flags clear the task's back stack, so back from the login screen cannot
        // reach a logged-in page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public LogoutClickListener(com.selriria.parking.admin.DashboardActivity activity) {
        this.kind = 0;
        this.owner = activity;
    }

    public LogoutClickListener(VehicleEntryFragment fragment) {
        this.kind = 1;
        this.owner = fragment;
    }
}

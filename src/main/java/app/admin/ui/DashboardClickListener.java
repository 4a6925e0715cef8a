/*
 * Handles two dashboard buttons chosen by which. A value of 0 shows a logout confirmation dialog
 * whose OK button runs LogoutClickListener and whose Close button uses the shared
 * DismissClickListener.dashboardDismiss. Any other value opens the company_website string resource
 * through AppUtils.openUrl.
 */
package app.admin.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.selriria.parking.R;
import com.selriria.parking.admin.DashboardActivity;
import com.selriria.parking.AppUtils;

import app.ui.DismissClickListener;
import app.ui.LogoutClickListener;

public final class DashboardClickListener implements View.OnClickListener {

    public final int which;
    public final DashboardActivity activity;

    public DashboardClickListener(DashboardActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (which) {
            case 0:
                // Ask for confirmation before logging out.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Are you sure?");
                builder.setMessage("want to logout from application");
                builder.setPositiveButton("OK", new LogoutClickListener(activity));
                builder.setNegativeButton("Close", DismissClickListener.dashboardDismiss);
                builder.show();
                return;
            default:
                // Every which other than 0 lands here, so a new button value added without its own
                // case opens the website.
                AppUtils.openUrl(activity.getString(R.string.company_website), activity);
                return;
        }
    }
}

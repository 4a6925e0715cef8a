/*
 * Click listener for a CollectionActivity: each click calls the activity's onRefresh, and
 * CollectionReportListener hands these listeners to AppUtils.showDatePicker.
 */
package app.admin.ui;

import android.view.View;

import com.selriria.parking.admin.CollectionActivity;

public final class CollectionActionListener implements View.OnClickListener {

    public final int which;
    public final CollectionActivity activity;

    public CollectionActionListener(CollectionActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both branches call onRefresh, so the value of which does not change what a click does.
        switch (which) {
            case 0:
                activity.onRefresh();
                return;
            default:
                activity.onRefresh();
                return;
        }
    }
}

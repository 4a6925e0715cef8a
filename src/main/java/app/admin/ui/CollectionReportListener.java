/*
 * Opens a date picker for one end of the collection report's range. A which of 0 targets the
 * activity's fromTimeField, and any other value targets toTimeField. Both use the shared date and
 * time formats. Either way AppUtils.showDatePicker receives a CollectionActionListener, whose
 * click always calls onRefresh.
 */
package app.admin.ui;

import android.view.View;

import com.selriria.parking.admin.CollectionActivity;
import com.selriria.parking.AppUtils;

import java.text.SimpleDateFormat;

public final class CollectionReportListener implements View.OnClickListener {

    public final int which;
    public final CollectionActivity activity;
    public final SimpleDateFormat dateFormat, timeFormat;

    public CollectionReportListener(CollectionActivity activity, SimpleDateFormat dateFormat,
                                    SimpleDateFormat timeFormat, int which) {
        this.which = which;
        this.activity = activity;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    @Override
    public void onClick(View v) {
        switch (which) {
            case 0:
                // The 1 here and the 0 below make no difference, since CollectionActionListener
                // refreshes for any value.
                AppUtils.showDatePicker(activity.fromTimeField, dateFormat, timeFormat,
                        new CollectionActionListener(activity, 1));
                return;
            default:
                AppUtils.showDatePicker(activity.toTimeField, dateFormat, timeFormat,
                        new CollectionActionListener(activity, 0));
                return;
        }
    }
}

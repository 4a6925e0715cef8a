/*
 * Prints the list of receipt lines it was built with whenever its button is clicked.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import com.selriria.parking.AppUtils;

import java.util.List;

/**
 * The slips' Print (mode 0) and Print again (mode 1) buttons.
 */
public final class ListActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Context context;
    public final List<AppUtils.PrintLine> lines;

    @Override
    public final void onClick(View view) {
        // Each click prints the whole list again; the list is kept by reference, so lines added to
        // it after construction print too.
        AppUtils.printReceipt(context, lines);
    }

    public ListActionClickListener(Context context, List<AppUtils.PrintLine> lines, int mode) {
        this.mode = mode;
        this.context = context;
        this.lines = lines;
    }
}

/*
 * Prints a slip's receipt lines when run, so the print can be posted to run as the slip opens.
 */
package printing;

import android.content.Context;

import com.selriria.parking.AppUtils;

import java.util.List;

/**
 * Prints a slip's lines as the slip opens.
 */
public final class PrintTask implements Runnable {
    public final Context context;
    public final List<AppUtils.PrintLine> lines;

    @Override
    public void run() {
        // Each run sends the whole list of lines to the printer.
        AppUtils.printReceipt(context, lines);
    }

    public PrintTask(Context context, List<AppUtils.PrintLine> lines) {
        this.context = context;
        this.lines = lines;
    }
}

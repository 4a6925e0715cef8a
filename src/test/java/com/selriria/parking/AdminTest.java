/*
 * Tests the admin dashboard and the collection report against ParkingServer under Robolectric.
 * Before each test, openDashboard empties the server's tickets and creates a fixed set through
 * server.answer in the op session. It then logs in as admin and waits for the first refresh to
 * end. The assertions trace the per-location counts, availability and amounts from those tickets,
 * and how picking an earlier from date widens the report.
 */
package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.selriria.parking.admin.CollectionActivity;
import com.selriria.parking.admin.DashboardActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ParkingServer;

/** The airport operator's tickets today: a bike parked, a bike out (paid 20), a car parked (advance 50);
 *  and yesterday a tempo parked (advance 30), sent as a stored offline ticket. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    ParkingServer server;
    ActivityController<DashboardActivity> controller;
    DashboardActivity dash;

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Keys and values alternate; an odd argument count makes kv[k + 1] throw.
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @Before
    public void openDashboard() {
        server = TestSupport.startServer();
        // Emptying tickets first means every count asserted below comes only from the tickets
        // created here.
        server.tickets.clear();
        // Maps the session key op to the user at index 1, so the following answers act as that
        // operator.
        server.sessions.put("op", server.users.get(1));
        // The park reply's token is later passed as the number for exit-vehicle, which lets that
        // bike out.
        Object bike = server.answer("park-vehicle", "op", map("point", 1, "type", 1, "number", "MH01A1", "advance_payment", 0)).get("token");
        server.answer("exit-vehicle", "op", map("number", bike, "amount", 20));
        server.answer("park-vehicle", "op", map("point", 1, "type", 1, "number", "MH01A2", "advance_payment", 0));
        server.answer("park-vehicle", "op", map("point", 1, "type", 2, "number", "MH01A3", "advance_payment", 50));
        // Taking off one day in milliseconds puts this ticket before today's midnight, so the
        // report counts it only after its from date moves back.
        long yesterday = System.currentTimeMillis() - 86400000L;
        server.answer("history-count", "op", map("tickets", Arrays.asList(map("type", "1", "token", "old-2P1",
                "number", "MH01A4", "vehicleType", 5, "point", 1, "advance_payment", 30, "in_time", yesterday))));
        controller = Robolectric.buildActivity(DashboardActivity.class, TestSupport.login("admin", "admin123"));
        dash = controller.setup().get();
        // Loading is asynchronous, so the adapter is read only after the refresh indicator stops.
        TestSupport.waitFor(() -> !dash.refreshLayout.isRefreshing());
    }

    static String text(BaseAdapter adapter, int row, int id) {
        // A null convertView makes the adapter inflate a fresh row on each call.
        View view = adapter.getView(row, null, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardListsTheLocationsWithTheirCounts() {
        assertEquals("Parking Admin", ((TextView) dash.findViewById(R.id.textViewRealName)).getText().toString());
        assertEquals(2, dash.adapter.getCount());
        assertEquals("Airport Parking", text(dash.adapter, 0, R.id.textViewLocationName));
        assertEquals("1", text(dash.adapter, 0, R.id.textViewParked2W));
        assertEquals("1", text(dash.adapter, 0, R.id.textViewExit2W));
        assertEquals("2", text(dash.adapter, 0, R.id.textViewEntry2W));
        // One bike is parked, and available reads 199 here; for four wheelers, 2 parked gives 148.
        assertEquals("199", text(dash.adapter, 0, R.id.textViewAvailable2W));
        // Two parked: the car, and yesterday's tempo from the offline ticket.
        assertEquals("2", text(dash.adapter, 0, R.id.textViewParked4W));
        assertEquals("148", text(dash.adapter, 0, R.id.textViewAvailable4W));
        assertTrue(text(dash.adapter, 0, R.id.textView2WTC).endsWith("\u20B9 20"));
        // 80 is the car's advance of 50 plus the tempo's 30.
        assertTrue(text(dash.adapter, 0, R.id.textView4WTC).endsWith("\u20B9 80"));
        // Overall 100 is the 20 taken from bikes plus the 80 from four wheelers.
        assertTrue(text(dash.adapter, 0, R.id.textViewOWTC).endsWith("\u20B9 100"));
        // Four entries: two bikes, the car and the tempo; one exit leaves three parked.
        assertEquals("4", text(dash.adapter, 0, R.id.textViewEntryOW));
        assertEquals("1", text(dash.adapter, 0, R.id.textViewExitOW));
        assertEquals("3", text(dash.adapter, 0, R.id.textViewParkedOW));
        // The second location has no tickets, so it shows zero.
        assertEquals("0", text(dash.adapter, 1, R.id.textViewEntryOW));
    }

    @Test
    public void dashboardRefreshesOnReturnAndOpensTheWebsite() {
        server.answer("park-vehicle", "op", map("point", 1, "type", 2, "number", "MH01A5", "advance_payment", 0));
        // Only the car parked after setup changes the count, so going from 2 to 3 shows that
        // resume reloads the data.
        controller.pause().resume();
        TestSupport.waitFor(() -> !dash.refreshLayout.isRefreshing());
        assertEquals("3", text(dash.adapter, 0, R.id.textViewParked4W));
        dash.findViewById(R.id.imageViewOpenWeb).performClick();
        // The started activity wraps the view intent in EXTRA_INTENT.
        Intent view = shadowOf(dash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(dash.getString(R.string.company_website), view.getDataString());
    }

    @Test
    public void collectionReportShowsEachUsersAmountsForThePickedRange() {
        assertTrue(((Toolbar) dash.findViewById(R.id.toolbar)).getMenu().findItem(R.id.itemCollection).isVisible());
        shadowOf(dash).clickMenuItem(R.id.itemCollection);
        CollectionActivity report = Robolectric.buildActivity(CollectionActivity.class,
                shadowOf(dash).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> !report.refreshLayout.isRefreshing());
        // From today's midnight: the car's advance and the bike's exit
        assertEquals(2, report.adapter.getCount());
        assertEquals("AIRPORT OPERATOR", text(report.adapter, 0, R.id.textViewName));
        // The entry amount adds the advances taken from today's midnight: the car's 50 and the
        // bike's 0.
        assertEquals("\u20B9 50", text(report.adapter, 0, R.id.textViewEntryAmount));
        assertEquals("\u20B9 20", text(report.adapter, 0, R.id.textViewExitAmount));
        assertEquals("\u20B9 0", text(report.adapter, 1, R.id.textViewEntryAmount));
        // Pick yesterday in the from field: the tempo's advance joins
        Calendar day = Calendar.getInstance();
        // Calendar rolls the month and year back when today is the first of the month.
        day.add(Calendar.DAY_OF_MONTH, -1);
        report.fromTimeField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a day sets the from field to its midnight: the tag ends in T00:00 and the text
        // ends in 12:00 AM.
        assertTrue(report.fromTimeField.getTag().toString().endsWith("T00:00"));
        assertTrue(report.fromTimeField.getText().toString().endsWith("12:00 AM"));
        TestSupport.waitFor(() -> !report.refreshLayout.isRefreshing());
        // The tempo's advance of 30 joins the 50, which gives 80.
        assertEquals("\u20B9 80", text(report.adapter, 0, R.id.textViewEntryAmount));
        // The total is the entry amount of 80 plus the exit amount of 20.
        assertEquals(report.getString(R.string.total) + " : \u20B9 100", text(report.adapter, 0, R.id.textViewTotal));
    }
}

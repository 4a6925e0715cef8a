/*
 * Checks the operator dashboard against ParkingServer: settings and rates that change on the
 * server show after a resume, a differing app version brings an update dialog, the website image
 * opens a link, and two back presses leave. open builds the dashboard from the operator's login
 * intent. Tests that change server state restore it in finally, so a failed assertion does not
 * leave the change behind.
 */
package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.EntryExitPagerAdapter;
import server.ParkingServer;

/** The operator's dashboard against the server stand-in: sync on resume, update offer, back twice. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** The dashboard as login opens it; without "first" its first resume does not sync. */
    static ActivityController<DashboardActivity> open(boolean first) {
        Intent intent = TestSupport.login("operator", "operator123");
        if (!first) intent.removeExtra("first");
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup();
    }

    @Test
    public void rateSettingChangedOnTheServerShowsAfterResume() {
        ParkingServer server = TestSupport.startServer();
        ActivityController<DashboardActivity> controller = open(false);
        // Item 0 of the pager is the entry page.
        VehicleEntryFragment entry = (VehicleEntryFragment) ((EntryExitPagerAdapter) controller.get().pager.getAdapter()).getItem(0);
        // Before the sync the label carries no advance amount; after the resume it should end in
        // 30/-.
        assertEquals("2 Wheeler", entry.twoWheelerAdvanceText.getText().toString());
        Map<String, Object> twoWheeler = server.setting(1, 1);
        // put returns the old advance, which is kept so finally can put it back.
        Object advance = twoWheeler.put("advance", 30);
        try {
            controller.pause().resume();
            // The sync on resume is asynchronous, so the text is polled.
            TestSupport.waitFor(() -> entry.twoWheelerAdvanceText.getText().toString().endsWith("30/-"));
        } finally {
            twoWheeler.put("advance", advance);
        }
    }

    /** Every slab the server sends keeps a row (two a type at point 1), at login and after a sync. */
    @Test
    public void everyRateIsStoredAtLoginAndAfterSync() {
        ParkingServer server = TestSupport.startServer();
        ActivityController<DashboardActivity> controller = open(false);
        SQLiteDatabase database = ParkingDatabase.getInstance(controller.get()).database;
        // Login stores one rate row for each slab the server holds.
        assertEquals(server.rates.size(), DatabaseUtils.queryNumEntries(database, "rate"));
        // A copy of an existing slab with a new id, 21, covering 721 to 1440 minutes, is a slab
        // the database has not seen.
        Map<String, Object> slab = new LinkedHashMap<>(server.rates.get(1));
        slab.put("rate_id", 21);
        slab.put("start_time", 721);
        slab.put("end_time", 1440);
        server.rates.add(slab);
        try {
            controller.pause().resume();
            TestSupport.waitFor(() -> DatabaseUtils.queryNumEntries(database, "rate", "r_id=21", null) == 1);
            // After the sync the row count still equals the server's slab count, so the sync does
            // not add duplicate rows for slabs already stored.
            assertEquals(server.rates.size(), DatabaseUtils.queryNumEntries(database, "rate"));
        } finally {
            // Removes the same map object that was added.
            server.rates.remove(slab);
        }
    }

    @Test
    public void olderAppVersionIsOfferedTheDownload() {
        ParkingServer server = TestSupport.startServer();
        // A version other than the 2.8 restored below makes the dashboard offer the download.
        server.appVersion = "2.9";
        try {
            DashboardActivity dashboard = open(true).get();
            // The update dialog is the first dialog after the printer's progress dialog, so the
            // wait ends once that dialog is no longer the latest.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dashboard.printerController.progressDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Not Now", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            Button download = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Download", download.getText().toString());
            download.performClick();
            // Download finishes the dashboard and opens a chooser that wraps a view intent for the
            // server's update URL.
            TestSupport.waitFor(dashboard::isFinishing);
            Intent chooser = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(server.updateUrl, view.getDataString());
        } finally {
            server.appVersion = "2.8";
        }
    }

    @Test
    public void websiteImageOpensTheCompanyWebsite() {
        DashboardActivity dashboard = open(false).get();
        dashboard.findViewById(R.id.imageViewOpenWeb).performClick();
        Intent view = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(dashboard.getString(R.string.company_website), view.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        DashboardActivity dashboard = open(true).get();
        // The first press only shows the toast and sets exitPending.
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard.exitPending);
        // Idling 2100 ms, just past two seconds, clears exitPending, so the next press only starts
        // a new window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(dashboard.exitPending);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // A press 1500 ms after that falls inside the window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}

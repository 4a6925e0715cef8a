/*
 * Checks that the scanner screen, opened from the dashboard menu after an operator logs in, writes
 * each accepted QR text to that user's and company's "scanner" node of the Realtime Database, and
 * leaves that node unchanged when the text is rejected. TestSupport supplies the running server
 * and the login.
 */
package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the scanner screen writes accepted scans to the Realtime Database (stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    @Test
    public void acceptedScansLandUnderUserAndCompany() {
        TestSupport.startServer();
        // Robolectric's ShadowMediaPlayer fails on a data source it has no media info for, so this
        // provider returns an empty info for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the beep
        // The login helper returns the Intent that LoginActivity started, so the dashboard opens
        // as it would after a real login.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, TestSupport.login("operator", "operator123")).setup().get();
        shadowOf(dashboard).clickMenuItem(R.id.itemScanner);
        // getNextStartedActivity also removes the intent from the queue, so later checks start
        // from an empty queue.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), intent.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        // operator: user_id 2, company_id 1
        DatabaseReference node = FirebaseDatabase.getInstance(FirebaseApp.getInstance()).getReference().child("2").child("1").child("scanner");
        // A braced payload is accepted, so it becomes the node's value.
        scanner.handleResult(new Result("{OK}", null, null, BarcodeFormat.QR_CODE));
        assertEquals("{OK}", node.value);
        String slip = "{\"status\":true,\"token\":\"250101-2P1\",\"inTime\":1735700000000,\"number\":\"MH12SC0001\",\"advance\":0,\"type\":\"2\",\"point\":\"1\"}";
        // A full slip is accepted too and replaces the previous value.
        scanner.handleResult(new Result(slip, null, null, BarcodeFormat.QR_CODE));
        assertEquals(slip, node.value);
        // A bare plate number is rejected: the slip stays in place and the latest toast reads
        // "Unknown QR".
        scanner.handleResult(new Result("MH12SC0001", null, null, BarcodeFormat.QR_CODE));
        assertEquals(slip, node.value);
        assertEquals("Unknown QR", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the exit page, reached as the dashboard's pageFragment. A vehicle is looked up by a token
 * typed on the keypad or by scanned QR text; offline, the fee is priced from the rates stored at
 * login. Setup logs in as the operator and sets c_type to 2. park creates tickets on the server
 * with the login's token. scan hands a Result to handleResult. exitToSlip presses exit and returns
 * the payment slip. The amount field's tag holds the fee as an int, or -1 when no rate applies.
 */
package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.ui.EntryExitPagerAdapter;
import server.ParkingServer;

/** Issue 6: letting a vehicle out from the dashboard's exit page, by token, by QR, offline. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * One minute in milliseconds, used to back-date in times.
     */
    private static final long MIN = 60000;
    private ParkingServer server;
    private DashboardActivity dashboard;
    private ExitFragment exit;

    @Before
    public void openDashboard() {
        server = TestSupport.startServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the beep
        Intent intent = TestSupport.login("operator", "operator123");
        dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        exit = ((ExitFragment.TokenHandler) dashboard.pageFragment).fragment;
        AppState.preferences.edit().putInt("c_type", 2).commit(); // a USB printer: no Bluetooth needed
    }

    @After
    public void online() {
        TestSupport.setOffline(false);
    }

    /** A car parked at the server (point 1): its token. */
    private String park(String number) {
        Map<String, Object> in = new HashMap<>();
        in.put("point", 1);
        in.put("type", 2);
        in.put("number", number);
        in.put("advance_payment", 0);
        // The login's stored token serves as the session key for server.answer.
        return (String) server.answer("park-vehicle", ParkingDatabase.getInstance(dashboard).getLogin().token, in).get("token");
    }

    /** The slip's QR text as AppUtils.printParkingSlip builds it. */
    private void scan(boolean status, String token, long inTime, String number, int type, int point) throws Exception {
        JSONObject qr = new JSONObject().put("status", status).put("token", token).put("inTime", inTime)
                .put("number", number).put("advance", 0).put("type", String.valueOf(type)).put("point", String.valueOf(point));
        exit.handleResult(new Result(qr.toString(), null, null, BarcodeFormat.QR_CODE));
    }

    /** Exit on the details, then the payment slip that shows. */
    private Dialog exitToSlip() {
        exit.exitButton.performClick();
        // The slip is the showing dialog that has textViewPaid; waiting for that view skips other
        // dialogs.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewPaid) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void exitByToken() {
        String token = park("MH12EX0001");
        View page = exit.getView();
        page.findViewById(R.id.textViewCD).performClick();
        exit.arrowImage.performClick();
        // With nothing typed yet, the arrow refuses and toasts.
        assertEquals("Please Enter Correct Vehicle Token", ShadowToast.getTextOfLatestToast());
        // Only the characters after the first seven are keyed; the assertion below shows that the
        // input already holds the first seven. Each key is found by the id textView plus its
        // character.
        for (char c : token.substring(7).toCharArray())
            page.findViewById(dashboard.getResources().getIdentifier("textView" + c, "id", dashboard.getPackageName())).performClick();
        assertEquals(token, exit.tokenInput.getText().toString());
        exit.arrowImage.performClick();
        TestSupport.waitFor(() -> exit.detailScroll.getVisibility() == View.VISIBLE);
        assertEquals("MH12EX0001", exit.vehicleNoText.getText().toString());
        assertEquals("30", exit.amountText.getText().toString());
        Dialog slip = exitToSlip();
        assertEquals(token, text(slip, R.id.textViewToken));
        assertEquals("30", text(slip, R.id.textViewPaid));
        // The server records the 30 on the ticket that was let out.
        assertEquals(30, server.tickets.get(server.tickets.size() - 1).get("amount_paid"));
        slip.findViewById(R.id.buttonOK).performClick();
        // OK on the slip returns the page to its scan layout.
        assertEquals(View.VISIBLE, exit.scanLayout.getVisibility());
    }

    @Test
    public void exitByQr() throws Exception {
        String token = park("MH12EX0002");
        // Status true makes the page look the token up online, which brings the server's amount of
        // 30.
        scan(true, token, System.currentTimeMillis(), "MH12EX0002", 2, 1);
        TestSupport.waitFor(() -> exit.detailScroll.getVisibility() == View.VISIBLE);
        assertEquals(token, exit.tokenText.getText().toString());
        assertEquals("30", exit.amountText.getText().toString());
        Dialog slip = exitToSlip();
        assertEquals(token, text(slip, R.id.textViewToken));
        assertEquals("30", text(slip, R.id.textViewPaid));
    }

    @Test
    public void offlineQrIsPricedAndStored() throws Exception {
        TestSupport.setOffline(true);
        // a car at point 1 pays 60 in its 241-720 min slab
        scan(false, "250101-2P77", System.currentTimeMillis() - 300 * MIN, "MH12EX0003", 2, 1);
        assertEquals("60", exit.amountText.getText().toString());
        Dialog slip = exitToSlip();
        assertEquals("250101-2P77", text(slip, R.id.textViewToken));
        JSONArray tickets = ParkingDatabase.getInstance(dashboard).getTickets();
        assertEquals(1, tickets.length());
        JSONObject stored = tickets.getJSONObject(0);
        assertEquals("2", stored.getString("type"));
        assertEquals("250101-2P77", stored.getString("token"));
        // The stored ticket keeps the 60 under amount_pay.
        assertEquals(60, stored.getInt("amount_pay"));
    }

    /** calculateExit's fee rules, from the rates the login stored (2 wheeler, point 1: two slabs). */
    @Test
    public void feeRules() throws Exception {
        long now = System.currentTimeMillis();
        // 13 hours is 780 minutes, 60 past the 720 slab, so one hour at 5 is added to 20, giving
        // 25.
        long[] parked = {30 * MIN, 300 * MIN, 13 * 60 * MIN, 40L * 24 * 60 * MIN};
        int[] fee = {10, 20, 25, 1500}; // 0-240 min; 241-720 min; 20 + 1 hour past it at 5; a month (1000) and 10 days at 50
        for (int i = 0; i < parked.length; i++) {
            scan(false, "250101-2P1", now - parked[i], "MH12EX0004", 1, 1);
            // assertEquals compares boxed Integers, so the tag must be an Integer, not a string.
            assertEquals(fee[i], exit.amountText.getTag());
        }
        scan(false, "250101-2P1", now - 30 * MIN, "MH12EX0004", 1, 5); // no rate for point 5
        assertEquals(-1, exit.amountText.getTag());
        assertEquals(dashboard.getString(R.string.not_define), exit.amountText.getText().toString());
        // With no rate, the amount row still shows, but with the not_define text.
        assertTrue(exit.amountLayout.getVisibility() == View.VISIBLE);
    }

    /** A pass holder typed (spaced) on the entry page: Pass on its slip; let out after a paying car, 0 paid. */
    @Test
    public void passHolderFromTheEntryPagePaysNothing() {
        VehicleEntryFragment entry = (VehicleEntryFragment) ((EntryExitPagerAdapter) dashboard.pager.getAdapter()).fragments.get(0);
        // The number is typed unspaced; the input spaces it before the park.
        entry.vehicleNoInput.setText("MH12PS0001");
        entry.carBox.performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textViewToken) != null);
        Dialog entrySlip = ShadowDialog.getLatestDialog();
        assertEquals("Pass", text(entrySlip, R.id.textViewAdvancePayment));
        Map<String, Object> pass = server.tickets.get(server.tickets.size() - 1);
        assertEquals("YES", pass.get("pass"));
        // The entry slip is dismissed so it is no longer showing when the exit slips are awaited.
        entrySlip.dismiss();
        // The paying car goes first and the pass holder second, so the amount text read after the
        // loop belongs to the pass.
        for (String token : new String[]{park("MH12EX0005"), (String) pass.get("token")}) {
            exit.tokenInput.setText(token);
            exit.arrowImage.performClick();
            // Matching tokenText keeps the previous vehicle's details from ending the wait.
            TestSupport.waitFor(() -> exit.detailScroll.getVisibility() == View.VISIBLE && exit.tokenText.getText().toString().equals(token));
            exitToSlip().findViewById(R.id.buttonOK).performClick();
        }
        assertEquals(dashboard.getString(R.string.pass), exit.amountText.getText().toString());
        // The pass ticket is closed with 0 paid.
        assertEquals(0, pass.get("amount_paid"));
    }
}

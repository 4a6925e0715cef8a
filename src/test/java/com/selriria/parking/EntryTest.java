/*
 * Exercises the dashboard's entry page: parking a car online and offline, a camera user's photo
 * reaching the server, the spacing applied to typed numbers, and which vehicle boxes show for each
 * point. open logs in, builds the dashboard and keeps the entry fragment. park types a number,
 * taps the car box and reads the token off the new slip. ticket finds a server ticket by its
 * spaced number. online returns to online mode after every test.
 */
package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ui.EntryExitPagerAdapter;
import server.ParkingServer;

/** The dashboard's entry page: park a number online, offline and with a photo; number spacing and boxes. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    VehicleEntryFragment entry;

    VehicleEntryFragment open(String user, String pass) {
        Intent login = TestSupport.login(user, pass);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class, login).setup().get();
        entry = (VehicleEntryFragment) ((EntryExitPagerAdapter) dash.pager.getAdapter()).fragments.get(0);
        // The fragment's views appear only after its view is created, so the wait ends once the
        // number input exists.
        TestSupport.waitFor(() -> entry.vehicleNoInput != null);
        return entry;
    }

    ParkingDatabase database() {
        return ParkingDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Types the number, taps the car box and waits for a new slip; returns its token. */
    String park(String number) {
        // The dialog seen before is kept so a slip from an earlier park is not taken as the new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        entry.vehicleNoInput.setText(number);
        entry.carBox.performClick();
        // Requiring textViewToken keeps a dialog without a token, such as a progress dialog, from
        // ending the wait.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewToken) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewToken)).getText().toString();
    }

    long storedImages() {
        return DatabaseUtils.queryNumEntries(database().database, "image");
    }

    Map<String, Object> ticket(String number) {
        // ticket returns null when no server ticket has that number.
        for (Map<String, Object> t : TestSupport.startServer().tickets)
            if (number.equals(t.get("number"))) return t;
        return null;
    }

    @After
    public void online() {
        TestSupport.setOffline(false);
    }

    @Test
    public void parkingOnlineShowsTheServersToken() {
        open("operator", "operator123");
        String token = park("MH12EN0001");
        // The server gets the number with spaces, because the input formats it as it is typed.
        Map<String, Object> t = ticket("MH 12 EN 0001");
        assertNotNull(t);
        assertEquals(t.get("token"), token);
        // The car box parks type 2 at point 1.
        assertEquals(2, t.get("type_id"));
        assertEquals(1, t.get("point_id"));
        // After a successful park the number input is cleared.
        assertEquals("", entry.vehicleNoInput.getText().toString());
    }

    @Test
    public void offlineTicketIsNumberedStoredAndSentWithTheNext() {
        open("operator", "operator123");
        // An offline ticket takes the login's lastId plus one; for example, lastId 4 gives a token
        // ending in -2P5.
        int next = database().getLogin().lastId + 1;
        TestSupport.setOffline(true);
        String token = park("MH12OF0001");
        String day = new SimpleDateFormat("yyMMdd").format(new Date());
        assertEquals(day + "-2P" + next, token);
        assertEquals(token, database().getTickets().optJSONObject(0).optString("token"));
        // lastId moves up to the number just used, so the next offline ticket does not repeat it.
        assertEquals(next, database().getLogin().lastId);

        TestSupport.setOffline(false);
        // This online park also sends the stored offline ticket with its own token, which leaves
        // the local ticket table empty.
        park("MH12OF0002");
        assertEquals(token, ticket("MH 12 OF 0001").get("token"));
        assertNotNull(ticket("MH 12 OF 0002"));
        assertEquals(0, database().getTickets().length());
    }

    @Test
    public void cameraOperatorsPhotoReachesTheServer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Media info lets the shutter beep's player prepare under Robolectric, and the create
        // listener collects each player made.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        List<ShadowMediaPlayer> beeps = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));
        open("camera", "camera123");
        park("MH12PH0001");
        // The camera user's slip shows the vehicle photo.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.imageViewVehicle).getVisibility());
        // The server ticket's photo field holds the key that the uploaded image is filed under in
        // server.photos.
        String image = (String) ticket("MH 12 PH 0001").get("photo");
        assertNotNull(image);
        ParkingServer server = TestSupport.startServer();
        // the server keeps the photo before it replies; the stored copy goes once the reply is read
        TestSupport.waitFor(() -> server.photos.containsKey(image) && storedImages() == 0);
        // the shutter's beep lets go of its player once played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One park makes exactly one beep player.
        assertEquals(1, beeps.size());
        assertEquals(ShadowMediaPlayer.State.END, beeps.get(0).getState());
    }

    @Test
    public void offlinePhotoTicketSendsItsImageToken() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        open("camera", "camera123");
        TestSupport.setOffline(true);
        // Offline, the photo stays stored locally; the next online park below sends the ticket and
        // then its image, after which no image rows remain.
        park("MH12PH0002");
        TestSupport.setOffline(false);
        park("MH12PH0003");
        String image = (String) ticket("MH 12 PH 0002").get("photo");
        ParkingServer server = TestSupport.startServer();
        TestSupport.waitFor(() -> server.photos.containsKey(image) && storedImages() == 0);
    }

    @Test
    public void numberIsSpacedAsTyped() {
        open("operator", "operator123");
        entry.vehicleNoInput.setText("MH12AB1234");
        // Ten characters group as 2, 2, 2 and 4; with one series letter the groups become 2, 2, 1
        // and 4.
        assertEquals("MH 12 AB 1234", entry.vehicleNoInput.getText().toString());
        entry.vehicleNoInput.setText("MH12A1234");
        assertEquals("MH 12 A 1234", entry.vehicleNoInput.getText().toString());
    }

    @Test
    public void boxesFollowThePointsRateSettings() {
        open("operator", "operator123");
        // Removes point 2's rate settings for types 4 and 5, so those boxes have nothing to show
        // there.
        database().database.delete("rate_setting", "point=? AND type IN (?,?)", new String[]{"2", "4", "5"});
        TextView arrival = entry.getView().findViewById(R.id.radioButtonArrival);
        assertEquals(entry.getString(R.string.arrival), arrival.getText().toString());
        arrival.performClick();
        // The arrival button selects point 2, where only the car box keeps a setting.
        assertEquals("2", entry.pointId);
        assertEquals(View.VISIBLE, entry.carBox.getVisibility());
        assertEquals(View.GONE, entry.coachBusTruckBox.getVisibility());
        assertEquals(View.GONE, entry.tempoSuvMiniBusBox.getVisibility());
        entry.getView().findViewById(R.id.radioButtonParking).performClick();
        // Going back to parking shows the box again, with the point's advance of 100/-.
        assertEquals(View.VISIBLE, entry.coachBusTruckBox.getVisibility());
        assertEquals(entry.getString(R.string.coach_bus_truck) + " 100/-", entry.coachBusTruckAdvanceText.getText().toString());
    }
}

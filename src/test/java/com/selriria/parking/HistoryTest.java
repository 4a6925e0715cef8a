package com.selriria.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ParkingServer;

/** History from the dashboard's list menu item: 12 entries (advance 20 each), the first 3 let out (50 each). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    DashboardActivity dash;
    ShadowActivity.IntentForResult request;
    HistoryActivity history;

    Object call(ParkingServer server, String sk, String path, Object... kv) {
        Map<String, Object> in = new HashMap<>();
        for (int k = 0; k < kv.length; k += 2) in.put((String) kv[k], kv[k + 1]);
        return server.answer(path, sk, in).get("token");
    }

    @Before
    public void openHistory() {
        Intent login = TestSupport.login("operator", "operator123");
        ParkingServer server = TestSupport.startServer();
        server.tickets.clear();
        String sk = ParkingDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getLogin().token;
        for (int n = 1; n <= 12; n++) {
            Object token = call(server, sk, "park-vehicle", "point", 1, "type", n % 2 + 1, "number",
                    String.format("MH12AB%04d", n), "advance_payment", 20);
            if (n <= 3) call(server, sk, "exit-vehicle", "number", token, "amount", 50);
        }
        dash = Robolectric.buildActivity(DashboardActivity.class, login).setup().get();
        shadowOf(dash).clickMenuItem(R.id.itemList);
        request = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(50, request.requestCode);
        history = Robolectric.buildActivity(HistoryActivity.class, request.intent).setup().get();
    }

    HistoryListFragment page(int position) {
        ((ViewPager2) history.findViewById(R.id.viewPager2)).setCurrentItem(position, false);
        HistoryListFragment fragment = (HistoryListFragment) history.pagerAdapter.fragments.get(position);
        TestSupport.waitFor(() -> fragment.adapter != null && fragment.adapter.getCount() > 0);
        return fragment;
    }

    /** Taps the row of that vehicle number; returns the dialog it opened. */
    Dialog click(HistoryListFragment fragment, String number) {
        for (int i = 0; i < fragment.adapter.getCount(); i++)
            if (fragment.adapter.items.get(i).vehicleNo.equals(number))
                fragment.adapter.getView(i, null, fragment.historyList).performClick();
        return ShadowDialog.getLatestDialog();
    }

    String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void tabTitlesCarryTheCounts() {
        TabLayout tabs = history.findViewById(R.id.tabLayout);
        String entry = history.getString(R.string.entry) + "\n12";
        TestSupport.waitFor(() -> entry.equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals(history.getString(R.string.exit) + "\n3", String.valueOf(tabs.getTabAt(1).getText()));
        assertEquals(history.getString(R.string.collection) + "\n₹390", String.valueOf(tabs.getTabAt(2).getText()));
    }

    @Test
    public void listLoadsTenThenTheRestOnScrolling() {
        HistoryListFragment entries = page(0);
        assertEquals(10, entries.adapter.getCount());
        entries.historyList.setSelection(9);
        TestSupport.waitFor(() -> entries.adapter.getCount() == 12);
    }

    @Test
    public void searchNarrowsTheList() {
        HistoryListFragment entries = page(0);
        Toolbar toolbar = history.findViewById(R.id.toolbar);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.itemSearch).isVisible());
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.itemSearch).getActionView();
        searchView.setQuery("ab001", false);
        TestSupport.waitFor(() -> entries.adapter.getCount() == 3);
        assertEquals("[MH12AB0010, MH12AB0011, MH12AB0012]",
                entries.adapter.items.stream().map(r -> r.vehicleNo).sorted().collect(Collectors.toList()).toString());
        // submitted, the term loads the same three again
        entries.adapter.items.clear();
        searchView.setQuery("ab001", true);
        TestSupport.waitFor(() -> entries.adapter.getCount() > 0);
        assertEquals(3, entries.adapter.getCount());
    }

    @Test
    public void entryAndExitAreReprinted() {
        ((AlertDialog) click(page(0), "MH12AB0005")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> "MH12AB0005".equals(text(d, R.id.textViewVehicleNo)) && text(d, R.id.textViewToken) != null));
        HistoryListFragment exits = page(1);
        assertEquals(3, exits.adapter.getCount());
        Dialog slip = click(exits, "MH12AB0002");
        assertEquals("MH12AB0002", text(slip, R.id.textViewVehicleNo));
        assertEquals("50", text(slip, R.id.textViewPaid));
    }

    @Test
    public void exitIsHandedBackAndAskedFor() {
        ((AlertDialog) click(page(0), "MH12AB0007")).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.waitFor(() -> shadowOf(history).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(history).getResultIntent();
        AppState.preferences.edit().putInt("c_type", 2).commit(); // a USB printer: no Bluetooth needed
        shadowOf(dash).receiveResult(request.intent, Activity.RESULT_OK, result);
        ExitFragment exit = ((ExitFragment.TokenHandler) dash.pageFragment).fragment;
        assertEquals(1, dash.pager.getCurrentItem());
        assertEquals(result.getStringExtra("token"), exit.tokenInput.getText().toString());
        TestSupport.waitFor(() -> "MH12AB0007".equals(exit.vehicleNoText.getText().toString()));
    }

    @Test
    public void collectionSumsPerTypeAndOverall() {
        ((ViewPager2) history.findViewById(R.id.viewPager2)).setCurrentItem(2, false);
        CollectionFragment collection = (CollectionFragment) history.pagerAdapter.fragments.get(2);
        TestSupport.waitFor(() -> collection.grandTotalView != null && "₹390".equals(collection.grandTotalView.getText().toString()));
        assertEquals("₹240", collection.totalEntryView.getText().toString());
        assertEquals("₹150", collection.totalExitView.getText().toString());
        assertEquals("₹170", collection.totalViews[0].getText().toString());
        assertEquals("₹220", collection.totalViews[1].getText().toString());
        assertEquals("₹50", collection.exitViews[0].getText().toString());
    }
}

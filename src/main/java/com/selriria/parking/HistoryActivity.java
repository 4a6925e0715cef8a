/*
 * Shows past parking records in tabs built by MainPagerAdapter on a ViewPager2. Each page
 * selection sends a "history-count" request with code 1. onResult stores the slip header, footer
 * and feedback strings from the reply and puts the entry, exit and total counts into the tab
 * titles. onItemClick uses those strings to reprint an exit slip, so they stay null until the
 * first successful reply. The search item forwards queries to the HistoryListFragment behind
 * searchListener, and both back and up finish the screen with RESULT_CANCELED.
 */
package com.selriria.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

import app.callbacks.UiEventListener;
import app.ui.CallbackDefaults;
import app.ui.DialogActionListener;
import app.ui.DismissClickListener;
import app.ui.MainPagerAdapter;

public class HistoryActivity extends AppCompatActivity implements HistoryAdapter.ItemClickListener, NetworkTask.ApiCallListener {

    public MainPagerAdapter pagerAdapter;
    /**
     * The interface declares nothing; the search code casts it to UiEventListener to reach its
     * owner fragment.
     */
    public SearchListener searchListener;
    public SimpleDateFormat dateFormat;
    public String entryHeaderLine1;
    public String exitHeaderLine1;
    public String exitHeaderLine2;
    public String exitHeaderLine3;
    public String exitFooter;
    public String entryFooter;
    public String feedback;

    public interface SearchListener {
    }

    @Override
    public void onItemClick(ParkingRecord record, int event) {
        // event 2 reprints the exit slip directly, others open the option dialog
        if (event == 2) {
            // Reprints using the header, footer and feedback strings from the last count reply.
            AppUtils.showPaymentSlip(
                    this,
                    exitHeaderLine1,
                    exitHeaderLine2,
                    exitHeaderLine3,
                    record.token,
                    record.vehicleNo,
                    record.typeName,
                    record.inTime,
                    record.outTime,
                    record.timeTaken,
                    record.amountPaid,
                    record.rate,
                    exitFooter,
                    feedback,
                    null
            );
        } else {
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialog.setTitle("Select option");
            dialog.setMessage("Vehicle number is " + record.vehicleNo + " and entry time is " + record.inTime);
            dialog.setPositiveButton("Close", DismissClickListener.historyDismiss);
            // Reprint and Exit pass modes 0 and 1 to DialogActionListener.
            dialog.setNegativeButton("Reprint", new DialogActionListener(this, record, 0));
            dialog.setNeutralButton("Exit", new DialogActionListener(this, record, 1));
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        AppCleanup.release();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Day, short month name, year and 12-hour time with AM/PM, in UK locale.
        dateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.UK);

        ViewPager2 pager = findViewById(R.id.viewPager2);
        pagerAdapter = new MainPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        // -1 is ViewPager2's OFFSCREEN_PAGE_LIMIT_DEFAULT, so offscreen pages follow
        // RecyclerView's own caching.
        pager.setOffscreenPageLimit(-1);
        com.google.android.material.tabs.TabLayoutMediator mediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, pager,
                new UiEventListener(this));
        mediator.attach();

        // Every page selection sends a "history-count" request with code 1, which onResult handles.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The task object is not kept; its progress and result come back through
                // onProgress and onResult.
                new NetworkTask(HistoryActivity.this, "history-count", null, 1);
            }
        });
    }

    @Override
    public void onProgress(int code, int progress) {
        CallbackDefaults.handleProgress(this, code, progress);
    }

    @Override
    public void onResult(String result, int code) {
        if (code == 1) {
            try {
                JSONObject object = new JSONObject(result);
                // On status false the server message is shown as a toast. A missing key makes
                // getString throw, which the catch shows as a toast. Fields assigned before the
                // missing key keep their new values and the titles are not updated. Missing counts
                // default to 0.
                if (object.optBoolean("status")) {
                    entryHeaderLine1 = object.getString("entry_header_line1");
                    exitHeaderLine1 = object.getString("exit_header_line1");
                    exitHeaderLine2 = object.getString("exit_header_line2");
                    exitHeaderLine3 = object.getString("exit_header_line3");
                    exitFooter = object.getString("exit_footer");
                    entryFooter = object.getString("entry_footer");
                    feedback = object.getString("feedback");
                    pagerAdapter.updateTitles(object.optInt("entry", 0), object.optInt("exit", 0), object.optInt("total", 0));
                    return;
                }
                AppUtils.showToast(this, object.optString("message"));
            } catch (Exception e) {
                AppUtils.showToast(this, e.getMessage());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        MenuItem menuItem = menu.findItem(R.id.itemSearch);
        // The menu is built once, so if searchListener is still null at this point the search item
        // stays hidden until the menu is rebuilt.
        if (searchListener == null) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
            final SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    searchView.clearFocus();
                    if (searchListener != null) {
                        // searchListener must be a UiEventListener whose owner is a
                        // HistoryListFragment, or this cast throws ClassCastException.
                        HistoryListFragment fragment = (HistoryListFragment) ((UiEventListener) searchListener).owner;
                        fragment.search = s;
                        // Submitting and every typed change both store the text in the fragment
                        // and call loadHistory(true, false).
                        fragment.loadHistory(true, false);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String text) {
                    if (searchListener != null) {
                        HistoryListFragment fragment = (HistoryListFragment) ((UiEventListener) searchListener).owner;
                        fragment.search = text;
                        fragment.loadHistory(true, false);
                    }
                    return false;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar up goes through onBackPressed, so it also cancels the result.
        onBackPressed();
        return true;
    }
}

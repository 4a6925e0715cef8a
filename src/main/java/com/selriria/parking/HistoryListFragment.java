/*
 * Pages through parking history from the "history-by-page" request into a ListView, loading more
 * as the user scrolls. loadHistory sets the page number and marks endReached before sending type,
 * page and any search text. onResult clears the list when page 1 comes back, then appends the
 * parsed records. It re-enables loading only when a page held at least ten records. onScroll asks
 * for the next page when the user nears the bottom and loading is enabled, so endReached also
 * blocks a second request while one is still in flight.
 */
package com.selriria.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.UiEventListener;
import app.ui.CallbackDefaults;
import api.RequestParams;

public class HistoryListFragment extends Fragment implements NetworkTask.ApiCallListener, AbsListView.OnScrollListener {

    public ListView historyList;
    public HistoryAdapter adapter;
    /**
     * When search is null, no search parameter is sent and the whole history for the type is
     * requested.
     */
    public String search;
    public int page, type;
    /**
     * endReached is true while a request is outstanding or after a short page, and false only
     * after a full page; onScroll loads only while it is false.
     */
    public boolean endReached;

    public HistoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);

        Bundle bundle = getArguments();
        // The history type comes from the fragment arguments and defaults to 1 when there are no
        // arguments or no "type" key.
        type = bundle != null ? bundle.getInt("type", 1) : 1;

        historyList = view.findViewById(R.id.listViewHistory);
        View emptyView = view.findViewById(R.id.linearLayoutEmpty);
        historyList.setEmptyView(emptyView);
        historyList.setOnScrollListener(this);

        // The host activity must implement HistoryAdapter.ItemClickListener, or this cast throws.
        adapter = new HistoryAdapter((HistoryAdapter.ItemClickListener) requireActivity(), requireActivity(), type);
        historyList.setAdapter(adapter);

        // The first load resets to page 1 and shows a progress message.
        loadHistory(true, true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the fragment registers a search listener wrapping itself on the host
        // HistoryActivity, then rebuilds the options menu. The host must be a HistoryActivity for
        // this cast to work.
        HistoryActivity activity = (HistoryActivity) requireActivity();
        activity.searchListener = new UiEventListener(this);
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onProgress(int i, int i1) {
        CallbackDefaults.ignore(this, i, i1);
    }

    @Override
    public void onResult(String s, int which) {
        if (which == 1) {
            try {
                // A reply to page 1 empties the list and scrolls to the top before parsing, so a
                // failed first page leaves the list empty and the empty view showing.
                if (page == 1) {
                    historyList.smoothScrollToPosition(0);
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                }
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optBoolean("status")) {
                    ArrayList<ParkingRecord> records = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("history");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ParkingRecord record;
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Two record shapes are told apart by the presence of a "type" key. With
                        // it, the record carries the out time, time taken, a charge rate and the
                        // amount paid. Without it, the record carries pass, receipt_by and
                        // in_time_millis. Any missing key throws, and the whole page is dropped
                        // with a toast.
                        if (object.has("type")) {
                            record = new ParkingRecord(
                                    object.getString("token"), object.getString("number"), object.getInt("type_id"),
                                    object.getString("type"), object.getString("in_time"), object.getString("out_time"),
                                    object.getString("time_taken"),
                                    new ParkingDatabase.ChargeRate(object.getInt("amount"), object.getString("head")),
                                    object.getInt("point_id"),
                                    object.getInt("amount_paid"), object.getInt("advance_payment")
                            );
                        } else {
                            record = new ParkingRecord(
                                    object.getString("token"), object.getString("number"), object.getString("in_time"),
                                    object.getInt("type_id"), object.getInt("advance_payment"),
                                    object.getInt("point_id"), object.getString("pass"), object.getString("receipt_by"), object.getLong("in_time_millis")
                            );
                        }
                        records.add(record);
                    }
                    // Records are built into a separate list first, so a parse error midway adds
                    // nothing from that page.
                    adapter.items.addAll(records);
                    adapter.notifyDataSetChanged();
                    // A page of fewer than ten records leaves endReached true, so paging stops; a
                    // page of exactly ten keeps it going.
                    if (records.size() >= 10) {
                        endReached = false;
                    }
                } else {
                    AppUtils.showToast(requireActivity(), jsonObject.optString("message"));
                }
            } catch (Exception e) {
                AppUtils.showToast(requireActivity(), e.getMessage());
            }
        }
    }

    /**
     * Resets to page 1 when clear is true, otherwise advances one page, and sends the request with
     * code 1.
     */
    public final void loadHistory(boolean clear, boolean showProgress) {
        if (clear) {
            page = 1;
        } else {
            page++;
        }
        // Loading is blocked before the request is sent and is reopened only by a full page in
        // onResult.
        endReached = true;
        RequestParams params = new RequestParams(16);
        params.put("type", type);
        params.put("page", page);
        if (search != null) {
            params.put("search", search);
        }
        // A null progress text makes scroll-triggered loads silent.
        new NetworkTask(this, requireActivity(), "history-by-page", params.toString(), showProgress ? "Please wait..." : null, 1);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        // Empty
    }

    @Override
    public void onScroll(AbsListView absListView, int position, int visible, int total) {
        // Auto-loading starts only once the adapter holds at least one full page of ten items.
        if (adapter != null && adapter.getCount() >= 10) {
            if (!endReached) {
                int remaining = total - visible;
                // The next page loads when the rows after the visible ones number no more than the
                // first visible position plus five. With 20 rows and 8 visible, 12 remain, so the
                // load fires once the first visible row reaches position 7.
                if (remaining <= position + 5) {
                    loadHistory(false, false);
                }
            }
        }
    }
}

/*
 * Shows how much was collected at entry and at exit for each vehicle type, fetched from the
 * "history-collection" request. onCreateView binds five table rows and their entry, exit and total
 * cells into parallel arrays that share one index per type, then starts a NetworkTask with request
 * code 1. onResult parses the reply, hides every row, then shows and fills only the rows for the
 * types returned, and sums the per-type amounts into the three footer totals. The network task is
 * started only after every array slot is bound, so the callback finds its views in place.
 */
package com.selriria.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.CallbackDefaults;

public class CollectionFragment extends Fragment implements NetworkTask.ApiCallListener {

    public TextView totalEntryView, totalExitView, grandTotalView;
    /**
     * Each array slot is one vehicle type, and the same index is used across all four arrays; the
     * index is the server's type_id minus one.
     */
    public final TableRow[] rowViews = new TableRow[5];
    public final TextView[] entryViews = new TextView[5];
    public final TextView[] exitViews = new TextView[5];
    public final TextView[] totalViews = new TextView[5];

    public CollectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_collection, container, false);

        totalEntryView = view.findViewById(R.id.textViewEntry);
        totalExitView = view.findViewById(R.id.textViewExit);
        grandTotalView = view.findViewById(R.id.textViewTotal);

        rowViews[0] = view.findViewById(R.id.tableRow2W);
        rowViews[1] = view.findViewById(R.id.tableRowCar);
        rowViews[2] = view.findViewById(R.id.tableRowCab);
        rowViews[3] = view.findViewById(R.id.tableRowCoachBusTruck);
        rowViews[4] = view.findViewById(R.id.tableRowTempoSUVMiniBus);

        entryViews[0] = view.findViewById(R.id.textView2WEntry);
        exitViews[0] = view.findViewById(R.id.textView2WExit);
        totalViews[0] = view.findViewById(R.id.textView2WTotal);

        entryViews[1] = view.findViewById(R.id.textViewCarEntry);
        exitViews[1] = view.findViewById(R.id.textViewCarExit);
        totalViews[1] = view.findViewById(R.id.textViewCarTotal);

        entryViews[2] = view.findViewById(R.id.textViewCabEntry);
        exitViews[2] = view.findViewById(R.id.textViewCabExit);
        totalViews[2] = view.findViewById(R.id.textViewCabTotal);

        entryViews[3] = view.findViewById(R.id.textViewCoachBusTruckEntry);
        exitViews[3] = view.findViewById(R.id.textViewCoachBusTruckExit);
        totalViews[3] = view.findViewById(R.id.textViewCoachBusTruckTotal);

        entryViews[4] = view.findViewById(R.id.textViewTempoSUVMiniBusEntry);
        exitViews[4] = view.findViewById(R.id.textViewTempoSUVMiniBusExit);
        totalViews[4] = view.findViewById(R.id.textViewTempoSUVMiniBusTotal);

        // Request code 1 is the value onResult checks, no request body is sent, and the text is
        // shown as the progress message.
        new NetworkTask(this, requireActivity(), "history-collection", null, "Please wait...", 1);

        return view;
    }

    @Override
    public void onProgress(int i, int i1) {
        // Progress updates are not shown.
        CallbackDefaults.ignore(this, i, i1);
    }

    @Override
    public void onResult(String s, int which) {
        // Only replies to request code 1 are handled; any other code is dropped.
        if (which == 1) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.optBoolean("status")) {
                    JSONArray collection = jsonObject.getJSONArray("collection");

                    // Every row is hidden first, so a type absent from the reply stays hidden; a
                    // reply with only type_id 2 shows just the Car row.
                    rowViews[0].setVisibility(View.GONE);
                    rowViews[1].setVisibility(View.GONE);
                    rowViews[2].setVisibility(View.GONE);
                    rowViews[3].setVisibility(View.GONE);
                    rowViews[4].setVisibility(View.GONE);
                    int totalEntry = 0, totalExit = 0;

                    for (int i = 0; i < collection.length(); i++) {
                        JSONObject object = collection.getJSONObject(i);
                        int typeId = object.getInt("type_id");
                        int entry = object.getInt("entry");
                        int exit = object.getInt("exit");
                        // type_id 1 maps to slot 0, the two-wheeler row, and type_id 5 maps to
                        // slot 4.
                        int index = typeId - 1;
                        rowViews[index].setVisibility(View.VISIBLE);
                        entryViews[index].setText(String.format(Locale.UK, "₹%d", entry));
                        exitViews[index].setText(String.format(Locale.UK, "₹%d", exit));
                        // The row total adds the two amounts, so entry 150 and exit 250 show as
                        // "₹400"; Locale.UK keeps the digits in plain Western form.
                        totalViews[index].setText(String.format(Locale.UK, "₹%d", entry + exit));

                        totalEntry += entry;
                        totalExit += exit;
                    }

                    // The footer totals are the sums of all returned rows, so an empty collection
                    // array shows ₹0 in all three.
                    totalEntryView.setText(String.format(Locale.UK, "₹%d", totalEntry));
                    totalExitView.setText(String.format(Locale.UK, "₹%d", totalExit));
                    grandTotalView.setText(String.format(Locale.UK, "₹%d", totalEntry + totalExit));
                } else {
                    // A false or missing status shows the server's message instead, and the table
                    // is left as it was.
                    AppUtils.showToast(requireActivity(), jsonObject.optString("message"));
                }
            } catch (Exception e) {
                // A malformed reply or a missing key ends processing, and the exception message is
                // shown as a toast.
                AppUtils.showToast(requireActivity(), e.getMessage());
            }
        }
    }
}

/*
 * Shows a collection report for a chosen time span and fetches it again from the server each time
 * the screen comes to the front or the list is pulled down. onCreate fills two time fields whose
 * visible text is a readable date and whose tag holds the server format. onResume then calls
 * onRefresh, which posts both tags to admin-collection with request code 1 and no progress dialog.
 * onResult clears the list and rebuilds it from the collections array, or shows the server's
 * message when status is false.
 */
package com.selriria.parking.admin;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.admin.ui.CollectionItem;
import app.admin.ui.CollectionListAdapter;
import app.admin.ui.CollectionReportListener;
import app.ui.CallbackDefaults;
import api.RequestParams;

import com.selriria.parking.AppUtils;
import com.selriria.parking.NetworkTask;
import com.selriria.parking.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin Collection Report Activity
 */
public class CollectionActivity extends AppCompatActivity implements NetworkTask.ApiCallListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * The text shows the readable time, and the tag holds the yyyy-MM-dd'T'HH:mm form sent as the
     * to parameter.
     */
    public EditText toTimeField;
    public CollectionListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public EditText fromTimeField;

    @Override
    public void onRefresh() {
        // A pull gesture has already turned the spinner on; calls from onResume turn it on here.
        if (!refreshLayout.isRefreshing())
        refreshLayout.setRefreshing(true);
        RequestParams params = new RequestParams(16);
        // Reads the tags, not the text, so the request always uses the server format whatever the
        // field displays.
        params.put("from", fromTimeField.getTag().toString());
        params.put("to", toTimeField.getTag().toString());
        new NetworkTask(this, "admin-collection", params.toString(),null, 1);
    }

    @Override
    public void onResult(String response, int code) {
        switch (code) {
            case 1:
                try {
                    // The spinner is stopped before parsing, so it ends for every reply, error
                    // replies included.
                    if (refreshLayout.isRefreshing())refreshLayout.setRefreshing(false);
                    // Old rows are cleared first, so a reply with status false leaves an empty
                    // list.
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        JSONArray array = jsonObject.getJSONArray("collections");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // A missing key in any entry throws JSONException and ends the loop;
                            // rows added before it stay in the list and the error text is shown as
                            // a toast.
                            adapter.items.add(new CollectionItem(object.getString("name"),
                                    object.getString("location_name"),
                                    object.getString("in_date"),
                                    object.getString("out_date"),
                                    object.getLong("entry"),
                                    object.getLong("exit")));
                            adapter.notifyDataSetChanged();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        AppUtils.showToast(this, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    AppUtils.showToast(this, e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onProgress(int percent, int code) {
        CallbackDefaults.ignore(this,percent,code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_collection);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setLogo(R.drawable.logo_30);
        fromTimeField = findViewById(R.id.editTextFromTime);
        toTimeField = findViewById(R.id.editTextToTime);
        SimpleDateFormat sdf_12h = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.US);
        SimpleDateFormat sdf_server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        // Both "minus" formats print a fixed midnight time, so the from field starts at 12:00 AM
        // today with a tag ending in T00:00, while the to field starts at the current minute.
        SimpleDateFormat sdf_12h_minus = new SimpleDateFormat("dd MMM, yyyy 12:00 'AM'", Locale.US);
        SimpleDateFormat sdf_server_minus = new SimpleDateFormat("yyyy-MM-dd'T'00:00", Locale.US);
        Calendar calendar = Calendar.getInstance();
        toTimeField.setText(sdf_12h.format(calendar.getTime()));
        toTimeField.setTag(sdf_server.format(calendar.getTime()));
        // Each field's listener gets both formats and an index: 1 for the to field, 0 for the from
        // field.
        toTimeField.setOnClickListener(new CollectionReportListener(this,sdf_12h,sdf_server,1));
        fromTimeField.setText(sdf_12h_minus.format(calendar.getTime()));
        fromTimeField.setTag(sdf_server_minus.format(calendar.getTime()));
        fromTimeField.setOnClickListener(new CollectionReportListener(this,sdf_12h,sdf_server,0));
        adapter = new CollectionListAdapter(this);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, so the report loads with the default span
        // from midnight up to now.
        onRefresh();
    }

}

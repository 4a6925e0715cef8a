/*
 * Shows an admin dashboard of parking figures for each location and reloads them from the server
 * whenever the screen resumes or the list is pulled down. onRefresh issues a GET to
 * admin-dashboard with request code 1 and no dialog. onResult replaces the list contents with one
 * LocationItem for each entry of the locations array. The header shows the stored user's real
 * name, a logout link and a web button, wired to DashboardClickListener with indices 0 and 1, and
 * the options menu opens the collection report.
 */
package com.selriria.parking.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.admin.ui.DashboardClickListener;
import app.admin.ui.LocationItem;
import app.admin.ui.LocationListAdapter;
import app.ui.CallbackDefaults;
import app.ui.UserInfo;

import com.selriria.parking.AppUtils;
import com.selriria.parking.NetworkTask;
import com.selriria.parking.ParkingDatabase;
import com.selriria.parking.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin Dashboard Activity
 */
public class DashboardActivity extends AppCompatActivity implements NetworkTask.ApiCallListener, SwipeRefreshLayout.OnRefreshListener {
    public LocationListAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onRefresh() {
        // The spinner is turned on only when it is not already running, because a pull gesture
        // starts it by itself.
        if (!refreshLayout.isRefreshing())
        refreshLayout.setRefreshing(true);
        // A null body makes NetworkTask send a GET.
        new NetworkTask(this, "admin-dashboard", null,null, 1);
    }

    @Override
    public void onResult(String response, int code) {
        switch (code) {
            case 1:
                try {
                    // Stopped before parsing, so the spinner ends for error replies too.
                    if (refreshLayout.isRefreshing())refreshLayout.setRefreshing(false);
                    // Rows are cleared before the reply is parsed, so a false status leaves the
                    // list empty, and a parse error keeps only the rows added before the failing
                    // entry.
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        JSONArray array = jsonObject.getJSONArray("locations");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // All eleven numeric fields must be present and readable as numbers
                            // for each location; otherwise getLong throws JSONException, which
                            // stops the loop and shows the error as a toast.
                            LocationItem item = new LocationItem(object.getString("location_name"),
                                    object.getLong("pcapacity_2w"),
                                    object.getLong("pcapacity_4w"),
                                    object.getLong("parked_2w"),
                                    object.getLong("exited_2w"),
                                    object.getLong("parked_4w"),
                                    object.getLong("exited_4w"),
                                    object.getLong("collection_2w"),
                                    object.getLong("collection_4w"),
                                    object.getLong("total"),
                                    object.getLong("exited"));
                            adapter.items.add(item);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setLogo(R.drawable.logo_30);
        adapter = new LocationListAdapter(this);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        ParkingDatabase database = ParkingDatabase.getInstance(this);
        // The stored login is read directly for the name shown in the header.
        UserInfo record = database.getLogin();
        TextView realNameView = findViewById(R.id.textViewRealName);
        TextView logoutView = findViewById(R.id.textViewLogout);
        realNameView.setText(record.realName);
        // Rendered as underlined blue text through AppUtils.fromHtml so that it looks like a link.
        logoutView.setText(AppUtils.fromHtml("<u><font color='blue'>Logout</font></u>"));
        logoutView.setOnClickListener(new DashboardClickListener(this, 0));
        findViewById(R.id.imageViewOpenWeb).setOnClickListener(new DashboardClickListener(this, 1));
    }

    @Override
    public void onProgress(int percent, int code) {
        CallbackDefaults.ignore(this,percent,code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu, menu);
        // The collection entry is made visible here, so this screen's menu shows it.
        menu.findItem(R.id.itemCollection).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemCollection) {
            Intent intent = new Intent(this, CollectionActivity.class);
            startActivity(intent);
        }
        // Returns the superclass result even after handling itemCollection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first start, right after onCreate, so the list loads without a pull.
        onRefresh();
    }

}

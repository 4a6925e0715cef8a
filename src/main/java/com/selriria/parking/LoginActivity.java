/*
 * Signs the user in. onCreate first tries AppUtils.openDashboard(this, false) and stops there if
 * it succeeds; otherwise it wires the form and the submit button's LoginClickListener. A code-1
 * reply with status true saves the user profile, each "rate" entry and each "rate_setting" entry
 * through ParkingDatabase, then opens the dashboard. Any other reply is shown as a toast.
 */
package com.selriria.parking;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CallbackDefaults;
import app.ui.LoginClickListener;
import app.ui.UserInfo;
import app.ui.ViewClickHandler;

public class LoginActivity extends AppCompatActivity implements NetworkTask.ApiCallListener {

    /**
     * Its tag is cleared after every code-1 reply, whether the reply saved or failed.
     */
    public FloatingActionButton submitButton;

    @Override
    public void onProgress(int code, int progress) {
        CallbackDefaults.handleProgress(this, code, progress);
    }

    @Override
    public void onResult(String result, int code) {
        if (code == 1) {
            try {
                JSONObject object = new JSONObject(result);
                // A false or missing status shows the server's message and saves nothing.
                if (!object.optBoolean("status")) {
                    String message = object.optString("message");
                    AppUtils.showToast(this, message);
                } else {
                    // Every key is read with getString or getInt, so a missing key throws
                    // JSONException and nothing after it is saved. take_photo and print_photo
                    // become true only when their value is 1.
                    ParkingDatabase.getInstance(this).saveLogin(
                            new UserInfo(
                                    object.getString("sk"),
                                    object.getString("name"),
                                    object.getString("real_name"),
                                    object.getString("mobile"),
                                    object.getString("location"),
                                    object.getString("entry_footer"),
                                    object.getString("exit_footer"),
                                    object.getString("feedback"),
                                    object.getInt("last_id"),
                                    object.getInt("user_id"),
                                    object.getString("role"),
                                    object.getInt("role_id"),
                                    object.getString("type"),
                                    object.getString("entry_header_line1"),
                                    object.getString("exit_header_line1"),
                                    object.getString("exit_header_line2"),
                                    object.getString("exit_header_line3"),
                                    object.getInt("company_id"),
                                    object.getInt("take_photo") == 1,
                                    object.getInt("print_photo") == 1
                            )
                    );

                    // Rates are saved one by one, so a bad entry partway through leaves the
                    // earlier ones saved and skips the rate settings and the dashboard.
                    JSONArray rates = object.getJSONArray("rate");
                    for (int i = 0; i < rates.length(); i++) {
                        JSONObject rate = rates.getJSONObject(i);
                        ParkingDatabase.getInstance(this).saveRate(
                                rate.getInt("rate_id"),
                                rate.getInt("type_id"),
                                rate.getInt("point_id"),
                                rate.getInt("start_time"),
                                rate.getInt("end_time"),
                                rate.getString("type"),
                                rate.getInt("price")
                        );
                    }

                    JSONArray rateSettings = object.getJSONArray("rate_setting");
                    for (int i = 0; i < rateSettings.length(); i++) {
                        JSONObject rate = rateSettings.getJSONObject(i);
                        ParkingDatabase.getInstance(this).saveRateSetting(
                                rate.getInt("rate_setting_id"),
                                rate.getInt("type_id"),
                                rate.getInt("point_id"),
                                rate.getInt("advance"),
                                rate.getInt("rph"),
                                rate.getInt("anh"),
                                rate.getInt("rpd"),
                                rate.getInt("rpm")
                        );
                    }

                    // openDashboard is called with true only after all saves; if it returns false,
                    // "Unknown Error" is shown.
                    if (!AppUtils.openDashboard(this, true))
                        AppUtils.showToast(this, "Unknown Error");
                }
            } catch (JSONException e) {
                AppUtils.showToast(this, e.getMessage());
            }
            submitButton.setTag(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // On an early return none of the views below are wired, and submitButton stays null.
        if (AppUtils.openDashboard(this, false))
            return;

        TextView textViewTAC = findViewById(R.id.textViewTAC);
        // fromHtml turns the anchor into a clickable span with the terms-and-conditions text.
        textViewTAC.setText(AppUtils.fromHtml("By pressing \"submit\" button you agree to our<br/><a style='color:#007bff;' href='https://vendor.example/tandc.html'>terms & conditions</a>"));
        Linkify.addLinks(textViewTAC, Linkify.ALL);
        // Linkify finds no address in the shown text, so it leaves the terms link and sets no
        // movement method; this one makes the link open.
        textViewTAC.setMovementMethod(LinkMovementMethod.getInstance());
        EditText userName = findViewById(R.id.editTextUser);
        EditText password = findViewById(R.id.editTextPass);
        EditText code = findViewById(R.id.editTextCode);
        submitButton = findViewById(R.id.fab);
        submitButton.setOnClickListener(new LoginClickListener(this, userName, password, code));
        View linearLayoutOpenWeb = findViewById(R.id.linearLayoutOpenWeb);
        linearLayoutOpenWeb.setOnClickListener(new ViewClickHandler(this));
    }
}

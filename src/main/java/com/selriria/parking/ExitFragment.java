/*
 * Handles vehicle exit. A parking token comes either from a camera QR scan or from an on-screen
 * keypad, and the fragment then shows the stay's details and charge. A scanned payload is JSON.
 * When its status is true, the token is sent to the get-vehicle request through
 * requestVehicleDetails. Otherwise calculateExit prices the stay locally from the rate and
 * rate_setting tables and hands the result to showDetails. showDetails swaps the scan layout for
 * the detail layout and leaves the advance, the enriched payload and the charge in view tags for
 * later handlers to read.
 */
package com.selriria.parking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;
import app.ui.ClearOnLongClickListener;
import app.ui.KeypadClickListener;
import app.ui.ScanOverlayView;
import app.ui.VehicleResponseHandler;
import me.dm7.barcodescanner.core.IViewFinder;
import androidx.core.content.ContextCompat;
import api.RequestParams;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.selriria.parking.ParkingDatabase.ChargeRate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scan result handler and as the click listener for the digit keys. Every view
 * field is null until onCreateView has run.
 */
public class ExitFragment extends Fragment implements ZXingScannerView.ResultHandler, View.OnClickListener {
    /**
     * Given to DashboardActivity as pageFragment in onCreateView. It only holds a back-reference
     * to this fragment.
     */
    public final ScanCallback scanCallback = new TokenHandler(this);
    public LinearLayout scanLayout, advancePaymentLayout, amountLayout;
    public ScrollView detailScroll;
    public TextView headText, tokenText, vehicleNoText, vehicleTypeText, inTimeText, outTimeText, totalTimeText, amountText, advancePaymentText, describeText;
    public EditText amountTaken, tokenInput;
    public ImageView arrowImage;
    public Button exitButton;
    public Context context;
    public ZXingScannerView scanner;
    /**
     * Day, short month, year and 12-hour time with an AM/PM marker. It is built with the device's
     * default locale, so month names follow that locale.
     */
    public SimpleDateFormat dateFormat;

    public ExitFragment() {
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exit, container, false);
        ViewGroup frameLayout = view.findViewById(R.id.frameLayout);
        context = getContext();
        dateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
        ((DashboardActivity) context).pageFragment = scanCallback;

        // The anonymous subclass only replaces the viewfinder drawn over the camera preview with
        // ScanOverlayView.
        scanner = new ZXingScannerView(context) {
            @Override
            public IViewFinder createViewFinderView(final Context context) {
                return new ScanOverlayView(context);
            }
        };
        scanner.setAutoFocus(true);
        // Results arrive in handleResult. handleResult and resetScanner set this handler again
        // each time they restart the camera.
        scanner.setResultHandler(this);
        frameLayout.addView(scanner);

        detailScroll = view.findViewById(R.id.scrollViewDetail);
        scanLayout = view.findViewById(R.id.linearLayoutScan);
        advancePaymentLayout = view.findViewById(R.id.linearLayoutAdvancePayment);
        amountLayout = view.findViewById(R.id.linearLayoutAmount);
        tokenText = view.findViewById(R.id.textViewToken);
        vehicleNoText = view.findViewById(R.id.textViewVehicleNo);
        vehicleTypeText = view.findViewById(R.id.textViewVehicleType);
        inTimeText = view.findViewById(R.id.textViewInTime);
        outTimeText = view.findViewById(R.id.textViewOutTime);
        totalTimeText = view.findViewById(R.id.textViewTotalTime);
        headText = view.findViewById(R.id.textViewHead);
        amountText = view.findViewById(R.id.textViewAmount);
        amountTaken = view.findViewById(R.id.editTextTaken);
        advancePaymentText = view.findViewById(R.id.textViewAdvancePayment);
        describeText = view.findViewById(R.id.textViewMinusDescribe);
        // Recomputes the change hint on every edit of the collected amount, comparing it with the
        // advance that showDetails stored in this field's tag.
        amountTaken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @SuppressLint("DefaultLocale")
            @Override
            public void afterTextChanged(Editable editable) {
                // Precondition: showDetails has already set the tag to the advance (an Integer)
                // before any edit reaches this watcher.
                int paid = Integer.parseInt(amountTaken.getTag().toString());

                // With no advance, the hint is hidden.
                if (paid > 0) {
                    // An empty field counts as 0.
                    int total = amountTaken.getText().toString().equals("") ? 0 : Integer.parseInt(amountTaken.getText().toString());
                    // Example: advance 50 and entered 30 gives -20, shown in red as "Return Amount
                    // ₹ 20". Entered 80 gives 30, shown in green as "Take amount ₹ 30".
                    int returnAmount = total - paid;

                    if (returnAmount < 0) {
                        describeText.setText(String.format(Locale.UK, "Return Amount ₹ %d", -returnAmount));
                        describeText.setVisibility(View.VISIBLE);
                        describeText.setTextColor(ContextCompat.getColor(context, R.color.red));
                    } else {
                        describeText.setText(String.format(Locale.UK, "Take amount ₹ %d", returnAmount));
                        describeText.setVisibility(View.VISIBLE);
                        describeText.setTextColor(ContextCompat.getColor(context, R.color.green));
                    }
                } else
                    describeText.setVisibility(View.GONE);
            }
        });
        // Index 0 marks this back button for KeypadClickListener. Indices 1 to 3 below mark the
        // exit button, the arrow and the keypad backspace.
        view.findViewById(R.id.buttonBack).setOnClickListener(new KeypadClickListener(ExitFragment.this, 0));

        exitButton = view.findViewById(R.id.buttonExit);
        exitButton.setOnClickListener(new KeypadClickListener(ExitFragment.this, 1));

        tokenInput = view.findViewById(R.id.editTextTokenNo);
        arrowImage = view.findViewById(R.id.imageViewRight);
        // The tag works as a two-state flag, "1" for arrow hidden and "2" for arrow shown. This
        // makes keyboard hiding and the grow animation run once per crossing of the 10-character
        // threshold, not on every keystroke.
        tokenInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The length includes the hyphen that formatTokenInput inserts.
                boolean b = tokenInput.getText().toString().length() >= 10;

                if (b && tokenInput.getTag().equals("1")) {
                    tokenInput.setTag("2");
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(tokenInput.getWindowToken(), 0);//Hide Keyboard

                    // Animating the horizontal scale from 0 to 1 over one second reveals the
                    // arrow. Scale 0 keeps it invisible.
                    arrowImage.animate().scaleX(1).setDuration(1000);
                } else if (!b) {
                    tokenInput.setTag("1");
                    arrowImage.animate().scaleX(0).setDuration(1000);
                }
            }
        });

        arrowImage.setOnClickListener(new KeypadClickListener(ExitFragment.this, 2));
        // The fragment starts in scan mode. showDetails and resetScanner swap these two layouts.
        scanLayout.setVisibility(View.VISIBLE);
        detailScroll.setVisibility(View.GONE);

        // The digit keys and textViewP append their tag text through onClick, so each key's tag
        // must hold the text it types.
        view.findViewById(R.id.textView0).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView1).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView2).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView3).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView4).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView5).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView6).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView7).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView8).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textView9).setOnClickListener(ExitFragment.this);
        view.findViewById(R.id.textViewP).setOnClickListener(ExitFragment.this);

        TextView currentDate = view.findViewById(R.id.textViewCD);
        // The date key's label and tag are today's date as yyMMdd. They are computed once when the
        // view is built, so they are not refreshed across midnight while the view lives.
        String today = new SimpleDateFormat("yyMMdd").format(new Date(System.currentTimeMillis()));
        currentDate.setText(today);
        currentDate.setTag(today);
        currentDate.setOnClickListener(ExitFragment.this);

        view.findViewById(R.id.textViewBack).setOnClickListener(new KeypadClickListener(ExitFragment.this, 3));
        // A long press on the backspace key is handled by ClearOnLongClickListener, separately
        // from the short click with index 3.
        view.findViewById(R.id.textViewBack).setOnLongClickListener(new ClearOnLongClickListener(ExitFragment.this));
        
        
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera runs only while the fragment is resumed. It is released as soon as another
        // screen takes over.
        scanner.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanner.startCamera();
    }

    /**
     * Expects JSON with a boolean status. A parse error, a missing key, or a JSONException from
     * calculateExit lands in the catch, which shows "Unknown QR" and restarts scanning.
     */
    @Override
    public void handleResult(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getText());

            if (jsonObject.has("status")) {
                // Any payload that has a status beeps before branching. The player releases itself
                // when playback completes.
                MediaPlayer player = MediaPlayer.create(getContext(), R.raw.beep);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();

                // True looks the token up on the server. False means the payload itself holds
                // type, inTime, point, token, number and advance, and the charge is computed
                // offline.
                if (jsonObject.getBoolean("status"))
                    requestVehicleDetails(jsonObject.getString("token"), jsonObject);
                else
                    calculateExit(jsonObject);
            } else {
                AppUtils.showToast(context, "Unknown QR");
                // Re-registering the handler and restarting the camera lets the next code be read.
                scanner.setResultHandler(this);
                scanner.startCamera();
            }
        } catch (Exception e) {
            AppUtils.showToast(context, "Unknown QR");
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }

    /**
     * Prices a stay in three steps. First, the cheapest rate slab covering the parked minutes.
     * Failing that, the priciest slab's price plus hourly charges for the overrun. Or, past anh
     * hours, daily and monthly charges from rate_setting. An amount of -1 means undefined.
     */
    public final void calculateExit(JSONObject jsonObject) throws JSONException {
        // Returns a string resource id, which is resolved with getString when calling showDetails.
        int vehicleType = AppUtils.vehicleTypeName(jsonObject.getInt("type"));
        long inTime = jsonObject.getLong("inTime");
        String inTimeString = dateFormat.format(new Date(inTime));

        long nowTime = System.currentTimeMillis();
        String nowTimeString = dateFormat.format(new Date(nowTime));

        TimeUnit TN = TimeUnit.MILLISECONDS;
        long diff = nowTime - inTime;
        // Whole minutes parked, truncated, so a 59-second stay counts as 0 minutes.
        long d = TN.toMinutes(diff);

        long days = TN.toDays(diff);
        // Example: 1,565 minutes gives 1 day, 26 hours, of which 26 % 24 = 2, and 1565 % 60 = 5,
        // so "1 days,2 hrs,5 mins".
        long hrs = TN.toHours(diff) % 24;
        long min = d % 60;
        String timeTaken = String.format(Locale.UK, "%d days,%d hrs,%d mins", days, hrs, min);

        //Calculate Exit Amount
        ParkingDatabase db = ParkingDatabase.getInstance(context);
        int type = jsonObject.getInt("type");
        int point = jsonObject.getInt("point");
        int minutes = (int) d;
        // rate stays null until a slab matches. If the rate table has no row for this type and
        // point, basePrice, baseEndTime and head keep 0, 0 and "Rate".
        ChargeRate rate = null;
        String head = "Rate";
        int basePrice = 0;
        int baseEndTime = 0;
        try {
            // BETWEEN is inclusive, so a stay of exactly end_time minutes still falls in that
            // slab. Where slabs overlap, ORDER BY price picks the cheapest.
            try (Cursor cursor = db.database.rawQuery("SELECT price,head FROM rate WHERE type=" + type + " AND point=" + point + " AND " + minutes + " BETWEEN start_time AND end_time ORDER BY price LIMIT 0,1", null)) {
                if (cursor.moveToNext())
                    rate = new ChargeRate(cursor.getInt(cursor.getColumnIndexOrThrow("price")), cursor.getString(cursor.getColumnIndexOrThrow("head")));
            }

            if (rate == null) {
                // No slab covers the parked time: start from the most expensive slab
                try (Cursor cursor = db.database.rawQuery("SELECT price,end_time,head FROM rate WHERE type=" + type + " AND point=" + point + " ORDER BY price DESC LIMIT 0,1", null)) {
                    if (cursor.moveToNext()) {
                        basePrice = cursor.getInt(cursor.getColumnIndexOrThrow("price"));
                        baseEndTime = cursor.getInt(cursor.getColumnIndexOrThrow("end_time"));
                        head = cursor.getString(cursor.getColumnIndexOrThrow("head"));
                    }
                }
            }
        } catch (Exception e) {
            // A query failure marks the charge undefined. Because rate is then non-null, the
            // rate_setting extension below is skipped.
            rate = new ChargeRate(-1, "Rate");
        }

        if (rate == null) {
            // Fallback when rate_setting has no row for this type and point: undefined charge
            // under the slab's head.
            rate = new ChargeRate(-1, head);
            // Extend beyond the slabs with hourly, daily or monthly charges
            try (Cursor cursor = db.database.rawQuery("SELECT * FROM rate_setting WHERE type=" + type + " AND point=" + point + " LIMIT 0,1", null)) {
                if (cursor.moveToNext()) {
                    int ratePerHour = cursor.getInt(cursor.getColumnIndexOrThrow("rph"));
                    int dailyAfterHours = cursor.getInt(cursor.getColumnIndexOrThrow("anh"));
                    int ratePerDay = cursor.getInt(cursor.getColumnIndexOrThrow("rpd"));
                    int ratePerMonth = cursor.getInt(cursor.getColumnIndexOrThrow("rpm"));
                    // Partial hours round up, so 61 minutes is 2 hours.
                    int hours = minutes / 60 + (minutes % 60 > 0 ? 1 : 0);

                    // A value of -1 in rpd or rpm turns that tier off. The daily tier starts once
                    // the rounded hours reach anh.
                    if (hours >= dailyAfterHours && ratePerDay != -1) {
                        // Days also round up, so 25 hours is 2 days.
                        int parkedDays = hours / 24 + (hours % 24 > 0 ? 1 : 0);
                        // Whole 30-day blocks are billed monthly and the rest daily. Example: 45
                        // days with rpd 100 and rpm 2000 gives 15 * 100 + 1 * 2000 = 3500.
                        if (parkedDays > 30 && ratePerMonth != -1)
                            rate = new ChargeRate(parkedDays % 30 * ratePerDay + parkedDays / 30 * ratePerMonth, head);
                        else
                            rate = new ChargeRate(parkedDays * ratePerDay, head);
                    } else {
                        // Bills the minutes past the priciest slab's end_time, rounded up to
                        // hours, on top of that slab's price. Example: slab ending at 120 minutes
                        // priced 40, rph 20, parked 200 minutes gives 80 extra minutes, which is 2
                        // hours, so 40 + 40 = 80.
                        int extraMinutes = minutes - baseEndTime;
                        rate = new ChargeRate((extraMinutes / 60 + (extraMinutes % 60 > 0 ? 1 : 0)) * ratePerHour + basePrice, head);
                    }
                }
            } catch (Exception e) {
                rate = new ChargeRate(-1, head);
            }
        }

        // The raw payload is passed on so showDetails can add the exit fields to it.
        showDetails(jsonObject, jsonObject.getString("token"), jsonObject.getString("number"), getString(vehicleType), inTimeString, nowTimeString, timeTaken, rate, nowTime, jsonObject.getInt("advance"));
    }

    /**
     * Removes any hyphens and puts one back after the sixth character, so 2403051 becomes
     * 240305-1. Text under six characters is left untouched. The setText call fires the token
     * watcher again.
     */
    public final void formatTokenInput() {
        String str = tokenInput.getText().toString();

        if (str.length() >= 6) {
            str = str.replaceAll("-", "");
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < str.length(); i++) {
                builder.append(str.charAt(i));
                if (i == 5)
                    builder.append("-");
            }
            tokenInput.setText(builder.toString());
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof TextView) {
            // Appends the key's tag, then reformats. Both setText calls run the token watcher, so
            // the arrow state tracks the final text.
            tokenInput.setText(String.format("%s%s", tokenInput.getText().toString(), view.getTag().toString()));
            formatTokenInput();
        }
    }

    /**
     * Marker type with no methods. DashboardActivity receives an instance of it as pageFragment.
     */
    public interface ScanCallback {
    }

    public static final class TokenHandler implements ScanCallback {
        public final ExitFragment fragment;

        public TokenHandler(ExitFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Returns to scan mode from the detail view, restarting the camera with this fragment as
     * handler.
     */
    public final void resetScanner() {
        scanLayout.setVisibility(View.VISIBLE);
        detailScroll.setVisibility(View.GONE);
        scanner.setResultHandler(this);
        scanner.startCamera();
    }

    public final void requestVehicleDetails(String tokenNo, JSONObject data) {
        // The camera stays off while the lookup runs. In this class, only resetScanner or onResume
        // restarts it.
        scanner.stopCamera();
        // Locally stored tickets are sent along with the lookup, but only when there is at least
        // one.
        JSONArray array = ParkingDatabase.getInstance(getContext()).getTickets();
        RequestParams params = new RequestParams(16);
        params.put("number", tokenNo);

        if (array.length() > 0)
            params.putArray("tickets", array);

        // The response goes to VehicleResponseHandler together with the scanned payload, which it
        // can pass on to showDetails.
        new NetworkTask(new VehicleResponseHandler(ExitFragment.this, data), getContext(), "get-vehicle", params.toString(), "Please Wait...", 1);
    }

    /**
     * Charge codes: -1 is undefined, so the amount must be typed in. -2 is a pass, so the amount
     * row is hidden. Any other value is prefilled as the amount to take.
     */
    public final void showDetails(JSONObject data, String tokenNo, String vehicleNo, String vehicleType, String inTime, String outTime, String totalTime, ChargeRate rate, long nowTime, int advance) {
        detailScroll.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        tokenText.setText(tokenNo);
        vehicleNoText.setText(vehicleNo);
        vehicleTypeText.setText(vehicleType);
        inTimeText.setText(inTime);
        outTimeText.setText(outTime);
        totalTimeText.setText(totalTime);
        // Set before the setText calls below, so the amount watcher they trigger already sees this
        // record's advance.
        amountTaken.setTag(advance);

        if (rate.amount == -1) {
            amountText.setText(R.string.not_define);
            amountLayout.setVisibility(View.VISIBLE);
            amountTaken.setText("");
            amountTaken.requestFocus();
        } else if (rate.amount == -2) {
            amountText.setText(R.string.pass);
            amountLayout.setVisibility(View.GONE);
            amountTaken.setText("");
        } else {
            amountLayout.setVisibility(View.VISIBLE);
            amountText.setText(String.valueOf(rate.amount));
            amountTaken.setText(String.valueOf(rate.amount));
            amountTaken.requestFocus();
        }
        headText.setText(rate.head);

        if (advance > 0) {
            advancePaymentLayout.setVisibility(View.VISIBLE);
            advancePaymentText.setText(String.valueOf(advance));
        } else
            advancePaymentLayout.setVisibility(View.GONE);

        // data may be null, in which case nothing is added. A failed put is swallowed and can
        // leave the payload partly filled.
        if (data != null) {
            try {
                data.put("outTime", nowTime);
                data.put("in_time", inTime);
                data.put("out_time", outTime);
                data.put("time_taken", totalTime);
                data.put("rate", rate);
            } catch (Exception ignored) {
            }
        }

        // The exit button carries the payload and amountText carries the charge code, so later
        // click handlers can read them from the views.
        exitButton.setTag(data);
        amountText.setTag(rate.amount);
    }
}

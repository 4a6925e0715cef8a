/*
 * Runs a vehicle entry screen: it shows the logged-in user, one box per vehicle type with its
 * advance amount, a vehicle-number field that formats itself, and a back-camera preview feeding a
 * barcode detector, and it posts park and photo-upload requests. onCreateView wires the views and
 * helper listeners, builds the camera source when the detector is available, registers
 * syncReceiver and tries one photo upload. Each "synchronize" broadcast calls updateRates, which
 * reloads per-type advances for pointId and stores them as tags on the advance TextViews.
 * parkVehicle reads those tags back. The fields are public and are shared with the helper classes
 * this fragment passes itself to, while onPause, onResume and onDestroyView stop, restart and
 * release cameraSource.
 */
package com.selriria.parking;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import api.RequestParams;
import app.ui.ActionClickListener;
import app.ui.CameraHolder;
import app.ui.CameraSurfaceCallback;
import app.ui.ClearOrLogoutClickListener;
import app.ui.EntryResponseHandler;
import app.ui.RadioChangeListener;
import app.ui.ResponseHandler;
import app.ui.UserInfo;

public class VehicleEntryFragment extends Fragment {
    /**
     * Stays null when the barcode detector is not operational, and is set back to null by
     * onDestroyView.
     */
    public CameraSource cameraSource;
    public SurfaceView cameraView;
    public EditText vehicleNoInput;
    /**
     * A captured photo, if any; onResume clears it and parkVehicle saves it locally and attaches
     * its token when it is non-null.
     */
    public Bitmap photo;
    public boolean hasPhoto;
    /**
     * Not assigned in this class; onResume passes whatever it holds to cameraSource.start.
     */
    public SurfaceHolder surfaceHolder;
    public UserInfo userInfo;
    public LinearLayout twoWheelerBox, carBox, cabBox, coachBusTruckBox, tempoSuvMiniBusBox;
    /**
     * Each view's tag holds the Integer advance for its type, which updateRates writes and
     * parkVehicle reads.
     */
    public TextView twoWheelerAdvanceText, carAdvanceText, cabAdvanceText, coachBusTruckAdvanceText, tempoSuvMiniBusAdvanceText;
    public ImageView backImage;
    public SimpleDateFormat timeFormat, dateFormat;
    public String pointId;
    public Context context;

    @Override
    @SuppressLint("SimpleDateFormat")
    public View onCreateView(LayoutInflater inflater, final ViewGroup group, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_entry, group, false);

        context = getContext();

        // No Locale is passed, so both patterns use the device default locale.
        timeFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm a");
        dateFormat = new SimpleDateFormat("yyMMdd");

        userInfo = ParkingDatabase.getInstance(context).getLogin();

        twoWheelerBox = root.findViewById(R.id.boxLinear2W);
        carBox = root.findViewById(R.id.boxLinearCar);
        cabBox = root.findViewById(R.id.boxLinearCab);
        coachBusTruckBox = root.findViewById(R.id.boxLinearCoachBusTruck);
        tempoSuvMiniBusBox = root.findViewById(R.id.boxLinearTempoSUVMiniBus);

        twoWheelerAdvanceText = root.findViewById(R.id.textViewAdvance2W);
        carAdvanceText = root.findViewById(R.id.textViewAdvanceCar);
        cabAdvanceText = root.findViewById(R.id.textViewAdvanceCab);
        coachBusTruckAdvanceText = root.findViewById(R.id.textViewAdvanceCoachBusTruck);
        tempoSuvMiniBusAdvanceText = root.findViewById(R.id.textViewAdvanceTempoSUVMiniBus);

        backImage = root.findViewById(R.id.imageViewBack);
        // Hidden until a photo is shown, and onResume hides it again; afterTextChanged treats its
        // visibility as the sign that a photo is on screen.
        backImage.setVisibility(View.GONE);
        backImage.setOnClickListener(new ClearOrLogoutClickListener(this,0));
        RadioButton radioButtonArrival = root.findViewById(R.id.radioButtonArrival);
        RadioButton radioButtonDeparture = root.findViewById(R.id.radioButtonDeparture);
        RadioGroup radioGroup = root.findViewById(R.id.radioGroup);
        // The arrival and departure choice appears only for RAILWAY or AIRPORT; AIRPORT labels the
        // buttons arrival and departure, RAILWAY labels them pick and drop.
        if(!userInfo.locationType.equals("RAILWAY") && !userInfo.locationType.equals("AIRPORT")){
            radioGroup.setVisibility(View.GONE);
            radioButtonArrival.setVisibility(View.GONE);
            radioButtonDeparture.setVisibility(View.GONE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            if(userInfo.locationType.equals("AIRPORT")){
                radioButtonArrival.setText(R.string.arrival);
                radioButtonDeparture.setText(R.string.departure);
            } else {
                radioButtonArrival.setText(R.string.pick);
                radioButtonDeparture.setText(R.string.drop);
            }
            radioButtonArrival.setVisibility(View.VISIBLE);
            radioButtonDeparture.setVisibility(View.VISIBLE);
        }

        cameraView = root.findViewById(R.id.surfaceView);

        TextView realNameText = root.findViewById(R.id.textViewRealName);
        TextView textViewLocation = root.findViewById(R.id.textViewLocation);
        TextView logout = root.findViewById(R.id.textViewLogout);

        realNameText.setText(userInfo.realName);
        textViewLocation.setText(userInfo.location);
        logout.setText(AppUtils.fromHtml("<u><font color='blue'>Logout</font></u>"));
        logout.setOnClickListener(new ClearOrLogoutClickListener(this,1));

        radioGroup.setOnCheckedChangeListener(new RadioChangeListener(this));

        RadioButton radioButtonParking = root.findViewById(R.id.radioButtonParking);
        // Checked after the group listener is attached, so if this button belongs to radioGroup
        // the listener also sees this first selection.
        radioButtonParking.setChecked(true);

        vehicleNoInput = root.findViewById(R.id.editTextVehicleNo);

        // One listener instance serves all five type boxes and is also given radioGroup.
        ActionClickListener mCLickListener=new ActionClickListener(this,radioGroup);
        twoWheelerBox.setOnClickListener(mCLickListener);
        carBox.setOnClickListener(mCLickListener);
        cabBox.setOnClickListener(mCLickListener);
        coachBusTruckBox.setOnClickListener(mCLickListener);
        tempoSuvMiniBusBox.setOnClickListener(mCLickListener);

        vehicleNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Editing the number while a captured photo is shown calls onResume(), which drops that
                // photo and restarts the camera.
                if (backImage.getVisibility() == View.VISIBLE) {
                    onResume();
                }

                // 13 characters is a fully formatted number such as "AB 12 CD 1234"
                // (2+1+2+1+2+1+4), so the keyboard closes once that length is reached.
                if (vehicleNoInput.getText().length() == 13) {
                    InputMethodManager inputManager = (InputMethodManager)
                            context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(vehicleNoInput.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Inserts spaces between the parts of the vehicle number
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are removed and then placed again. For "AB12CD1234", spaces go before
                // index 2 and index 4, none before 'D' at index 5, and one before index 6 because
                // 'D' is not a digit, giving "AB 12 CD 1234". For "AB12C1234", index 5 is the
                // digit '1', so the space goes there and none before index 6, giving "AB 12 C
                // 1234".
                String input = vehicleNoInput.getText().toString();
                StringBuilder output = new StringBuilder();
                String stripped = input.replaceAll(" ", "");
                for (int i = 0; i < stripped.length(); i++) {
                    boolean isNumber=false;
                    char c = stripped.charAt(i);
                    if (i == 2 || i == 4) {
                        output.append(" ");
                    }else if(i==5){
                        try{
                            // Parsing a single character is used as a digit test; on failure
                            // isNumber stays false.
                            Integer.parseInt(String.valueOf(c));
                            isNumber=true;
                        }catch (Exception e){
                            // do nothing
                        }

                        if(isNumber) {
                            output.append(" ");
                        }
                    }else if(i==6){
                        char previous = stripped.charAt(i-1);
                        isNumber=false;
                        try{
                            Integer.parseInt(String.valueOf(previous));
                            isNumber=true;
                        }catch (Exception e){
                        }

                        if(!isNumber) {
                            output.append(" ");
                        }

                    }
                    output.append(c);
                }

                // setText runs this watcher again, so text is only set when the formatted form
                // differs, which ends the repeat once the text is stable; the cursor is then moved
                // to the end.
                if (!input.equals(output.toString().trim())) {
                    vehicleNoInput.setText(output.toString().trim());
                    vehicleNoInput.setSelection(output.toString().trim().length());
                }
            }
        });

        // The detector is built with default settings and only becomes useful when it is
        // operational.
        BarcodeDetector detector = new BarcodeDetector.Builder(context).build();

        // When the detector is not operational no camera source is built, so cameraSource stays
        // null and onDestroyView, onPause and onResume skip all camera calls.
        if (!detector.isOperational()) {
            AppUtils.showToast(context, "Dependencies are not loaded yet...please try after few moment!!");
        }else {
            CameraSource.Builder source = new CameraSource.Builder(context, detector);
            // Back camera, 1280x1024 preview, autofocus, 2 fps
            source.setFacing(CameraSource.CAMERA_FACING_BACK);
            source.setRequestedPreviewSize(1280, 1024);
            source.setAutoFocusEnabled(true);
            source.setRequestedFps(2.0f);
            cameraSource = source.build();
            // The CameraHolder is set as the detector's processor and receives its detections.
            CameraHolder cameraHolder = new CameraHolder(this);
            detector.setProcessor(cameraHolder);

            cameraView.setKeepScreenOn(true);
            // Surface lifecycle events go to CameraSurfaceCallback, and the screen is kept awake
            // while the preview is visible.
            cameraView.getHolder().addCallback(new CameraSurfaceCallback(this));
        }

        // Registered on the activity for the "synchronize" action, so each such broadcast reloads
        // the rates through updateRates.
        requireActivity().registerReceiver(syncReceiver,new IntentFilter(("synchronize")));

        // Every time the view is created, at most one stored image is offered for upload.
        uploadPhoto();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView, so a view lifecycle must not
        // unregister without having registered.
        requireActivity().unregisterReceiver(syncReceiver);
        if(cameraSource!=null){
            // The source is stopped before it is dropped; a later onResume then skips the camera
            // because the reference is null.
            cameraSource.stop();
            cameraSource=null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the reference so onResume can restart the same source; only onDestroyView drops
        // it.
        if(cameraSource!=null){
            cameraSource.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(cameraSource!=null){
            try {
                // Stopping first keeps start from being called on a source that is already
                // running.
                cameraSource.stop();
                // Without camera permission this returns at once, which also skips clearing photo
                // and hiding backImage below.
                if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                cameraSource.start(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs even when cameraSource is null or start threw an IOException, so any shown photo is
        // discarded.
        hasPhoto = false;
        photo = null;
        backImage.setVisibility(View.GONE);
    }

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // synchronize data
            updateRates();
        }
    };

    public final void updateRates() {
        ParkingDatabase dbHelper = ParkingDatabase.getInstance(requireActivity());
        Map<Integer, Integer> rates = new HashMap<>();
        // Rows are keyed by type, and a repeated type keeps the last advance read. Any failure is
        // swallowed, leaving a partial or empty map, and an empty map hides all five boxes.
        try (Cursor cursor = dbHelper.database.rawQuery("SELECT type,advance FROM rate_setting WHERE point=? ORDER BY type",
                new String[]{pointId})) {
            while (cursor.moveToNext()) {
                rates.put(cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("advance")));
            }
        } catch (Exception e) {
            // do nothing
        }
        Integer advance;

        // Type codes 1 to 5 map to two-wheeler, car, cab, coach/bus/truck and tempo/SUV/mini-bus,
        // the same codes parkVehicle switches on.
        advance = rates.get(1);
        // Only the two-wheeler tag is written when the type is missing, as 0. The other types keep
        // their previous tag when their row is absent.
        twoWheelerAdvanceText.setTag(((advance == null) ? 0 : advance));
        if (advance == null) {
            twoWheelerBox.setVisibility(View.GONE);
        } else {
            twoWheelerBox.setVisibility(View.VISIBLE);
            if (advance > 0) {
                // For an advance of 20 the label becomes the type name followed by a bold "20/-";
                // Locale.UK keeps the digits ASCII.
                twoWheelerAdvanceText.setText(AppUtils.fromHtml(String.format(Locale.UK, "%s <b>%d/-</b>", getString(R.string._2_wheeler), advance)));
            } else {
                // A zero or negative advance shows only the type name.
                twoWheelerAdvanceText.setText(R.string._2_wheeler);
            }
        }

        advance = rates.get(2);
        if (advance == null) {
            carBox.setVisibility(View.GONE);
        } else {
            carBox.setVisibility(View.VISIBLE);
            carAdvanceText.setTag(advance);
            if (advance > 0) {
                carAdvanceText.setText(AppUtils.fromHtml(String.format(Locale.UK, "%s <b>%d/-</b>", getString(R.string.car), advance)));
            } else {
                carAdvanceText.setText(R.string.car);
            }
        }

        advance = rates.get(3);
        if (advance == null) {
            cabBox.setVisibility(View.GONE);
        } else {
            cabBox.setVisibility(View.VISIBLE);
            cabAdvanceText.setTag(advance);
            if (advance > 0) {
                cabAdvanceText.setText(AppUtils.fromHtml(String.format(Locale.UK, "%s <b>%d/-</b>", getString(R.string.taxi_cab), advance)));
            } else {
                cabAdvanceText.setText(R.string.taxi_cab);
            }
        }

        advance = rates.get(4);
        if (advance == null) {
            coachBusTruckBox.setVisibility(View.GONE);
        } else {
            coachBusTruckBox.setVisibility(View.VISIBLE);
            coachBusTruckAdvanceText.setTag(advance);
            if (advance > 0) {
                coachBusTruckAdvanceText.setText(AppUtils.fromHtml(String.format(Locale.UK, "%s <b>%d/-</b>", getString(R.string.coach_bus_truck), advance)));
            } else {
                coachBusTruckAdvanceText.setText(R.string.coach_bus_truck);
            }
        }

        advance = rates.get(5);
        if (advance == null) {
            tempoSuvMiniBusBox.setVisibility(View.GONE);
        } else {
            tempoSuvMiniBusBox.setVisibility(View.VISIBLE);
            tempoSuvMiniBusAdvanceText.setTag(advance);
            if (advance > 0) {
                tempoSuvMiniBusAdvanceText.setText(AppUtils.fromHtml(String.format(Locale.UK, "%s <b>%d/-</b>", getString(R.string.tempo_suv_mini_bus), advance)));
            } else {
                tempoSuvMiniBusAdvanceText.setText(R.string.tempo_suv_mini_bus);
            }
        }
    }
    public final void uploadPhoto() {
        RequestParams requestParams = null;

        ParkingDatabase dbHelper = ParkingDatabase.getInstance(requireActivity());
        // Only the first row of the image table is read, taking its token and img columns.
        try (Cursor cursor = dbHelper.database.rawQuery("SELECT * FROM image LIMIT 0,1", null)) {
            if(cursor.moveToNext()) {
                requestParams = new RequestParams(16);
                requestParams.put("token", cursor.getString(cursor.getColumnIndexOrThrow("token")));
                requestParams.put("photo", cursor.getString(cursor.getColumnIndexOrThrow("img")));
            }
        } catch (Exception e) {
            // do nothing
        }
        // An empty table or a failed query leaves requestParams null, and then no upload-photo
        // task is created.
        if (requestParams != null) {
            new NetworkTask(new ResponseHandler(this), requireActivity(), "upload-photo",
                    requestParams.toString(), null, 1);
        }
    }
    public final void parkVehicle(final String vehicleNo, final String type, final String pointId) {
        TextView advanceText = null;
        // Codes other than "1" to "5" leave advanceText null, so the advance sent is 0.
        switch (type) {
            case "1":
                advanceText = twoWheelerAdvanceText;
                break;
            case "2":
                advanceText = carAdvanceText;
                break;
            case "3":
                advanceText = cabAdvanceText;
                break;
            case "4":
                advanceText = coachBusTruckAdvanceText;
                break;
            case "5":
                advanceText = tempoSuvMiniBusAdvanceText;
                break;
        }

        int advance = 0;
        // The tag is read only when the TextView itself is VISIBLE, and updateRates hides the
        // surrounding box rather than this view.
        if (advanceText != null && advanceText.getVisibility() == View.VISIBLE) {
            try {
                // A missing tag fails when it is unboxed, and a non-Integer tag fails the cast;
                // either way a toast is shown and 0 is sent.
                advance = (int) advanceText.getTag();
            } catch (Exception e) {
                AppUtils.showToast(context, "Please enter correct advance");
                advance = 0;
            }
        }

        // A failure while building the request is shown, and then no request is sent.
        try {
            // Any stored tickets are sent along with the request, but only when there is at least
            // one.
            JSONArray tickets = ParkingDatabase.getInstance(getContext()).getTickets();

            RequestParams requestParams = new RequestParams(16);
            requestParams.put("point", pointId);
            requestParams.put("type", type);
            requestParams.put("number", vehicleNo);
            requestParams.put("advance_payment", advance);

            // Handed to EntryResponseHandler as a one-element array, and it stays null when there
            // is no photo.
            final String[] photoToken = {null};

            if (photo != null) {
                // The photo is saved to the local database first, and the token returned is what
                // goes in the request.
                photoToken[0] = ParkingDatabase.getInstance(requireActivity()).saveImage(photo);
                requestParams.put("photo", photoToken[0]);
            }

            if (tickets.length() > 0) {
                requestParams.putArray("tickets", tickets);
            }

            new NetworkTask(new EntryResponseHandler(this, vehicleNo, type, pointId,
                    advance, photoToken), context, "park-vehicle",
                    requestParams.toString(), "Please Wait...", 1);
        } catch (Exception e) {
            // The exception's own message is shown as the toast text.
            AppUtils.showToast(context, e.getMessage());
        }
    }
}

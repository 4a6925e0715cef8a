/*
 * Hosts a ZXing camera view with a custom overlay and re-arms it after every decoded code, so
 * scanning runs from onResume until onPause stops the camera. The database path is built once in
 * onCreate from the stored login. Each accepted scan plays a beep and then overwrites the single
 * value at that path.
 */
package com.selriria.parking;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;

import app.ui.ScanOverlayView;
import app.ui.UserInfo;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Camera QR scanner. Accepted scan text is written to the Realtime Database under userId /
 * companyId / "scanner" for the logged-in user.
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    public ZXingScannerView scannerView;
    public DatabaseReference databaseRef;


    public final void saveScan(String res) {
        MediaPlayer mp = MediaPlayer.create(this, R.raw.beep);
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
        // setValue replaces the node's value, so only the latest accepted scan is kept; the raw,
        // untrimmed text is what gets stored.
        databaseRef.setValue(res);
    }

    @Override
    public void handleResult(Result response) {
        try {
            // A code is accepted when its trimmed text is exactly {OK} or {PRINT}, or when it
            // parses as a JSON object with a status key, as {"status":1} does. Text that is not
            // JSON throws and lands in the catch, which shows the same Unknown QR toast.
            if (response.getText().trim().equals("{OK}") || response.getText().trim().equals("{PRINT}")
                    || new JSONObject(response.getText()).has("status")) {
                saveScan(response.getText());
            } else {
                AppUtils.showToast(ScannerActivity.this, "Unknown QR");
            }
            // The scanner is restarted after every result, accepted or not, so the next code can
            // be read.
            startScanner();
        } catch (Exception e) {
            AppUtils.showToast(ScannerActivity.this, "Unknown QR");
            startScanner();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FirebaseApp.initializeApp(this);
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(FirebaseApp.getInstance());

        UserInfo user = ParkingDatabase.getInstance(this).getLogin();
        // With userId 5 and companyId 2 the path is 5/2/scanner; getLogin must return a user here,
        // since its fields are read directly.
        databaseRef = firebaseDatabase.getReference().child(String.valueOf(user.userId)).child(String.valueOf(user.companyId)).child("scanner");

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.frameLayout);

        scannerView = new ZXingScannerView(this) {
            @Override
            public IViewFinder createViewFinderView(Context context) {
                return new ScanOverlayView(context);
            }
        };
        scannerView.setAutoFocus(true);
        contentFrame.addView(scannerView);

    }

    public final void startScanner() {
        // The handler is registered before the camera starts; this runs from onResume and again
        // after every result.
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();                    // Start camera
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        startScanner();
    }

}

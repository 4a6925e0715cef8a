/*
 * Serves as the entry screen. It either hands off to the dashboard straight away, or wires the
 * login, demo-request and website controls to one shared click listener, each with its own action
 * code. Between those steps, on Marshmallow and later, it checks the camera and Bluetooth
 * permissions. When any is missing, it either shows an indefinite snackbar whose ENABLE action
 * goes to the same listener, or asks the system for the permissions with request code 10.
 */
package com.selriria.parking;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.ui.MainActivityClickListener;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When openDashboard returns true, onCreate stops here, so no button is wired and no
        // permission is checked.
        if (AppUtils.openDashboard(this, false))
            return;


        findViewById(R.id.buttonLogin).setOnClickListener(new MainActivityClickListener(this, 0));


        // Check and request required permissions
        int permstate = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission gives PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the
            // sum stays 0 only when all five are granted; with camera and scan denied, for
            // example, it is -2.
            permstate += ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) +
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) +
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) +
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) +
                    ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);

            if (permstate != PackageManager.PERMISSION_GRANTED) {
                // The snackbar is chosen when the system says a rationale is due for any one of
                // the five permissions; otherwise the request dialog is shown directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADMIN) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Only the snackbar action code differs between these branches: 3 on API
                        // 31 and later, 4 below it.
                        if (Build.VERSION.SDK_INT >= 31) {
                            Snackbar.make(findViewById(android.R.id.content), "Please grant permissions to write data in sdcard",
                                            Snackbar.LENGTH_INDEFINITE).
                                    setAction("ENABLE",
                                            new MainActivityClickListener(MainActivity.this, 3)).show();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Please grant permissions to write data in sdcard",
                                            Snackbar.LENGTH_INDEFINITE).
                                    setAction("ENABLE",
                                            new MainActivityClickListener(MainActivity.this, 4)).show();
                        }
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                            // From Android 12 (S) on, BLUETOOTH_CONNECT and BLUETOOTH_SCAN are
                            // requested as well; both request paths use code 10.
                            requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.CAMERA}, 10);
                        } else {

                            requestPermissions(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                                    Manifest.permission.CAMERA}, 10);
                        }
                    }
                }
            }
        }


        findViewById(R.id.buttonRequestDemo).setOnClickListener(new MainActivityClickListener(this, 1));

        findViewById(R.id.linearLayoutOpenWeb).setOnClickListener(new MainActivityClickListener(this, 2));


    }

}

/*
 * Main screen with entry and exit tabs, a printer status line and menu actions for printer,
 * history and scanner. Printer setup goes through PrinterConnector and BTActivity. Result code 1
 * receives BTActivity's choice and then bonds or connects the Bluetooth device, or reports the USB
 * device found in AppState.usbDevice. Code 2 passes the enable-Bluetooth result to the connector.
 * Code 50 takes a token back from HistoryActivity into the exit page. onCreate fills the shared
 * AppState.preferences, bluetoothAdapter and usbManager that the other screens read.
 */
package com.selriria.parking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import androidx.core.content.ContextCompat;
import app.ui.BackgroundTask;
import app.ui.DeviceInfo;
import app.ui.DialogActionListener;
import app.ui.DismissClickListener;
import app.ui.EntryExitPagerAdapter;
import app.ui.ViewClickHandler;

public class DashboardActivity extends AppCompatActivity implements PrinterConnector.ActivityHost {

    /**
     * When true, the next onResume returns without posting BackgroundTask(this, 1). onCreate sets
     * it when the launch intent has no "first" extra.
     */
    public boolean skipResume = false;
    /**
     * Set by the first back press; a second press while it is still true finishes the activity.
     */
    public boolean exitPending = false;
    public TextView printerStatusView;
    public ViewPager pager;
    /**
     * When non-null it must be an ExitFragment.TokenHandler, because the code-50 result casts it
     * to that type.
     */
    public ExitFragment.ScanCallback pageFragment;
    public PrinterConnector printerController;

    public final void showDialog(String title, String message, boolean required, String version) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A required dialog cannot be cancelled and offers only Download; otherwise "Not Now" is
        // added. The version string is passed on to DialogActionListener.
        dialog.setCancelable(!required);
        if (!required) {
            dialog.setNegativeButton("Not Now", DismissClickListener.dashboardDismiss);
        }
        dialog.setPositiveButton("Download", new DialogActionListener(this, version));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // c_type 1 is a Bluetooth printer, any other value a USB printer
            if (AppState.preferences.getInt("c_type", 1) == 1) {
                if (resultCode == RESULT_OK) {
                    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    Bundle extras = data.getExtras();
                    // Throws NullPointerException if BTActivity returned RESULT_OK without extras.
                    Objects.requireNonNull(extras);
                    AppState.printerService = (DeviceInfo) extras.getSerializable("device_address");
                    printerController.device = defaultAdapter.getRemoteDevice(AppState.printerService.name);
                    // Handles the bond state three ways. BOND_NONE starts bonding, a bonded device
                    // with re_pair set bonds again, and any other bonded device connects. Any
                    // other state does nothing. Each of these paths returns before the progress
                    // dialog is dismissed below.
                    if (printerController.device.getBondState() == BluetoothDevice.BOND_NONE) {
                        printerController.bondDevice(false);
                        return;
                    }
                    if (printerController.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        if (data.getExtras().getBoolean("re_pair")) {
                            printerController.bondDevice(true);
                            return;
                        }
                        printerController.connect();
                    }
                    return;
                }
                ((DashboardActivity) printerController.host).showError("Printer not connected");
            } else if (resultCode == RESULT_OK) {
                UsbDevice usbDevice = AppState.usbDevice;
                if (usbDevice != null) {
                    ((DashboardActivity) printerController.host).showConnected(usbDevice.getDeviceName());
                } else {
                    ((DashboardActivity) printerController.host).showError("Printer not connected");
                }
            } else {
                ((DashboardActivity) printerController.host).showError("Printer not connected");
            }
            // Reached only when the Bluetooth choice was cancelled and in every USB case.
            printerController.progressDialog.dismiss();
            return;
        }
        if (requestCode == 2) {
            printerController.onEnableResult(resultCode);
            return;
        }
        // Code 50 is the HistoryActivity result. The token is used only on RESULT_OK, and only
        // while the pager exists.
        if (requestCode == 50 && resultCode == RESULT_OK && pager != null) {
            pager.setCurrentItem(1, true);
            if (pageFragment != null) {
                String token = data.getStringExtra("token");
                ExitFragment.TokenHandler handler = (ExitFragment.TokenHandler) pageFragment;
                EditText tokenInput = handler.fragment.tokenInput;
                if (tokenInput != null) {
                    tokenInput.setText(token);
                    // Clicking the arrow submits the filled-in token as if the user had pressed
                    // it.
                    handler.fragment.arrowImage.performClick();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            AppCleanup.release();
            finish();
            return;
        }
        exitPending = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // BackgroundTask(this, 0) runs 2000 ms after the first press.
        new Handler().postDelayed(new BackgroundTask(this, 0), 2000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemPrinter) {
            // Clearing "DName" stops BTActivity from auto-picking the last device, so the user
            // chooses again.
            AppState.preferences.edit().putString("DName", null).apply();
            int cType = AppState.preferences.getInt("c_type", 1);
            if (cType == 1) {
                // The Bluetooth path goes through onEnableResult as if enabling Bluetooth had just
                // succeeded.
                printerController.onEnableResult(RESULT_OK);
            } else {
                Intent intent = new Intent(printerController.context, BTActivity.class);
                ((Activity) printerController.context).startActivityForResult(intent, 1);
            }
        } else if (item.getItemId() == R.id.itemList) {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivityForResult(intent, 50);
        } else if (item.getItemId() == R.id.itemScanner) {
            Intent intent = new Intent(this, ScannerActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    public void showError(String message) {
        printerStatusView.setText(message);
        printerStatusView.setTextColor(ContextCompat.getColor(this, R.color.red));
    }

    public void showConnected(String name) {
        printerStatusView.setText(String.format("Connected = %s", name));
        printerStatusView.setTextColor(ContextCompat.getColor(this, R.color.green));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        // Pins fontScale to 1.0 so the system font-size setting does not change text size here.
        // The override has to be applied before the base context's resources are first used.
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        printerStatusView = findViewById(R.id.textViewTextPrinterStatus);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.logo_30);

        // AppState.preferences is assigned here, and BTActivity and HistoryActivity read it, so
        // this screen must be created before them.
        AppState.preferences  = getSharedPreferences("parking", MODE_PRIVATE);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.viewPager);
        EntryExitPagerAdapter pagerAdapter = new EntryExitPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to 1, so one page on each side stays alive.
        pager.setOffscreenPageLimit(0);
        tabLayout.setupWithViewPager(pager);

        printerController = new PrinterConnector(this, this);

        AppState.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AppState.usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        // Without the "first" extra, the first onResume after creation skips its background task.
        if (!getIntent().hasExtra("first"))
            skipResume = true;

        View imageContact = findViewById(R.id.imageViewOpenWeb);
        imageContact.setOnClickListener(new ViewClickHandler(this));

        String text = String.format("Version : %s", "2.8");
        ((TextView) findViewById(R.id.textViewVersion)).setText(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        menu.findItem(R.id.itemPrinter).setVisible(true);
        menu.findItem(R.id.itemList).setVisible(true);
        menu.findItem(R.id.itemScanner).setVisible(true);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (skipResume) {
            skipResume = false;
            return;
        }
        // Posts BackgroundTask(this, 1) so it runs after the current message, on every resume
        // except the one skipped.
        new Handler().post(new BackgroundTask(this, 1));
    }
}

/*
 * Drives one Bluetooth printer connection attempt from the dashboard, behind a progress dialog
 * that the constructor shows at once. The constructor either calls onEnableResult with RESULT_OK
 * or opens BTActivity for a result. onEnableResult then asks the system to turn Bluetooth on
 * (request code 2) or opens BTActivity (request code 1). connect() turns AppState.printerService
 * into an RFCOMM socket and replaces the global printer thread. bondDevice and bondReceiver pair
 * the device held in the device field and call connect() once it is bonded.
 */
package com.selriria.parking;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.ui.DeviceInfo;

import java.io.IOException;
import java.lang.reflect.Method;

public class PrinterConnector {
    public final AlertDialog progressDialog;
    public final Context context;
    public final ActivityHost host;
    public final BluetoothAdapter bluetoothAdapter;

    /**
     * The host must be a DashboardActivity and the context an Activity, because both are cast; the
     * whole flow starts from this constructor.
     */
    public PrinterConnector(ActivityHost host, Context context) {
        this.host = host;

        ((DashboardActivity) host).printerStatusView.setText(R.string.connecting_to_printer);

        ((DashboardActivity) host).printerStatusView.setTextColor(ContextCompat.getColor((DashboardActivity) host, R.color.black));


        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


        LayoutInflater layoutInflater = LayoutInflater.from(context);


        // With a non-null root and no attachToRoot argument, inflate attaches the layout to the
        // new FrameLayout and returns that FrameLayout; the textView looked up below is found
        // among its children.
        View dialogView = layoutInflater.inflate(R.layout.progress_dialog, new FrameLayout(context));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        TextView titleView = dialogView.findViewById(R.id.textView);
        titleView.setText(R.string.connecting_printer);

        // Not cancellable, so the dialog stays up until connect() runs, pairing is refused or
        // onEnableResult gets a non-OK result.
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.show();

        receiverRegistered = false;

        // A missing c_type preference counts as 1, which takes the Bluetooth enable-check path.
        if (AppState.preferences.getInt("c_type", 1) == 1) {
            onEnableResult(Activity.RESULT_OK);
        } else {
            Intent serverIntent = new Intent(context, BTActivity.class);
            ((Activity) context).startActivityForResult(serverIntent, 1);
        }

    }

    public final void connect() {
        if (AppState.printerService != null) {
            try {
                // getRemoteDevice accepts only a valid Bluetooth hardware address string and
                // throws IllegalArgumentException otherwise; the catch below turns that into the
                // Printer not connected error.
                BluetoothDevice btDevice = AppState.bluetoothAdapter.getRemoteDevice(AppState.printerService.name);
                // The socket is only created here; it is handed to the thread started below
                // without being connected first.
                BluetoothSocket socket = btDevice.createRfcommSocketToServiceRecord(AppState.printerService.uuid);


                // Any previous printer thread's socket is closed first, and any failure while
                // closing is ignored, so it cannot stop the new thread from starting.
                if (AppState.deviceListener != null) {
                    try {
                        try {
                            AppState.deviceListener.socket.close();
                        } catch (IOException ignored) {
                        }
                    } catch (Exception ignored) {
                    }
                }
                AppState.deviceListener = new AppUtils.ConnectPrinterThread(socket, host);
                AppState.deviceListener.start();


            } catch (Exception e) {
                e.printStackTrace();
                ((DashboardActivity) host).showError("Printer not connected");
            }
        } else {
            ((DashboardActivity) host).showError("Printer not connected");
            Toast.makeText(context, "Printer not connected", Toast.LENGTH_SHORT).show();
        }

        // The dialog is dismissed on every path, whether or not a thread was started.
        progressDialog.dismiss();
    }

    /**
     * Must be set before bondDevice runs or a bond broadcast arrives, since both use it without a
     * null check.
     */
    public BluetoothDevice device;

    public final BroadcastReceiver bondReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond-state broadcasts arrive for every device, so broadcasts about any other
                // device are ignored.
                if (!PrinterConnector.this.device.equals(device))
                    return;
                final int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        // If the intent carries re_pair true, a new createBond is started.
                        // Otherwise the receiver is dropped, an error is shown and the dialog is
                        // dismissed, but only if it is still registered.
                        if (intent.getBooleanExtra("re_pair", false))
                            bondDevice(false);
                        else {
                            // The registration check keeps a second BOND_NONE broadcast from
                            // unregistering again or repeating the error.
                            if (receiverRegistered) {
                                context.unregisterReceiver(bondReceiver);
                                receiverRegistered = false;
                                ((DashboardActivity) host).showError("Printer not connected");
                                progressDialog.dismiss();
                            }
                        }
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // Only the first service UUID is kept, or null when the device reports
                        // none; the bonded flag rereads the bond state, which this branch has just
                        // seen as BONDED.
                        AppState.printerService = new DeviceInfo(device.getName(), device.getAddress(), device.getUuids() == null ? null : device.getUuids()[0].getUuid(), device.getBondState() == BluetoothDevice.BOND_BONDED);
                        if (receiverRegistered) {
                            context.unregisterReceiver(bondReceiver);
                            receiverRegistered = false;
                        }
                        connect();
                        break;

                }
            }
        }
    };


    /**
     * rebond true calls removeBond and false calls createBond, both reached by reflection on the
     * device field. The receiver is registered first, and only once. Any exception is only
     * printed, and the dialog stays showing.
     */
    public final void bondDevice(boolean rebond) {
        try {
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                context.registerReceiver(bondReceiver, filter);
                receiverRegistered = true;
            }
            Method method = rebond ? BluetoothDevice.class.getMethod("removeBond") : BluetoothDevice.class.getMethod("createBond");
            method.invoke(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean receiverRegistered;

    /**
     * The constructor calls this with RESULT_OK. A non-OK code ends the attempt with an error, a
     * toast and a dismissed dialog.
     */
    public void onEnableResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent serverIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(serverIntent, 2);
            } else {
                Intent serverIntent = new Intent(context, BTActivity.class);
                ((Activity) context).startActivityForResult(serverIntent, 1);
            }
        } else {
            ((DashboardActivity) host).showError("Bluetooth not enabled");
            Toast.makeText(context, "Bluetooth not enabled", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }

    /**
     * Marker type for the object that starts a connection; it declares no methods, and the code
     * here casts it to DashboardActivity.
     */
    public interface ActivityHost {
    }
}

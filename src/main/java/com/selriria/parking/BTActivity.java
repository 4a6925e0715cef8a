/*
 * Lets the user pick a printer, listing Bluetooth devices when mode is 1 and attached USB devices
 * otherwise, and hands the choice back to the calling activity as its result. loadDevices builds
 * the list for the current mode. In Bluetooth mode it first makes sure the radio is on, lists
 * bonded devices, and lets discoveryReceiver add devices found by a scan. If the saved "DName"
 * preference matches a listed device, the screen finishes at once with that device. The result
 * stays RESULT_CANCELED unless finishWithDevice or the USB auto-pick sets RESULT_OK.
 */
package com.selriria.parking;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.ui.DeviceInfo;
import app.ui.RadioChangeListener;
import app.ui.ViewClickHandler;

public class BTActivity extends AppCompatActivity implements BluetoothDeviceAdapter.DeviceSelectListener,
        UsbDeviceAdapter.DeviceClickListener
{

    public RadioGroup radioGroup;
    public Button scanButton;
    // 1 lists Bluetooth printers, any other value USB printers
    public int mode;
    /**
     * Set only in the Bluetooth branch of loadDevices and null until then, which is why
     * onBackPressed and onPause check it before cancelling discovery.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Replaced by a fresh adapter on each Bluetooth load, so found devices are always appended to
     * the list currently on screen.
     */
    public BluetoothDeviceAdapter deviceAdapter;

    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Keeps only the first UUID the device reports, or null when getUuids returns
                // none.
                DeviceInfo deviceInfo = new DeviceInfo(
                        device.getName(),
                        device.getAddress(),
                        device.getUuids() == null ? null : device.getUuids()[0].getUuid(),
                        device.getBondState() == BluetoothDevice.BOND_BONDED
                );

                // A device whose name matches an existing entry, ignoring case, replaces it. For
                // example, a scanned "Printer" removes a bonded "PRINTER" and is appended at the
                // end. The loop breaks right after the removal, so the list is not iterated again
                // once it has changed.
                for (DeviceInfo item : deviceAdapter.devices) {
                    if (item.name.equalsIgnoreCase(deviceInfo.name)) {
                        deviceAdapter.devices.remove(item);
                        deviceAdapter.notifyDataSetChanged();
                        break;
                    }
                }

                deviceAdapter.devices.add(deviceInfo);
                deviceAdapter.notifyDataSetChanged();

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // When discovery ends, the progress spinner is hidden, the title restored and the
                // scan button re-enabled, so another scan can start.
                BTActivity.this.setProgressBarIndeterminateVisibility(false);
                BTActivity.this.setTitle(R.string.select_device);
                BTActivity.this.scanButton.setEnabled(true);
            }
        }
    };

    public final void loadDevices(){
        SharedPreferences preferences = AppState.preferences;
        // "DName" is compared with the Bluetooth address in Bluetooth mode and with the USB device
        // id as a string in USB mode. A null value means no device is picked automatically.
        String lastDeviceName = preferences.getString("DName", null);

        ListView pairedView = findViewById(R.id.paired_devices);
        if (mode == 1) {
            // With the radio off, the enable prompt uses request code 1 and the method returns;
            // onActivityResult calls loadDevices again once the user agrees.
            if (!AppState.bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
                return;
            }
            deviceAdapter = new BluetoothDeviceAdapter(this, this);
            pairedView.setAdapter(deviceAdapter);

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            DeviceInfo lastDevice = null;
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    // The saved device is still added to the list like any other. After the loop,
                    // finishWithDevice returns it with repair false.
                    if (lastDeviceName != null && lastDeviceName.equals(device.getAddress()))
                        lastDevice = new DeviceInfo(device.getName(), device.getAddress(),
                                device.getUuids() == null ? null : device.getUuids()[0].getUuid(), true);
                    BluetoothDeviceAdapter btAdapter = deviceAdapter;
                    btAdapter.devices.add(new DeviceInfo(
                            device.getName(),
                            device.getAddress(),
                            device.getUuids() == null ? null : device.getUuids()[0].getUuid(),
                            true
                    ));
                    btAdapter.notifyDataSetChanged();
                }
            }

            if (lastDevice != null)
                finishWithDevice(lastDevice, false);
        } else {
            UsbManager manager = AppState.usbManager;
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            ArrayList<UsbDevice> usbDevices = new ArrayList<>();

            UsbDevice lastDevice = null;
            for (String key : deviceList.keySet()) {
                UsbDevice device = deviceList.get(key);
                if (device != null) {
                    // For example, a device with id 1003 matches a stored "DName" of "1003".
                    if (lastDeviceName != null && lastDeviceName.equals(String.valueOf(device.getDeviceId())))
                        lastDevice = device;
                    usbDevices.add(device);
                }
            }

            if (lastDevice != null) {
                Intent intent = new Intent();
                // The USB choice is passed through AppState.usbDevice, not through the result
                // intent's extras.
                AppState.usbDevice = lastDevice;
                setResult(RESULT_OK, intent);
                finish();
            }

            pairedView.setAdapter(new UsbDeviceAdapter(usbDevices, this, this));
            scanButton.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Any running scan is cancelled before the screen finishes with RESULT_CANCELED.
        AppCleanup.release();
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Reads bluetoothAdapter without a null check, so it relies on the Bluetooth branch of
     * loadDevices having set it. The whole DeviceInfo goes out as the "device_address" extra, and
     * the caller reads it back with getSerializable.
     */
    public final void finishWithDevice(DeviceInfo device, boolean repair) {
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        Intent intent = new Intent();
        intent.putExtra("device_address", device);
        intent.putExtra("re_pair", repair);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the enable-Bluetooth prompt started by loadDevices.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadDevices();
            } else {
                AppUtils.showToast(this, "Please turn on bluetooth");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_bt);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.logo_30);

        setTitle(R.string.select_device);

        // The default result is cancelled, so leaving the screen any other way reports that no
        // device was chosen.
        setResult(RESULT_CANCELED);

        scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new ViewClickHandler(this));

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioChangeListener(this));

        // c_type selects radio child c_type - 1; for example, c_type 2 checks the second button.
        // The change listener is attached first, so this check also triggers it.
        int cType = AppState.preferences.getInt("c_type", 1);
        ((RadioButton) radioGroup.getChildAt(cType - 1)).setChecked(true);
    }

    @Override
    public void onResume() {
        // The receiver is registered while the screen is in front, whatever the radio shows, so
        // the two calls stay paired when mode changes in between.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Any running scan stops when the screen leaves the foreground, and unregistering here
        // matches the registration in onResume.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(discoveryReceiver);
        super.onPause();
    }
}

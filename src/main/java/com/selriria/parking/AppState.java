/*
 * Holds process-wide static references that screens share: preferences, Bluetooth and USB handles,
 * the chosen printer, and the printer connection and device listeners. Each stays null until other
 * code assigns it.
 */
package com.selriria.parking;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.ui.DeviceInfo;

public class AppState {

    public static AppUtils.ConnectPrinterThread deviceListener = null;

    public static SharedPreferences preferences;

    public static BluetoothAdapter bluetoothAdapter;

    public static AppUtils.PrinterConnection connectionListener = null;

    public static UsbManager usbManager;

    public static UsbDevice usbDevice;

    public static DeviceInfo printerService;
}

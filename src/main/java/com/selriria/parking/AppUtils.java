/*
 * Helpers for a parking app that show entry and payment slips as dialogs, rebuild the same text as
 * ESC/POS byte sequences, and send them to a receipt printer over Bluetooth or USB. The saved
 * preference "c_type" picks the path: 1 (the default) uses the Bluetooth PrinterConnection held in
 * AppState.connectionListener, which ConnectPrinterThread creates after its socket connects. Any
 * other value stores the job in pendingLines and asks for USB permission, and
 * usbPermissionReceiver then hands the job to sendToUsbDevice. Shared state lives in AppState
 * (preferences, adapter, USB manager and device, connection). The file also holds QR bitmap, MD5,
 * HTML, date-picker and navigation helpers.
 */
package com.selriria.parking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.ui.ActionClickListener;
import app.ui.DatePickedListener;
import app.ui.ListActionClickListener;
import app.ui.PrinterCommands;
import app.ui.UserInfo;
import app.ui.ViewClickHandler;
import printing.PrintTask;
import util.TextUtil;

public class AppUtils {

    /**
     * Print job waiting for USB permission; printReceipt sets it before requesting permission and
     * sendToUsbDevice reads it, so only the most recent job is kept.
     */
    public static List<PrintLine> pendingLines;

    /**
     * One-shot receiver registered by printReceipt for each USB print request; it prints when
     * permission is granted, shows a toast when it is refused, and unregisters itself in both
     * cases so the next request can register it again.
     */
    public static final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selriria.parking.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    // The device the permission answer refers to; nothing is sent when the extra
                    // is missing.
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null)
                            sendToUsbDevice(context, device);
                    } else
                        Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT).show();
                }
                // Unregistering only for the permission action means an unrelated broadcast leaves
                // the receiver waiting for the real answer.
                context.unregisterReceiver(usbPermissionReceiver);
            }
        }
    };

    /**
     * Writes every pending line to the printer over USB, then closes the connection; it depends on
     * pendingLines having been set by printReceipt beforehand.
     */
    public static void sendToUsbDevice(Context context, UsbDevice device) {
        // The first interface and its first endpoint are taken to be the printer's output channel.
        UsbInterface usbInterface = device.getInterface(0);
        UsbDeviceConnection connection = AppState.usbManager.openDevice(device);
        if (connection == null)
            showToast(context, "CONNECTION IS NULL");
        else {

            // Passing true forces the claim, detaching any kernel driver bound to the interface.
            connection.claimInterface(usbInterface, true);
            // A timeout of 0 makes each bulk transfer wait with no time limit.
            for (PrintLine line : pendingLines)
                connection.bulkTransfer(usbInterface.getEndpoint(0), line.bytes, line.bytes.length, 0);
            // Three trailing feeds push the last printed line out of the printer, matching the
            // Bluetooth path in printReceipt.
            connection.bulkTransfer(usbInterface.getEndpoint(0), PrinterCommands.feed, PrinterCommands.feed.length, 0);
            connection.bulkTransfer(usbInterface.getEndpoint(0), PrinterCommands.feed, PrinterCommands.feed.length, 0);
            connection.bulkTransfer(usbInterface.getEndpoint(0), PrinterCommands.feed, PrinterCommands.feed.length, 0);
            connection.close();
        }
    }

    /**
     * Encodes the text as a 250×250 QR image with the app logo in the centre; returns null when
     * encoding or drawing fails, and callers then show no image.
     */
    public static Bitmap makeQrBitmap(String value, Context context) {
        try {
            com.google.zxing.qrcode.QRCodeWriter qrCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
            com.google.zxing.common.BitMatrix bitMatrix = null;
            try {
                // Content the encoder rejects ends here with null instead of reaching the outer
                // catch.
                bitMatrix = qrCodeWriter.encode(value, com.google.zxing.BarcodeFormat.QR_CODE, 250, 250, null);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();
            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
            for (int y = 0; y < bitMatrixHeight; y++) {
                int offset = y * bitMatrixWidth;
                for (int x = 0; x < bitMatrixWidth; x++) {
                    // Dark modules become opaque black and light ones -1, which is 0xffffffff,
                    // opaque white.
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : -1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 250, 0, 0, bitMatrixWidth, bitMatrixHeight);
            // The logo is drawn over the code's centre; QR error correction lets the covered
            // modules still be decoded.
            return addLogo(context, bitmap);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Opens the admin or regular dashboard for the stored login and closes the calling activity;
     * returns false and does nothing when no login is stored.
     */
    public static boolean openDashboard(Activity activity, boolean first) {
        UserInfo login = ParkingDatabase.getInstance(activity).getLogin();
        if (login != null) {
            // Role id 1 goes to the admin dashboard; every other role goes to the regular one.
            Class<?> cls = login.roleId == 1 ? com.selriria.parking.admin.DashboardActivity.class : DashboardActivity.class;
            Intent intent=new Intent(activity, cls);
            if (first)
                intent.putExtra("first", true);
            activity.startActivity(intent);
            // Finishing means Back does not return to the screen that opened the dashboard.
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Shows the entry slip in a dialog and queues the matching print job at once; the same JSON
     * goes into the on-screen QR and the printed one. Returns inTime unchanged.
     */
    public static long printParkingSlip(Context context, SimpleDateFormat sdf, String number, String type, String point, String token, String outTime, long inTime, String location, String footer, String feed, String receivedBy, int advance, boolean pass, Bitmap vehicleImage) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater
                .inflate(R.layout.slip_new, new FrameLayout(context), false);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        // The dialog cannot be dismissed with Back or an outside tap; only the OK button handler
        // closes it.
        builder.setCancelable(false);
        builder.setView(view);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The dialog is shown before the lookups, because its content views are only installed
        // once it has been shown.
        dialog.show();
        TextView advancePayment = dialog.findViewById(R.id.textViewAdvancePayment);
        // A pass takes precedence over an advance amount; with neither, the label is hidden and
        // later left off the printout.
        if (pass){
            advancePayment.setVisibility(View.VISIBLE);
            advancePayment.setText(R.string.pass);
        }
        else if (advance > 0) {
            advancePayment.setVisibility(View.VISIBLE);
            // A fixed locale keeps the digits in Western form whatever the device language.
            advancePayment.setText(String.format(Locale.UK, "Advance:%d",advance));
        }
        else
            advancePayment.setVisibility(View.GONE);

        LinearLayout printLayout = dialog.findViewById(R.id.linearLayoutPrint);
        TextView parkingLocation = dialog.findViewById(R.id.textViewLocation);
        parkingLocation.setText(fromHtml(location));
        TextView pointName = dialog.findViewById(R.id.textViewPoint);
        // The stored login supplies the location type and the photo setting, so it must exist when
        // this runs.
        UserInfo record = ParkingDatabase.getInstance(context).getLogin();
        // Point codes "1" to "3" choose the label; any other code leaves the layout's default
        // text.
        switch (point) {
            case "1":
                pointName.setText(R.string.parking);
                break;
            case "2":
                // Airport locations say arrival and departure; other locations say pick and drop.
                pointName.setText(record.locationType.equals("AIRPORT") ? R.string.arrival : R.string.pick);
                break;
            case "3":
                pointName.setText(record.locationType.equals("AIRPORT") ? R.string.departure : R.string.drop);
                break;

        }
        TextView slipToken = dialog.findViewById(R.id.textViewToken);
        slipToken.setText(token);
        TextView slipVehicleNo = dialog.findViewById(R.id.textViewVehicleNo);
        slipVehicleNo.setText(number);
        TextView receivedByTextView = dialog.findViewById(R.id.textViewReceiptBy);
        TextView currentDate = dialog.findViewById(R.id.textViewCurrentDate);
        TextView currentTime = dialog.findViewById(R.id.textViewCurrentTime);
        TextView vehicleType = dialog.findViewById(R.id.textViewVehicleType);
        ImageView barCodeImage = dialog.findViewById(R.id.imageViewBarCode);
        TextView entryFooter = dialog.findViewById(R.id.textViewEntryFooter);
        entryFooter.setText(fromHtml(footer));
        TextView feedBack = dialog.findViewById(R.id.textViewFeedback);
        feedBack.setText(feed);
        ImageView imageViewVehicle = view.findViewById(R.id.imageViewVehicle);
        if (vehicleImage != null && record.printPhoto) {
            imageViewVehicle.setVisibility(View.VISIBLE);
            imageViewVehicle.setImageBitmap(vehicleImage);
        } else
            imageViewVehicle.setVisibility(View.GONE);
        // A slip is complete only when an exit time is passed in, and this flag goes into the QR
        // as "status".
        boolean complete = outTime != null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", complete);
            jsonObject.put("token", token);
            jsonObject.put("inTime", inTime);
            jsonObject.put("number", number);
            jsonObject.put("advance", advance);
            jsonObject.put("type", type);
            jsonObject.put("point", point);
        } catch (Exception ignored) {
        }
        String jsonStr = jsonObject.toString();
        // The on-screen QR is the 250-pixel one with a logo; the printed QR is encoded again below
        // at 200 without a logo.
        Bitmap bitmap = AppUtils.makeQrBitmap(jsonStr, context);
        // Entry slips without an exit time show the entry time, formatted with the caller's
        // format.
        if (outTime == null) outTime = sdf.format(new Date(inTime));
        // The first space at or after index 8 splits date from time; if it falls at index 10,
        // characters 0 to 9 are the date and the time keeps the leading space.
        currentDate.setText(outTime.substring(0, outTime.indexOf(" ", 8)));
        currentTime.setText(outTime.substring(outTime.indexOf(" ", 8)));
        // type must be a numeric string, or parseInt throws before anything is printed.
        vehicleType.setText(vehicleTypeName(Integer.parseInt(type)));
        receivedByTextView.setText(String.format("Parked BY : %s", receivedBy));

        barCodeImage.setImageBitmap(bitmap);
        // The print job repeats the dialog's text in the same order, with printer commands for
        // size, alignment and feeds placed between the text lines.
        ArrayList<PrintLine> printLines = new ArrayList<>();
        printLines.add(new PrintLine(PrinterCommands.initCommand));
        printLines.add(new PrintLine(PrinterCommands.charsetSelect));
        printLines.add(new PrintLine(PrinterCommands.lineFeed));
        printLines.add(new PrintLine(PrinterCommands.doubleWidthText));
        printLines.add(new PrintLine(PrinterCommands.alignCenter));
        // Text is read back from the views, so the location prints as plain text with its HTML
        // markup already removed.
        printLines.add(new PrintLine(parkingLocation.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.normalText));
        // Each pair is laid out by formatLine, with the label on the left and the value on the
        // right of a 31-character line.
        printLines.add(new PrintLine(formatLine(pointName.getText().toString(), slipToken.getText().toString())));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(formatLine(slipVehicleNo.getText().toString(), currentDate.getText().toString())));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(formatLine(vehicleType.getText().toString(), currentTime.getText().toString())));
        printLines.add(new PrintLine(PrinterCommands.alignCenter));

        printLines.add(new PrintLine(PrinterCommands.feed));
        // Stays null when the printed QR cannot be encoded.
        byte[] code = null;

        try {
            com.google.zxing.qrcode.QRCodeWriter qrCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
            com.google.zxing.common.BitMatrix bitMatrix = qrCodeWriter.encode(jsonStr, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200, null);
            // ESC/POS bit image: zero line spacing, then one 24-dot band per row of bytes
            byte[] pixels = new byte[bitMatrix.getWidth() * (bitMatrix.getHeight() / 8) + 2000];
            int index = 0;
            // ESC '3' 0 sets line spacing to zero so the 24-dot bands join with no gap.
            pixels[index++] = 27;
            pixels[index++] = 51;
            pixels[index++] = 0;
            try {
                // Only whole 24-row bands are printed; with 200 rows that is 8 bands (192 rows),
                // and the last 8 rows are dropped.
                for (int y = 0; y < bitMatrix.getHeight() / 24; y++) {
                    // ESC '*' with mode 33 starts one line of 24-dot double-density graphics.
                    pixels[index++] = 27;
                    pixels[index++] = 42;
                    pixels[index++] = 33;
                    // The column count is sent low byte first; 200 columns give 200 and 0.
                    pixels[index++] = (byte) (bitMatrix.getWidth() % 256);
                    pixels[index++] = (byte) (bitMatrix.getWidth() / 256);
                    for (int x = 0; x < bitMatrix.getWidth(); x++) {
                        for (int k = 0; k < 3; k++) {
                            for (int b = 0; b < 8; b++) {
                                // Each column holds three bytes stacked top to bottom; m is the
                                // matrix row for bit b of byte k in band y.
                                int m = y * 24 + k * 8 + b;
                                // Adding the byte to itself plus the new bit equals
                                // shift-left-and-add, so the first row becomes the highest bit;
                                // dots 1,0,1 give 0→1→2→5.
                                pixels[index + k] += (bitMatrix.get(x, m) ? 1 : 0) + pixels[index + k];

                            }
                        }

                        // Moves past the three bytes just filled for this column.
                        index += 3;
                    }
                    // A line feed prints the band and moves to the next one.
                    pixels[index++] = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ESC '2' restores the printer's default line spacing after the image.
            pixels[index++] = 27;
            pixels[index++] = 50;
            // Only the bytes actually written are copied out, so the unused tail of the buffer is
            // never sent.
            code = new byte[index];
            System.arraycopy(pixels, 0, code, 0, index);
        } catch (Exception ignored) {
        }
        printLines.add(new PrintLine(code));
        printLines.add(new PrintLine(PrinterCommands.feed));
        // The advance or pass line is printed only when the dialog showed it.
        if (advancePayment.getVisibility() == View.VISIBLE){
            printLines.add(new PrintLine(PrinterCommands.doubleWidthText));
            printLines.add(new PrintLine(advancePayment.getText().toString().getBytes()));
            printLines.add(new PrintLine(PrinterCommands.feed));
        }
        printLines.add(new PrintLine(PrinterCommands.normalText));
        printLines.add(new PrintLine(receivedByTextView.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        // The footer is encoded as UTF-8, while the other text lines use the platform default
        // charset.
        printLines.add(new PrintLine(entryFooter.getText().toString().trim().getBytes(StandardCharsets.UTF_8)));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.separatorLine));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(feedBack.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        // Posting runs the print task from the view's message queue, after the dialog has been
        // laid out.
        printLayout.post(new PrintTask(context, printLines));
        Button buttonOK = dialog.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new ViewClickHandler(dialog));
        Button buttonPrintAgain = dialog.findViewById(R.id.buttonPrintAgain);
        // Print Again reuses the exact byte list already built, so a reprint matches the first
        // print.
        buttonPrintAgain.setOnClickListener(new ListActionClickListener(context, printLines, 1));
        return inTime;
    }


    /**
     * Sends a print job over Bluetooth or USB according to the saved connection type, and shows a
     * toast instead of printing when the chosen path is not ready.
     */
    public static void printReceipt(Context context, List<PrintLine> printLines) {

        // 1, the default, means Bluetooth; any other value is treated as USB.
        int type = AppState.preferences.getInt("c_type", 1);
        if (type == 1) {
            if (AppState.bluetoothAdapter == null)
                showToast(context, "Device does not support Bluetooth");
            else if (!AppState.bluetoothAdapter.isEnabled())
                showToast(context, "Bluetooth is not enabled ");

            else if (AppState.connectionListener != null) {
                // Lines are written in list order because command bytes set the style for the text
                // that follows them.
                for (PrintLine line : printLines) {
                    AppState.connectionListener.write(line.bytes);
                }
                AppState.connectionListener.write(PrinterCommands.feed);
                AppState.connectionListener.write(PrinterCommands.feed);
                AppState.connectionListener.write(PrinterCommands.feed);
                try {
                    // Flushing pushes everything written above out to the socket at once.
                    AppState.connectionListener.output.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                showToast(context, "Printer is not connected ");
        } else {
            if (AppState.usbDevice == null)
                showToast(context, "Please connect to printer first");
            else {
                // Must be set before requesting permission, because the receiver prints whatever
                // pendingLines holds when the answer arrives.
                pendingLines = printLines;
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.selriria.parking.USB_PERMISSION"), 0);
                IntentFilter filter = new IntentFilter("com.selriria.parking.USB_PERMISSION");
                // Registering before the request makes sure the permission answer cannot arrive
                // while no receiver is listening.
                context.registerReceiver(usbPermissionReceiver, filter);
                AppState.usbManager.requestPermission(AppState.usbDevice, permissionIntent);
            }
        }
    }

    /**
     * Opens the URL in an app the user picks from a chooser.
     */
    public static void openUrl(String url, Context context) {
        Uri uri = Uri.parse(url);
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), "Please select Browser"));
    }

    /**
     * Returns true only when Bluetooth mode has a supported and enabled adapter, showing a toast
     * otherwise; USB mode returns true without any check.
     */
    public static boolean isBluetoothReady(Context context) {
        if (AppState.preferences.getInt("c_type", 1) == 1) {
            if (AppState.bluetoothAdapter == null)
                showToast(context, "Device does not support Bluetooth");
            else if (!AppState.bluetoothAdapter.isEnabled())
                showToast(context, "Bluetooth is not enabled ");
            else
                return true;
            return false;
        }
        return true;
    }

    /**
     * Maps vehicle type codes 1 to 5 to string resources; any other code maps to the "none found"
     * string.
     */
    public static int vehicleTypeName(int type) {
        switch (type) {
            case 1:
                return R.string._2_wheeler;
            case 2:
                return R.string.car;
            case 3:
                return R.string.taxi_cab;
            case 4:
                return R.string.coach_bus_truck;
            case 5:
                return R.string.tempo_suv_mini_bus;
        }
        return R.string.none_found;
    }

    /**
     * Converts HTML to styled text, using the legacy mode flag on API 24 and later and the older
     * one-argument call below that.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Pads name and value to a 31-character receipt line with the value on the right; if their
     * joined text is 31 or longer, the joined text is returned with no padding added.
     */
    public static byte[] formatLine(String name, String value) {
        int align = 31;
        String text = TextUtil.join(name, value);
        if (text.length() < 31) {
            align -= text.length();
            // A new char array is full of '\0', so replacing each one gives a run of spaces; a
            // joined length of 20 gives 11 spaces.
            String spaces = new String(new char[align]).replace("\0", " ");
            return String.format("%s%s%s", name, spaces, value).getBytes();
        } else return text.getBytes();
    }

    /**
     * Returns the MD5 digest of the text as lowercase hex, or an empty string if the MD5 algorithm
     * is not available.
     */
    public static String md5(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset to turn the text into bytes.
            digest.update(password.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so byte 0x0a gives "a", which is padded to "0a"
                // to keep 32 characters in all.
                while (h.length() < 2)
                    h = String.format("0%s", h);
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns a copy of the bitmap with the logo resource scaled and drawn at its centre; the
     * input bitmap is not changed.
     */
    public static Bitmap addLogo(Context context, Bitmap bitmap) {
        final int h = bitmap.getHeight();
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), h, bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(bitmap, new Matrix(), null);
        //logo
        Bitmap smallMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_svg);
        // For a 250×250 code the logo becomes 41×46 pixels, and the extra 5 makes it a little
        // taller than wide.
        int markerWidth = (canvasWidth / 6);
        int markerHeight = (canvasHeight / 6) + 5;
        smallMarker = Bitmap.createScaledBitmap(smallMarker, markerWidth, markerHeight, true);
        // Integer halving places that 41×46 logo at (104, 102).
        int centreX = (canvasWidth - smallMarker.getWidth()) / 2;
        int centreY = (canvasHeight - smallMarker.getHeight()) / 2;
        canvas.drawBitmap(smallMarker, centreX, centreY, null);
        return resultBitmap;

    }

    /**
     * Shows the exit payment slip in a dialog, wraps the caller's listener on OK, and builds a
     * print job that is sent only when the Print button is pressed.
     */
    public static void showPaymentSlip(Context context, String companyName, String number, String gst, String token, String vehicleNo, String vehicleType, String inTime, String outTime, String totalTime, int paid, ParkingDatabase.ChargeRate rate, String footer, String feed, View.OnClickListener listener) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater
                .inflate(R.layout.slip_payment, new FrameLayout(context), false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.show();
        LinearLayout printLayout = dialog.findViewById(R.id.linearLayoutPrint);
        TextView company = dialog.findViewById(R.id.textViewCompanyName);
        company.setText(companyName);
        TextView slipToken = dialog.findViewById(R.id.textViewToken);
        slipToken.setText(token);

        TextView slipVehicleNo = dialog.findViewById(R.id.textViewVehicleNo);
        slipVehicleNo.setText(vehicleNo);

        TextView slipVehicleType = dialog.findViewById(R.id.textViewVehicleType);
        slipVehicleType.setText(vehicleType);

        TextView slipParkingNo = dialog.findViewById(R.id.textViewNumber);
        slipParkingNo.setText(number);

        TextView slipInTime = dialog.findViewById(R.id.textViewInTime);
        slipInTime.setText(inTime);

        TextView slipOutTime = dialog.findViewById(R.id.textViewOutTime);
        slipOutTime.setText(outTime);

        TextView slipTotalTime = dialog.findViewById(R.id.textViewTotalTime);
        slipTotalTime.setText(totalTime);

        TextView slipAmount = dialog.findViewById(R.id.textViewPaid);
        TextView slipHead = dialog.findViewById(R.id.textViewHead);
        TextView extra = dialog.findViewById(R.id.textViewIncludesParking);
        // An "Access Fee" head gets an asterisk and shows the note that parking is included; that
        // note is also printed.
        if (rate.head.equals("Access Fee")) {
            slipHead.setText(String.format("%s*", rate.head));
            extra.setVisibility(View.VISIBLE);
        } else {
            slipHead.setText(rate.head);
            extra.setVisibility(View.GONE);
        }
        // A rate amount of -2 shows and prints "Pass" instead of the paid amount.
        slipAmount.setText(rate.amount == -2 ? "Pass" : String.valueOf(paid));

        TextView slipType = dialog.findViewById(R.id.textViewType);
        slipType.setText(R.string.parking_bill);

        TextView exitFooter = dialog.findViewById(R.id.textViewExitFooter);
        exitFooter.setText(fromHtml(footer));
        ImageView imageViewExitToken = dialog.findViewById(R.id.imageViewBarCode);
        TextView gstTextView = dialog.findViewById(R.id.textViewGST);
        gstTextView.setText(gst);

        TextView feedBack = dialog.findViewById(R.id.textViewFeedback);
        feedBack.setText(feed);

        // This QR carries only the token, not the JSON used on entry slips.
        imageViewExitToken.setImageBitmap(AppUtils.makeQrBitmap(token, context));
        Button buttonOK = dialog.findViewById(R.id.buttonOK);
        // The OK handler receives both the dialog and the caller's listener.
        ActionClickListener clickListener = new ActionClickListener(dialog, listener);
        buttonOK.setOnClickListener(clickListener);
        ArrayList<PrintLine> printLines = new ArrayList<>();
        printLines.add(new PrintLine(PrinterCommands.initCommand));
        printLines.add(new PrintLine(PrinterCommands.charsetSelect));
        printLines.add(new PrintLine(PrinterCommands.lineFeed));
        printLines.add(new PrintLine(PrinterCommands.doubleWidthText));
        printLines.add(new PrintLine(PrinterCommands.alignCenter));
        printLines.add(new PrintLine(company.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.alignLeft));
        printLines.add(new PrintLine(PrinterCommands.normalText));
        printLines.add(new PrintLine(slipParkingNo.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(gstTextView.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.separatorLine));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.doubleWidthText));
        printLines.add(new PrintLine(PrinterCommands.alignCenter));
        printLines.add(new PrintLine(slipType.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.normalText));

        printLines.add(new PrintLine(PrinterCommands.separatorLine));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.alignLeft));
        // The spaces before each colon differ between labels so the colons line up in the
        // printout.
        printLines.add(new PrintLine(String.format("%s   : %s", context.getString(R.string.token), slipToken.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(String.format("%s : %s", context.getString(R.string.vehicle), slipVehicleNo.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(String.format("%s    : %s", context.getString(R.string.type), slipVehicleType.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(String.format("%s   : %s", context.getString(R.string.entry), slipInTime.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(String.format("%s    : %s", context.getString(R.string.exit), slipOutTime.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(String.format("%s    : %s", context.getString(R.string.time), slipTotalTime.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.alignCenter));
        printLines.add(new PrintLine(PrinterCommands.boldText));
        // The charge head and amount print bold and centred, and normal text is restored right
        // after.
        printLines.add(new PrintLine(String.format("%s = %s", slipHead.getText().toString(), slipAmount.getText().toString()).getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.normalText));

        if (extra.getVisibility() == View.VISIBLE) {
                printLines.add(new PrintLine(extra.getText().toString().getBytes()));
                printLines.add(new PrintLine(PrinterCommands.feed));
        }

       printLines.add(new PrintLine(exitFooter.getText().toString().trim().getBytes(StandardCharsets.UTF_8)));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(PrinterCommands.separatorLine));
        printLines.add(new PrintLine(PrinterCommands.feed));
        printLines.add(new PrintLine(feedBack.getText().toString().getBytes()));
        printLines.add(new PrintLine(PrinterCommands.feed));

        Button buttonPrint = dialog.findViewById(R.id.buttonPrint);
        // Printing happens only when this button is pressed, and every press resends the same byte
        // list.
        buttonPrint.setOnClickListener(new ListActionClickListener(context, printLines, 0));
    }

    /**
     * Returns a new bitmap rotated by the given degrees, with filtering on to smooth the result.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens a date picker set to the date stored in the field's tag, or to today, and stops the
     * user from picking a future date; the listener handles the chosen date.
     */
    public static void showDatePicker(EditText editText, SimpleDateFormat sdf, SimpleDateFormat tagSdf, View.OnClickListener onClickListener) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The tag holds the date in tagSdf format; a missing or unparseable tag leaves the
            // calendar at the current time.
            if (editText.getTag() != null) {
                Date date = tagSdf.parse(editText.getTag().toString());
                if (date != null)
                    calendar.setTime(date);
            }
        } catch (Exception ignored) {
        }
        DatePickedListener listener = new DatePickedListener(calendar, editText, sdf, tagSdf, onClickListener);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(editText.getContext(), listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        try {
            // Capping at the current time disables every day after today.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a short toast with the given text.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Connects a Bluetooth printer socket on its own thread, because connect() blocks, then
     * installs it as the shared printer connection.
     */
    public static class ConnectPrinterThread extends Thread {
        public final BluetoothSocket socket;
        public final PrinterConnector.ActivityHost activity;

        public ConnectPrinterThread(BluetoothSocket socket, PrinterConnector.ActivityHost act) {
            this.socket = socket;
            this.activity = act;
        }

        public void run() {
            try {
                // Blocks until the socket connects or fails.
                socket.connect();
            } catch (IOException connectException) {
                ((DashboardActivity) activity).showError("Not Connected to Printer");
                // Unable to connect; close the socket and return.
                try {
                    // A failed socket is closed and the existing connection is left as it was.
                    socket.close();
                } catch (IOException closeException) {
                }
                return;
            }
            // Any previous connection's socket is closed first so that only one printer link stays
            // open.
            if (AppState.connectionListener != null)
                try {
                    AppState.connectionListener.socket.close();
                } catch (Exception ignored) {

                }
            // The new connection becomes what printReceipt writes to, and its thread starts
            // reading from the printer.
            AppState.connectionListener = new PrinterConnection(socket);
            AppState.connectionListener.start();
            ((DashboardActivity) activity).showConnected(AppState.printerService.name);
        }

    }

    /**
     * One chunk of printer output, either a command or encoded text, sent as-is.
     */
    public static class PrintLine {

        public final byte[] bytes;

        public PrintLine(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /**
     * Holds an open Bluetooth printer link: writes go out on its output stream, and its thread
     * reads incoming bytes.
     */
    public static class PrinterConnection extends Thread {
        public final OutputStream output;
        public final InputStream input;
        public final BluetoothSocket socket;

        public PrinterConnection(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams; using temp objects because
            // member streams are final.
            try {
                // If getting a stream fails, that stream stays null.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException ignored) {
            }

            input = tmpIn;
            output = tmpOut;
        }

        /**
         * Sends bytes to the printer; an I/O error is printed and swallowed, so callers are not
         * told the write failed.
         */
        public void write(byte[] bytes) {
            try {
                output.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Polls the input stream until it closes or fails, gathering each incoming burst into the
         * buffer.
         */
        public void run() {
            byte[] buffer = new byte[1024];
            int bytes = 0;
            while (true) {
                try {
                    // With no bytes available the loop spins straight back without sleeping.
                    if (input.available() > 0) {
                        bytes = input.read(buffer);
                        // XON/XOFF flow-control bytes carry no message
                        if (bytes > 0) {
                            // A burst that starts with XOFF (19) or XON (17) is skipped.
                            if (buffer[0] == 19 || buffer[0] == 17) continue;
                        } else break;
                    } else continue;
                    try {
                        // A 1 ms pause lets the rest of a burst arrive so it can be appended to
                        // the same buffer.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (input.available() > 0) {
                        byte[] temp = new byte[256];
                        int num = input.read(temp);
                        if (num > 0) {
                            System.arraycopy(temp, 0, buffer, bytes, num);
                            bytes += num;
                        }
                    }
                    // The bytes gathered from this burst are decoded with the platform default
                    // charset.
                    String data = new String(buffer, 0, bytes);
                    if (data.contains("language"));
                } catch (IOException e) {
                    // An I/O error, such as the socket closing, ends the reader thread.
                    break;
                }

            }

        }
    }

}

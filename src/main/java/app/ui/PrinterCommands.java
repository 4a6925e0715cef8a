/*
 * Holds fixed byte sequences written to the receipt printer, plus a helper that builds a grey copy
 * of a bitmap.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * ESC/POS commands of the receipt printer.
 */
public final class PrinterCommands {
    public static final byte[] initCommand = {27, 64};
    public static final byte[] charsetSelect = {27, 116, 0};
    public static final byte[] lineFeed = {27, 100, 1};
    public static final byte[] feed = {10};
    public static final byte[] normalText = {27, 33, 0};
    public static final byte[] boldText = {27, 33, 8};
    public static final byte[] doubleWidthText = {27, 33, 32};
    public static final byte[] alignLeft = {27, 97, 0};
    public static final byte[] alignCenter = {27, 97, 1};
    public static final byte[] separatorLine = "--------------------------------".getBytes();

    public static Bitmap toGrayscale(Bitmap bitmap) {
        // The copy is a new ARGB_8888 bitmap of the same size, so the source bitmap is left
        // unchanged.
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 removes colour from each pixel while keeping its brightness.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawing the whole source at the origin through the filter fills the copy pixel for
        // pixel.
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }
}

/*
 * Reads the text and format from a zxing ENCODE intent when constructed. requestBarcode then
 * encodes on a background thread and reports back through the caller's Handler, so the Bitmap
 * reaches whatever thread owns that Handler's looper.
 */
package com.nortevan.android.apps.nortevan.utils.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * Encodes the ENCODE_DATA of a zxing ENCODE intent as a barcode of its ENCODE_FORMAT. The text
 * is encoded as it is, whatever ENCODE_TYPE says.
 */
public class QRCodeEncoder {
    private final String mContents;
    private final BarcodeFormat mFormat;

    public QRCodeEncoder(Activity activity, Intent intent) {
        mContents = intent.getStringExtra("ENCODE_DATA");
        String format = intent.getStringExtra("ENCODE_FORMAT");
        // With no format given it falls back to QR_CODE; a name that is not a BarcodeFormat
        // constant makes valueOf throw IllegalArgumentException here, outside the try in
        // requestBarcode.
        mFormat = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
    }

    /**
     * Encodes on a new thread, then sends what=200 with the Bitmap in obj to the handler, or
     * what=500 when encoding fails.
     */
    public void requestBarcode(final Handler handler, final int maxDimen) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // maxDimen is asked for both width and height; the real size is read back from
                    // the matrix below.
                    BitMatrix matrix = new MultiFormatWriter().encode(mContents, mFormat, maxDimen, maxDimen);
                    int width = matrix.getWidth();
                    int height = matrix.getHeight();
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // Row-major index: in a 3-wide matrix, module (x=2, y=1) goes to
                            // pixels[1*3+2] = pixels[5].
                            pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                    }
                    Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                    handler.obtainMessage(200, bitmap).sendToTarget();
                } catch (Exception e) {
                    handler.obtainMessage(500).sendToTarget();
                }
            }
        }).start();
    }
}

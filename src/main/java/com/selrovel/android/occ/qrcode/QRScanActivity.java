package com.selrovel.android.occ.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrovel.android.occ.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a camera picture. It asks the camera app for a picture, decodes the QR
 * code in it with ZXing and returns the code's text with RESULT_OK in EXTRA_RESULT_RAW_TEXT. A
 * picture without a readable code returns an empty text; a cancelled camera returns
 * RESULT_CANCELED. The caller starts it for a result (FilterDialog with request code 5).
 */
public class QRScanActivity extends Activity {

    private static final String TAG = "QRScanActivity";

    public static final String EXTRA_RESULT_RAW_TEXT = "qrscan.result_raw_text";

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Pictures larger than this on either side are read scaled down.
     */
    private static final int MAX_DECODE_SIZE = 1024;

    public static Intent intentTo(Context context) {
        return new Intent(context, QRScanActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the camera is already open and its result is still to come.
        if (savedInstanceState == null) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.qrscan_no_camera, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Bitmap picture = readPicture(data);
        String text = picture != null ? decode(picture) : null;

        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT_RAW_TEXT, text != null ? text : "");
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The camera app hands back either a small picture in the extra "data" or the address of the
     * picture it stored.
     */
    private Bitmap readPicture(Intent data) {
        Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
        if (thumbnail instanceof Bitmap) {
            return (Bitmap) thumbnail;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_DECODE_SIZE
                    || bounds.outHeight / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "Could not read picture " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The text of the QR code in the picture, or null when none can be read.
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            Log.i(TAG, "No QR code found in the picture: " + e);
            return null;
        }
    }
}

/*
 * Lets the user pick an image with the system document picker as soon as it is created, then reads
 * a QR code from it and returns. The picked URI flows from onActivityResult to processImage, which
 * decodes a bitmap and runs a QR-only detector. On success it finishes with RESULT_OK and the
 * first code's text in the 'barcode' extra. A cancelled pick, an undecodable image, a
 * non-operational detector, no code found or a read error each finish with RESULT_CANCELED.
 */
package com.fendanex.quiniela.feature.ocr.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.fendanex.quiniela.R;

import java.io.IOException;
import java.io.InputStream;

public class QRCodeFromImageActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the picker's reply.
     */
    private static final int PICK_FILE_REQUEST = 102;
    private static final String TAG = "QRCodeFromFileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_from_image);
        selectImageFromFile();
    }

    private void selectImageFromFile() {
        // Create an Intent to open the file picker
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // CATEGORY_OPENABLE limits the picker to documents that openInputStream can read.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");  // Set to any type of image
        startActivityForResult(intent, PICK_FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A back press or a reply to a different request lands in the else branch and cancels.
        if (requestCode == PICK_FILE_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri fileUri = data.getData();  // Get the selected file's URI
            if (fileUri != null) {
                processImage(fileUri);
            }
        } else {
            Log.d(TAG, "No se seleccionó ningún archivo");
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    private void processImage(Uri fileUri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(fileUri);
            // decodeStream returns null for data that is not a decodable image, which is handled
            // as a cancel below.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                BarcodeDetector detector = new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE).build();

                // The detector can be non-operational while its native dependencies are
                // unavailable on the device; the activity then gives up instead of returning an
                // empty result.
                if (!detector.isOperational()) {
                    Log.e(TAG, "El detector de códigos no está operativo");
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return;
                }

                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                SparseArray<Barcode> barcodes = detector.detect(frame);

                if (barcodes.size() > 0) {
                    // Only the first detected code is returned when the image contains several.
                    Barcode qrCode = barcodes.valueAt(0);
                    String barcode = qrCode.displayValue;
                    Log.d(TAG, "QR Code detectado: "+barcode);
                    Intent intent = new Intent();
                    // Same extra key as ScannedBarcodeActivity, so a caller reads both results the
                    // same way.
                    intent.putExtra("barcode", barcode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Log.d(TAG, "No se detectó ningún código QR en la imagen");
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Error al procesar el archivo", e);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}

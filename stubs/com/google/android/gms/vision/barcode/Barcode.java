/* Stand-in for Play services Vision (needs Google Play services on a device): barcodes are decoded with zxing. */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int ALL_FORMATS = 0;
    public static final int QR_CODE = 256;

    public int format;
    public String rawValue;
    public String displayValue;
}

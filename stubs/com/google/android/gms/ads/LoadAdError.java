/* Stand-in for the Google Mobile Ads SDK (not served): no ad is ever served; every load reports "no fill". */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Posts a "no fill" answer to the main thread a moment later, as a network answer would arrive. */
    public static void reportNoFill(java.util.function.Consumer<LoadAdError> callback) {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> callback.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.")), 1000);
    }
}

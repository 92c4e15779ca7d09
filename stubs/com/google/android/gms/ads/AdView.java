/* Stand-in for the Google Mobile Ads SDK (not served): no ad is ever served; every load reports "no fill". */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void loadAd(AdRequest request) {
        LoadAdError.reportNoFill(error -> { if (listener != null) listener.onAdFailedToLoad(error); });
    }

    public void destroy() { listener = null; }

    public void pause() {}

    public void resume() {}
}

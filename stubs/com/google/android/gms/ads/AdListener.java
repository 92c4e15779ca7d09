/* Stand-in for the Google Mobile Ads SDK (not served): no ad is ever served; every load reports "no fill". */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError error) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
}

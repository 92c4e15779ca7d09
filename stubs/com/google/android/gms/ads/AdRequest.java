/* Stand-in for the Google Mobile Ads SDK (not served): no ad is ever served; every load reports "no fill". */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() { return new AdRequest(); }
    }
}

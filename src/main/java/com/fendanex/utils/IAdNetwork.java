/*
 * Base class for one advertising network, whose subclasses load and show banners, interstitials
 * and rewarded ads. The two static lists are shared by every subclass and record, by TAG, which
 * networks have failed. Each new entry stamps AdsManager.lastFailedInserted. The loadedOk flags
 * and activeAlreadyDisplayed are per-instance state cleared by reset. show and hide switch a
 * banner layout's visibility on the UI thread.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fendanex.quiniela.views.QuinielaActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class IAdNetwork {
    /**
     * Static, so a failure recorded through one instance is seen by all of them. Nothing in this
     * class removes entries.
     */
    protected static ArrayList<String> bannerFailedNetworks = new ArrayList<>();
    protected static ArrayList<String> interstitialFailedNetworks = new ArrayList<>();

    public int bannerWeight = 0;
    public int interstitialWeight = 0;
    public int rewardedWeight = 0;
    public boolean activeAlreadyDisplayed = false;

    /**
     * Key for the failure lists and log lines. Instances that keep this default share one key.
     */
    protected String TAG = "IAdNetwork";
    boolean loadedOkBanner = false;
    boolean loadedOkInt = false;
    boolean loadedOkRewarded = false;

    public abstract void addAd(QuinielaActivity activity);

    /**
     * With milis 0 the ad is added at once on the calling thread. Otherwise a one-shot Timer
     * waits, checks that the activity is still alive, and then adds the ad on the UI thread.
     */
    public void addAd(final QuinielaActivity activity, long milis) {
        if(milis == 0) {
            addAd(activity);
        } else {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // One run only, so the timer's thread ends with it.
                    timer.cancel();
                    if (activity == null || activity.isFinishing()) {
                        Log.i(TAG, "[ADS] Activity not found");
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addAd(activity);
                            }
                        });
                    }
                }
            };
            timer.schedule(task, milis);
        }
    }

    /**
     * This base version ignores the frequency and just adds the ad.
     */
    public void setAds(QuinielaActivity activity, int interstitialFrecuency) {
        addAd(activity);
    }

    /**
     * Returns true only the first time this TAG is recorded, so a caller reacts once per network.
     * The activity is used only in the log line.
     */
    protected boolean bannerFailed(Activity activity) {
        if(!bannerFailedNetworks.contains(TAG)) {
            bannerFailedNetworks.add(TAG);
            Log.d(TAG, "[ADS] Added " + TAG + " to Banner failed for " + activity.getLocalClassName());
            AdsManager.lastFailedInserted = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    protected boolean interstitialFailed() {
        if(!interstitialFailedNetworks.contains(TAG)) {
            Log.d(TAG, "[ADS] Added " + TAG + " to Interstitial failed");
            interstitialFailedNetworks.add(TAG);
            AdsManager.lastFailedInserted = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public abstract void prepareInterstitial();

    public abstract void prepareRewarded();

    public abstract void displayInterstitial();

    public abstract void displayRewarded(Activity activity);

    public void pause() {

    }

    public void resume() {

    }

    public void destroy() {

    }

    protected void show(final QuinielaActivity activity, final ViewGroup layout) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout != null) {
                    layout.setVisibility(View.VISIBLE);

                    // Reports the banner's height so the activity can size its spacer view, once
                    // the layout pass has measured it.
                    layout.post(() -> activity.setEmptyViewHeight(layout.getHeight()));
                }
            }
        });
    }

    protected void hide(final QuinielaActivity activity, final ViewGroup layout) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(layout != null) {
                    Log.d(TAG, "[ADS] Hiding layout [" + activity.getLocalClassName() + "]");
                    layout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Clears load and display state but leaves the static failure lists as they are.
     */
    public void reset() {
        this.loadedOkBanner = false;
        this.loadedOkInt = false;
        this.loadedOkRewarded = false;
        this.activeAlreadyDisplayed = false;
    }
}

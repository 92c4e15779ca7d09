package com.fendanex.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.fendanex.quiniela.QuinielaApp;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";
    private final int MAX_LOAD_RETRIES = 5; // Maximum number of load retries after a failure
    private final long INITIAL_RETRY_DELAY_MS = 2000; // Initial retry delay in milliseconds
    private final Handler mainHandler;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so the flag is shared by every AppOpenManager instance.
     */
    private static boolean isShowingAd = false;

    private final QuinielaApp myApplication;
    private long loadTime = 0;
    private long lastShowTime = 0;
    /**
     * The value is in seconds and is overwritten in the constructor from preferences.
     */
    private long refreshTime = 900; // number of seconds to diferentiate between two show (15m).

    private int loadRetryCount = 0;
    private long currentRetryDelayMs = INITIAL_RETRY_DELAY_MS;

    private Activity currentActivity;

    public AppOpenManager(QuinielaApp myApplication) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The preference is stored as an int of seconds, and the current 900 is its default.
        refreshTime = (long) MyPreferences.getInt(myApplication.getApplicationContext(),".openAppAdsRefreshTime.int", (int)refreshTime);
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground, not
     * for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.d(LOG_TAG, "[ADS] AppOpen - onStart");
    }

    /**
     * Only a non-null ad stops a new load. A load that is still in flight does not.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (appOpenAd != null ) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Called when an app open ad has loaded.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        Log.d(LOG_TAG, "[ADS] AppOpen - onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(LOG_TAG, "[ADS] AppOpen - onAdFailedToLoad: " + loadAdError.getMessage());
                        // Handle the error.
                        if (loadRetryCount < MAX_LOAD_RETRIES) {
                            loadRetryCount++;
                            long currentDelay = currentRetryDelayMs;
                            // Delay is captured before doubling, so with five retries the waits
                            // are 2000, 4000, 8000, 16000 and 32000 ms.
                            currentRetryDelayMs *= 2; // Double the delay for the next attempt

                            Log.d(LOG_TAG, "[ADS] AppOpen - retrying load in " + currentDelay +
                                    "ms (attempt " + loadRetryCount + ")");

                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // It's important to check again if ad is still null before retrying
                                    // as something else might have loaded an ad in the meantime.
                                    if (appOpenAd == null) {
                                        // Runs on the main thread through mainHandler, and repeats
                                        // the null guard in fetchAd.
                                        fetchAd();
                                    }
                                }
                            }, currentDelay);
                        } else {
                            Log.d(LOG_TAG, "[ADS] AppOpen - reached max load retries, giving up for now.");
                            // After the fifth retry fails, both counters go back to their start
                            // values, so the next fetch begins again at 2000 ms with five retries.
                            loadRetryCount = 0; // Reset for the next manual or triggered fetch cycle
                            currentRetryDelayMs = INITIAL_RETRY_DELAY_MS; // Reset delay
                        }
                    }
                };
        AdRequest request = getAdRequest();
        AppOpenAd.load(myApplication, AD_UNIT_ID, request, loadCallback);
    }

    public void showAdIfAvailable() {
        if (isShowingAd) {
            Log.d(LOG_TAG, "[ADS] AppOpen - Already showing.");
            return;
        }
        if (appOpenAd == null) {
            Log.d(LOG_TAG, "[ADS] AppOpen - No ad available, fetching.");
            // The load is asynchronous, so the first foreground after startup or after giving up
            // never shows an ad.
            fetchAd();
            // As fetch is async, this specific onStart won't show the ad.
            // The ad will be shown on a subsequent onStart if loaded in time.
            return;
        }

        // The interval is measured from the last dismissal, not from when the ad appeared.
        if (!wasShowTimeMoreThanNSecondsAgo(refreshTime)) {
            Log.d(LOG_TAG, "[ADS] AppOpen - Already shown this session, skipping.");
            return;
        }

        Log.d(LOG_TAG, "[ADS] AppOpen - Will show ad.");

        // Register callback to dismiss the ad and then show the next one
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so you don't show the ad a second time.
                        appOpenAd = null;
                        isShowingAd = false;
                        // lastShowTime is set only here, so a failed show leaves the interval
                        // unchanged and the next foreground may show again at once.
                        lastShowTime = System.currentTimeMillis();
                        Log.d(LOG_TAG, "[ADS] AppOpen - Dismissed. Fetching new ad.");
                        fetchAd(); // Fetch the next ad once dismissed
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(LOG_TAG, "[ADS] AppOpen - Failed to show: " + adError.getMessage());
                        // Set the reference to null so a new ad gets fetched.
                        appOpenAd = null;
                        isShowingAd = false;
                        fetchAd(); // Try to fetch another ad
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        isShowingAd = true;
                        Log.d(LOG_TAG, "[ADS] AppOpen - Showed full screen content.");
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Uses the activity last seen as started or resumed.
        appOpenAd.show(currentActivity);
    }

    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad was loaded less than n seconds ago.
     */
    private boolean wasLoadedTimeLessThanNSecondsAgo(long numSeconds) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long timeDelayInMilliseconds = numSeconds * 1000L;
        return dateDifference < timeDelayInMilliseconds;
    }

    private boolean wasShowTimeMoreThanNSecondsAgo(long numSeconds) {
        // Zero is the marker for "never shown", so the first available ad is shown regardless of
        // refreshTime.
        if (lastShowTime == 0) { // Never shown before
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long timeSinceLastShow = currentTime - lastShowTime;
        // A refreshTime of 900 needs 900000 ms since the last dismissal.
        long timeDelayInMilliseconds = numSeconds * 1000L;
        return timeSinceLastShow >= timeDelayInMilliseconds;
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the target activity, so the ad attaches to whichever
        // came last.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
        // Clear any pending load retries when the current activity is destroyed
        // to avoid trying to load ads for a non-existent UI context later.
        mainHandler.removeCallbacksAndMessages(null);
    }
}

/*
 * Serves AdMob ads as one IAdNetwork: a single shared banner, an interstitial and a rewarded ad.
 * getInstance keeps one lazily built object until reset clears it. addAd moves the banner into the
 * current screen's ad layout and loads it only when the banner is first created; its listener
 * shows or hides whichever screen last called addAd. Interstitial and rewarded ads are loaded
 * ahead by the prepare methods and shown by the display methods. On failure or after use they hand
 * control back to AdsManager to load again or to try another network.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.data.APIMessages;
import com.fendanex.quiniela.views.QuinielaActivity;

public class Ad_Admob extends IAdNetwork {

    private static final String BANNER_TEST_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_TEST_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private static final String REWARDED_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";
    private static final String BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private final Context mContext;
    /**
     * Holds a loaded interstitial until it is shown; null means nothing is ready, which is what
     * displayInterstitial checks.
     */
    public InterstitialAd interstitial = null;
    public AdView banner = null;
    /**
     * Set only by a successful load and cleared on dismissal, so a closed ad is not offered again.
     */
    private RewardedAd mRewardedVideoAd = null;
    // The screen that holds the shared banner now; its listener shows and hides there.
    private QuinielaActivity bannerActivity = null;
    /**
     * Ad layout of bannerActivity; together they are where the banner listener shows or hides the
     * banner after a load or a failure.
     */
    private ViewGroup bannerLayout = null;

    protected static IAdNetwork activeInstance = null;


    /**
     * Returns the one cached instance, building it on the first call; later contexts are ignored
     * until reset sets activeInstance back to null.
     */
    public static IAdNetwork getInstance(Context context){
        if (activeInstance == null){
            activeInstance = new Ad_Admob(context);
        }
        return activeInstance;
    }

    public Ad_Admob(final Context context){
        TAG = "Ad_AdMob";
        mContext = context;
        // Initialization is posted to the main looper so the constructor can run from any thread;
        // a failure there is only logged, so construction still completes.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                MobileAds.initialize(context, initializationStatus -> {});
            } catch (Throwable e) {
                Log.w(TAG, "MobileAds.initialize deferred call failed", e);
            }
        });

        // Per-format weights are read from preferences under AdMob keys, with 45, 10 and 1 passed
        // as defaults.
        bannerWeight = MyPreferences.getInt(context, ".bannerWeight.admob.int", 45);
        interstitialWeight = MyPreferences.getInt(context, ".interstitialWeight.admob.int", 10);
        rewardedWeight = MyPreferences.getInt(context, ".rewardedWeight.admob.int", 1);
    }

    @Override
    public void addAd(final QuinielaActivity a) {


        // These fields are updated on every call, before the reuse check, so a banner created for
        // an earlier screen reports to the newest one.
        final ViewGroup layout = a.getAdLayout();
        bannerActivity = a;
        bannerLayout = layout;

        // Only a newly created banner needs loading; a reused one already has its ad and size and
        // is shown at once.
        boolean mustLoad = true;
        if (banner==null){
            Log.d(TAG, "[ADS][ADMOB] Creating Banner");
            banner = new AdView(a);
            banner.setAdUnitId(BANNER_UNIT_ID);
            banner.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    // loadedOkBanner stays true after the first success, so later loads, such as
                    // refreshes, differ only in the log line.
                    if (loadedOkBanner){
                        Log.i(TAG, "[ADS][ADMOB] Banner Reloaded");
                    }
                    else{
                        Log.i(TAG, "[ADS][ADMOB] Banner Loaded");
                    }
                    loadedOkBanner = true;
                    show(bannerActivity, bannerLayout);
                }
                @Override public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.i(TAG, "[ADS][ADMOB] Banner Failed To Load: " + error.toString());
                    // A failure before any success discards the banner so the next addAd builds a
                    // new one. It also hides the space and, if bannerFailed agrees, lets
                    // AdsManager try another network. A failure after a success keeps the ad
                    // already showing.
                    if (!loadedOkBanner){
                        if (banner!=null)
                            banner.destroy();
                        banner=null;
                        hide(bannerActivity, bannerLayout);
                        if (bannerFailed(bannerActivity))
                            AdsManager.addAnotherAd(bannerActivity);
                    }
                    else{
                        Log.i(TAG, "[ADS][ADMOB] No hacemos nada, ya se est\u00e1 mostrando.");
                    }
                }
                @Override public void onAdOpened() {
                    Log.i(TAG, "[ADS][ADMOB] Banner Opened");
                }
                @Override public void onAdClosed() {
                    Log.i(TAG, "[ADS][ADMOB] Banner Closed");
                }
            });
        }else{
            mustLoad = false;
            Log.d(TAG, "[ADS][ADMOB] Reusing Banner");
            show(a, layout);
        }

        // Clearing the layout first keeps a single ad in it. The banner leaves the layout of the
        // screen that held it before.
        layout.removeAllViews();
        // A view can have only one parent, so the banner is detached from the previous screen's
        // layout first; otherwise addView throws IllegalStateException, which is caught and
        // logged.
        if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
        try {
            layout.addView(banner);
        }catch (IllegalStateException e){
            Log.e(TAG, "[ADS][ADMOB] Error: El banner ya est\u00e1 mostrandose en otra pantalla");
        }

        // The cast holds because adding to the ad layout gives the banner RelativeLayout
        // parameters; the rules center the banner and pin it to the top.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT,  RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        banner.setLayoutParams(params);


        if (mustLoad){

            // The layout stays hidden until onAdLoaded calls show, so no empty space is displayed
            // while the request is pending.
            hide(a, layout);
            Bundle extras = new Bundle();

            AdSize adSize = getAdSize(a);

            // The size has to be set before loadAd, and it is set only here, on a new banner.
            banner.setAdSize(adSize);

            // build a request to add banner
            AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

            banner.loadAd(adRequest);

        }
    }

    /**
     * Builds an anchored adaptive size from the screen width in dp, which is widthPixels divided
     * by density and then truncated. For 1080 pixels at density 2.75 that is 392.7, giving a width
     * of 392.
     */
    private AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }


    @Override
    public void prepareInterstitial(){
        // Loads only while some activity is current; mContext, not that activity, is passed to the
        // load.
        if (QuinielaApp.getCurrentActivity()!=null){
            Bundle extras = new Bundle();
            AdRequest request = new AdRequest.Builder()
                    .build();
            InterstitialAd.load(mContext,
                    INTERSTITIAL_UNIT_ID,
                    request, new InterstitialAdLoadCallback() {
                        @Override public void onAdLoaded(InterstitialAd interstitialAd) {
                            Log.i(TAG, "[ADS][ADMOB] Interstitial Loaded");
                            interstitial = interstitialAd;
                            loadedOkInt = true;
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, "[ADS][ADMOB] Interstitial Failed To Load. " + loadAdError.toString());
                            Log.i(TAG, "[ADS][ADMOB] AdId: "+INTERSTITIAL_UNIT_ID);
                            interstitial = null;
                            // Only a network that has never loaded an interstitial reports a
                            // failure. AdsManager moves to another network only if
                            // interstitialFailed returns true.
                            if (!loadedOkInt){
                                if (interstitialFailed()){
                                    AdsManager.prepareAnotherInterstitial();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void displayInterstitial(){
        if (interstitial!=null){
            Log.i(TAG, "[ADS][ADMOB] Mostrando Interstitial");

            // The callback is set before show so every outcome clears or refreshes the stored ad.
            interstitial.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.i(TAG, "[ADS][ADMOB] Interstitial Dismissed. Preparing another one.");
                            // Resetting loadedOkInt lets the next load failure count as a network
                            // failure again.
                            loadedOkInt = false;
                            activeAlreadyDisplayed = true;
                            AdsManager.prepareInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Don't forget to set the ad reference to null so you
                            // don't show the ad a second time.
                            Log.d("TAG", "The ad failed to show.");
                            // Clearing the reference keeps a failed ad from being shown again, and
                            // a new one is requested.
                            interstitial = null;
                            AdsManager.prepareInterstitial();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            // Set the ad reference to null so you don't show the ad a second time.
                            interstitial = null;
                            Log.d("TAG", "The ad was shown.");
                            AdsManager.prepareInterstitial();
                        }
                    });

            if (interstitial != null) {
                interstitial.show(QuinielaApp.getCurrentActivity());
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
        else{
            Log.i(TAG, "[ADS][ADMOB] Interstitial no cargado");
        }
    }

    @Override
    public void reset(){
        // Destroys the banner and drops the cached instance, so the next getInstance and addAd
        // build everything again.
        if (banner!=null)
            banner.destroy();
        banner=null;
        activeInstance=null;
        super.reset();
    }


    @Override
    public void pause(){
        // Forwards the screen's lifecycle to the banner so it pauses and resumes along with the
        // screen.
        if (banner!=null)
            banner.pause();
        super.pause();
    }

    @Override
    public void resume(){
        if (banner!=null)
            banner.resume();
        super.resume();
    }

    @Override
    public void prepareRewarded() {
        Log.i(TAG, "[ADS][ADMOB][REW] Preparing Rewarded");
        // Created before loading so each loaded ad gets it; dismissal clears mRewardedVideoAd so a
        // closed ad is not shown again.
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                mRewardedVideoAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }
        };
        RewardedAd.load(mContext,
                REWARDED_UNIT_ID,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        loadedOkRewarded = true;
                        mRewardedVideoAd = rewardedAd;
                        mRewardedVideoAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load asks AdsManager to prepare again only while an activity is
                        // current, so retries stop once no screen is shown.
                        if (QuinielaApp.getCurrentActivity()!=null){
                            AdsManager.prepareRewarded();
                        }
                        super.onAdFailedToLoad(loadAdError);
                    }
                });

    }

    @Override
    public void displayRewarded(final Activity activity) {
        Log.i(TAG, "[ADS][ADMOB][REW] Showing Rewarded");
        // Does nothing when no ad is loaded. The reward callback runs when the user earns the
        // reward; it marks the reward in the app and logs it to the API.
        if (mRewardedVideoAd!=null){
            mRewardedVideoAd.show(activity, rewardItem -> {
                Log.i(TAG, "[ADS][ADMOB][REW] Reward User");
                QuinielaApp.setReward();
                APIMessages.pushLog("REWARD_COMPLETED", "ADMOB");
            });
        }
    }


}

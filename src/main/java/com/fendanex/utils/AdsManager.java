/*
 * Chooses, loads and shows ads for the app from a static list of ad networks, and acts only while
 * QuinielaApp.hasToShowAds() is true. init fills AdNetworks once, then banner and interstitial
 * calls pick a network either by a weighted random draw (prepareInterstitial, prepareRewarded) or
 * by taking the first network not named in the failed sets (addAnotherAd,
 * prepareAnotherInterstitial). The chosen networks are kept in the static fields rewardedNetwork,
 * interstitialNetwork and preparedNetwork, which the display, pause, resume and destroy methods
 * read. Interstitial and rewarded display are rate limited by timestamps: appStarted is set when
 * an interstitial is prepared, and lastTimeShownRewarded is set when a rewarded ad is offered.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.APIMessages;
import com.fendanex.quiniela.views.QuinielaActivity;

import java.util.ArrayList;

public class AdsManager {
    private static final String TAG="AdsManager";
    public static final boolean bannersDisabled = true;
    /**
     * Both reward constants span two hours: 7200 seconds here, and 7200 × 1000 = 7,200,000
     * milliseconds in REWARD_DURATION.
     */
    public static final int SECONDS_TO_SHOW_REWARDED = 60 * 60 * 2;
    public static final int REWARD_DURATION= 60 * 60 * 2 * 1000;
    public static final int SECONDS_TO_SHOW_INTERSTITIAL = 60 * 2;
    public static ArrayList<IAdNetwork> AdNetworks = new ArrayList<>();
    public static IAdNetwork rewardedNetwork = null;
    public static IAdNetwork interstitialNetwork = null;
    public static IAdNetwork preparedNetwork = null;
    public static boolean initialized = false;
    /**
     * Timestamp that reset() passes to TimeUtils.minutesElapsed to decide whether failed networks
     * may be retried.
     */
    protected static long lastFailedInserted = 0;
    private static final long FAILED_TIMEOUT= 0;
    /**
     * Default of 120 seconds; init may replace it with the value stored under the
     * interstitialRefreshTime preference.
     */
    static long secondsToShowInterstitial = SECONDS_TO_SHOW_INTERSTITIAL;
    private static long appStarted = 0;
    private static long lastTimeShownRewarded = 0;

    public static void init() {
        // Rebuilds nothing once initialized is true; reset() clears that flag, so the next call
        // after a reset clears the failed sets and adds the networks again.
        if (!QuinielaApp.hasToShowAds() || initialized) return;

        Context context = QuinielaApp.getAppContext();

        secondsToShowInterstitial = MyPreferences.getInt(context, ".interstitialRefreshTime.int", SECONDS_TO_SHOW_INTERSTITIAL);

        AdNetworks.clear();
        IAdNetwork.interstitialFailedNetworks.clear();
        IAdNetwork.bannerFailedNetworks.clear();

        // Only one network is registered here, so the weighted draws below always pick it when its
        // weight is above zero.
        addNetwork(Ad_Admob.getInstance(context));

        initialized = true;
        //Se simula que el último rewarded se mostró hace REWARD_DURATION, para poder mostrarlo ya
        lastTimeShownRewarded = System.currentTimeMillis() - (REWARD_DURATION);
    }

    public static void reset() {
        // Does nothing unless at least one banner or interstitial network has been marked as
        // failed.
        if (!QuinielaApp.hasToShowAds() || !initialized || (IAdNetwork.interstitialFailedNetworks.size() + IAdNetwork.bannerFailedNetworks.size()) <= 0)
            return;

        // With FAILED_TIMEOUT at 0, this branch is taken whenever minutesElapsed returns zero or
        // more.
        if (TimeUtils.minutesElapsed(lastFailedInserted) >= FAILED_TIMEOUT){
            Log.d(TAG, "[ADS] Resetting failed networks");
            IAdNetwork.interstitialFailedNetworks.clear();
            IAdNetwork.bannerFailedNetworks.clear();
            preparedNetwork = null;
            for (IAdNetwork n : AdNetworks)
                n.reset();

            // Clearing the flag makes the next init() rebuild AdNetworks from scratch.
            initialized = false;
        } else {
            Log.d(TAG, "[ADS] Not resetting failed networks (elapsed: " + TimeUtils.minutesElapsed(lastFailedInserted) + ")");
        }
    }

    private static void addNetwork(IAdNetwork network) {
        if (!QuinielaApp.hasToShowAds())
            return;

        AdNetworks.add(network);
        Log.i(network.getClass().getSimpleName(), "[ADS] Added Network: " + network.TAG + " " + network.bannerWeight + " " + network.interstitialWeight);
    }

    public static void addAd(QuinielaActivity activity, int bannerSize) {
        if (!QuinielaApp.hasToShowAds() || activity.getAdLayout() == null)
            return;

        // Only hides the ad container; no banner is requested here.
        activity.getAdLayout().setVisibility(View.GONE);
    }

    public static void addAnotherAd(QuinielaActivity activity) {
        if (!QuinielaApp.hasToShowAds())
            return;

        init();

        //Se elige la primera red que no haya fallado
        IAdNetwork selected = null;
        // Scanning backwards and overwriting selected leaves the lowest-index network that has not
        // failed: with [A, B, C] and A failed, the scan sets C and then B, so B wins.
        for (int x = AdNetworks.size()-1; x >= 0; x--) {
            IAdNetwork nAd = AdNetworks.get(x);
            if (!IAdNetwork.bannerFailedNetworks.contains(nAd.TAG))
                selected = nAd;
        }

        if (selected != null) {
            Log.i(activity.getClass().getSimpleName(), "[ADS] Banner Failover to " + selected.TAG);
            // Recording the banner network lets pause, resume and destroy reach it later.
            preparedNetwork = selected ;
            selected.addAd(activity);
        } else {
            Log.i(activity.getClass().getSimpleName(), "[ADS] No More AdNetworks to Failover");
            // When every network has failed, reset() clears the failed sets so a later call can
            // try them again.
            reset();
        }
    }

    public static void prepareInterstitial() {
        if (!QuinielaApp.hasToShowAds())
            return;

        init();

        // Keeps an undisplayed interstitial instead of drawing a new one; only after it has been
        // shown is a new draw made.
        if (interstitialNetwork != null) {
            if (interstitialNetwork.activeAlreadyDisplayed) {
                interstitialNetwork.activeAlreadyDisplayed = false;
                Log.i(TAG, "[ADS] Interstitial already displayed. Preparing another one");
            } else {
                Log.i(TAG, "[ADS] Interstitial already prepared and not displayed");
                return;
            }
        }

        int totalWeight = 0;
        String weights = "";
        //Calculate Lottery
        for (IAdNetwork n : AdNetworks) {
            totalWeight += n.interstitialWeight;
            weights += n.interstitialWeight + " ";
        }

        // Draws an integer in 0..totalWeight-1. With weights 3 and 1, a draw of 0 to 2 falls under
        // the first running total (3) and a draw of 3 falls under the second (4). With a total of
        // 0 the draw is 0, no running total exceeds it, and interstitialNetwork stays null.
        int lottery = (int)Math.floor(Math.random() * totalWeight);
        Log.i(TAG, "[ADS] Interstitial Lottery: " + lottery +"  [" + totalWeight + " - " + "(" + weights.trim() + ")]");

        int accumulatedWeight = 0;
        interstitialNetwork = null;
        for (int x = 0; x < AdNetworks.size(); x++) {
            IAdNetwork n = AdNetworks.get(x);
            accumulatedWeight += n.interstitialWeight;
            if (lottery < accumulatedWeight) {
                Log.i(TAG, "[ADS] Preparing Interstitial from " + n.TAG);
                n.prepareInterstitial();
                interstitialNetwork = n;

                //Habilitamos las que antes fallaron. Porque ahora ha habido un ganador.
                //Para la siguiente carga, ya estarán todas activas.
                IAdNetwork.interstitialFailedNetworks.clear();

                //Forzamos a terminar el bucle (para no sortear mas de una configuracion)
                x = AdNetworks.size();
            }
        }
        // Starts the interstitial interval timer every time a draw is made, even one that chose no
        // network.
        appStarted = System.currentTimeMillis();
    }

    //Prepara manualmente una red de anuncios, esquivando las que hayan fallado
    static void prepareAnotherInterstitial() {
        // Needs a current activity; without one, no failover is attempted.
        if (!QuinielaApp.hasToShowAds() || QuinielaApp.getCurrentActivity() == null)
            return;
        init();

        //Se elige la primera red con peso que no haya fallado
        IAdNetwork selected = null;
        // Same backward scan as the banner failover, but networks with zero interstitial weight
        // are skipped, so the result is the lowest-index network that has weight and has not
        // failed.
        for (int x = AdNetworks.size()-1; x >= 0; x--) {
            IAdNetwork n = AdNetworks.get(x);
            if (!IAdNetwork.interstitialFailedNetworks.contains(n.TAG) && n.interstitialWeight > 0)
                selected = n;
        }

        if (selected != null) {
            Log.i(TAG, "[ADS] Interstitial Failover to " + selected.TAG);
            selected.prepareInterstitial();
            interstitialNetwork = selected;
        } else {
            Log.i(TAG, "[ADS] No more networks for Interstitial Failover");
        }
    }

    /**
     * Callers reach this only through displayInterstitialIfNeeded, which applies the time
     * interval.
     */
    private static void displayInterstitial() {
        if (!QuinielaApp.hasToShowAds())
            return;

        if (interstitialNetwork == null) {
            Log.i(TAG, "[ADS] No Interstitial prepared");
        } else {
            interstitialNetwork.displayInterstitial();
        }
    }

    public static boolean displayInterstitialIfNeeded() {
        if (!QuinielaApp.hasToShowAds())
            return false;

        // Returns true whenever the interval has passed, even if no interstitial was prepared and
        // nothing is shown.
        if (TimeUtils.secondsElapsed(appStarted) >= secondsToShowInterstitial) {
            displayInterstitial();
            return true;

        } else {
            if (appStarted == 0) {
                //Si la activity no ha terminado de cargar (o se ha vuelto a lanzar)
                Log.i(TAG, "[ADS] Interstitial not shown (appStarted = 0). Restarting");
                // Re-running the draw here also sets appStarted, which restarts the interval.
                AdsManager.prepareInterstitial();
            } else {
                Log.i(TAG, "[ADS] Interstitial not shown (Elapsed " + TimeUtils.secondsElapsed(appStarted) + " sec.)");
            }
        }
        return false;
    }

    /**
     * Unlike prepareInterstitial, this always makes a fresh draw and has no failed-network set, so
     * the current rewardedNetwork is replaced on every call.
     */
    public static void prepareRewarded() {
        if (!QuinielaApp.hasToShowAds())
            return;

        init();

        Log.i(TAG, "[ADS][REW] Preparing Rewarded");

        int totalWeight = 0;
        String weights = "";
        //Calculate Lottery
        for (IAdNetwork n : AdNetworks) {
            totalWeight += n.rewardedWeight;
            weights += n.rewardedWeight + " ";
        }

        int lottery = (int)Math.floor(Math.random() * totalWeight);
        Log.i(TAG, "[ADS][REW] Rewarded Lottery: " + lottery +"  [" + totalWeight + " - " + "(" + weights.trim() + ")]");

        int accumulatedWeight = 0;
        rewardedNetwork = null;
        for (int x = 0; x < AdNetworks.size(); x++) {
            IAdNetwork n = AdNetworks.get(x);
            accumulatedWeight += n.rewardedWeight;
            if (lottery < accumulatedWeight) {
                Log.i(TAG, "[ADS][REW] Preparing Rewarded from " + n.TAG);
                n.prepareRewarded();
                rewardedNetwork = n;

                //Forzamos a terminar el bucle (para no sortear mas de una compañia)
                x = AdNetworks.size();
            }
        }
    }

    /**
     * Shows the ad only after the user agrees in a confirmation dialog. The answer is logged as
     * REWARDED_SI or REWARDED_NO.
     */
    private static void displayRewarded() {
        if (!QuinielaApp.hasToShowAds())
            return;

        if (rewardedNetwork == null) {
            Log.i(TAG, "[ADS][REW] No Rewarded prepared");
        } else if (rewardedNetwork.loadedOkRewarded == false) {
            Log.i(TAG, "[ADS][REW] Rewarded not loaded");
        } else {
            Log.i(TAG, "[ADS][REW] Showing Rewarded");
            // Set before the dialog opens, so declining also restarts the two-hour wait checked by
            // displayRewardedIfNeeded.
            lastTimeShownRewarded = System.currentTimeMillis();

            if (QuinielaApp.getCurrentActivity() != null) {
                Activity activity = QuinielaApp.getCurrentActivity();
                if (activity != null) {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.remove_ads_title)
                            .content(R.string.rewarded_ad_request)
                            .positiveText(R.string.agree)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Uses the rewardedNetwork current at click time,
                                            // which a prepareRewarded call made while the dialog
                                            // was open would have replaced.
                                            rewardedNetwork.displayRewarded(activity);
                                            APIMessages.pushLog("REWARDED_SI", null);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    APIMessages.pushLog("REWARDED_NO", null);
                                }
                            })
                            .negativeText(R.string.disagree).show();
                }
            }
        }
    }

    /**
     * True only when a network was drawn and it reports loadedOkRewarded; the other two cases log
     * why and return false.
     */
    public static boolean isRewardedReady() {
        if (rewardedNetwork == null) {
            Log.i(TAG, "[ADS][REW] No Rewarded prepared");
        } else if (rewardedNetwork.loadedOkRewarded == false) {
            Log.i(TAG, "[ADS][REW] Rewarded not loaded");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Skips the confirmation dialog and the time check, and leaves lastTimeShownRewarded
     * unchanged.
     */
    public static void displayRewardedDirectly(Activity activity) {
        if (isRewardedReady()) {
            rewardedNetwork.displayRewarded(activity);
            APIMessages.pushLog("REWARDED_REQUESTED", null);
        }
    }

    /**
     * Returns true once two hours have passed since the last offer, even if displayRewarded then
     * finds nothing ready.
     */
    public static boolean displayRewardedIfNeeded() {
        if (!QuinielaApp.hasToShowAds())
            return false;

        if (TimeUtils.secondsElapsed(lastTimeShownRewarded) >= SECONDS_TO_SHOW_REWARDED) {
            displayRewarded();
            return true;
        } else {
            Log.i(TAG, "[ADS][REW] Rewarded not shown (Elapsed " + TimeUtils.secondsElapsed(lastTimeShownRewarded) + " sec.)");
        }
        return false;
    }

    /**
     * When the banner and interstitial network are the same object, the identity check stops
     * destroy from being called on it twice; pause and resume below follow the same pattern.
     */
    public static void destroy() {
        if (preparedNetwork != null)
            preparedNetwork.destroy();
        if (interstitialNetwork != null)
            if (interstitialNetwork != preparedNetwork)
                interstitialNetwork.destroy();
    }

    public static void pause() {
        if (preparedNetwork != null)
            preparedNetwork.pause();
        if (interstitialNetwork != null)
            if (interstitialNetwork != preparedNetwork)
                interstitialNetwork.pause();
    }

    public static void resume() {
        if (preparedNetwork != null)
            preparedNetwork.resume();
        if (interstitialNetwork != null)
            if (interstitialNetwork != preparedNetwork)
                interstitialNetwork.resume();
    }
}

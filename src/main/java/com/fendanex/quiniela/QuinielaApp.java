/*
 * Application subclass that keeps process-wide static state: the app context, version name,
 * billing manager, current activity, a per-activity lifecycle map and a weak reference to the main
 * activity. onCreate stores the instance and context, reads the version, registers itself for
 * activity lifecycle callbacks, scans device accounts on a single background thread and
 * initialises Firebase, Authentication and Paper. The static billing helpers forward to one
 * BillingManager, which initIAP must create before payPremium, donate, restorePurchases or
 * disposeBillingActivity are called. Ad and premium checks combine billing status with a timed
 * reward kept in Storage, and the analytics methods log Firebase events.
 */
package com.fendanex.quiniela;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fendanex.quiniela.billing.BillingManager;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.Storage;
import com.fendanex.quiniela.data.UtilsKt;
import com.fendanex.quiniela.gcm.MessageService;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.AppOpenManager;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.TimeUtils;

import io.paperdb.Paper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class QuinielaApp extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "QuinielaApp";
    private static final String REWARD = "rewardTimestamp";

    /**
     * Set in onCreate; SplashActivity passes it to AppOpenManager.
     */
    public static QuinielaApp me;
	private FirebaseAnalytics mFirebaseAnalytics;

	public static String versionName;
	/**
	 * Application context held statically so that static helpers such as onceADay can use it; it
	 * is null until onCreate runs.
	 */
	private static Context context;
	/**
	 * Created once by initIAP, then shared by every billing helper; most of them dereference it
	 * without a null check.
	 */
	private static BillingManager billingManager;
	private ExecutorService bgExecutor;

	/**
	 * Integer states stored as the values of activityStack, from CREATED through STOPPED; a
	 * destroyed activity is removed instead.
	 */
	private static final Integer CREATED = 1;
	private static final Integer STARTED = 2;
	private static final Integer RESUMED = 3;
	private static final Integer PAUSED = 4;
	private static final Integer STOPPED = 5;
	/**
	 * The most recently resumed activity, or, when none is set, the first one created or started.
	 */
	static Activity currentActivity = null;
	static HashMap<Activity, Integer> activityStack = new HashMap<>();
	public static AppOpenManager appOpenManager;

	/**
	 * Held weakly so that this static does not keep a destroyed main activity in memory;
	 * getMainActivity returns null once it is collected.
	 */
	private static WeakReference<QuinielaActivity> mainActivityRef = null;

	public static QuinielaActivity getMainActivity() {
		return mainActivityRef == null ? null : mainActivityRef.get();
	}

	public static void setMainActivity(QuinielaActivity mainActivity) {
		if (mainActivity == null)
			mainActivityRef = null;
		else
			mainActivityRef = new WeakReference<>(mainActivity);
	}

	/**
	 * Subscriptions are updated on every call, while the registration update and a new timestamp
	 * happen only when more than 24 hours have passed since "onceADay_ts". For example, a
	 * timestamp 30 hours old runs both updates and rewrites it, and one 5 hours old only updates
	 * subscriptions.
	 */
	public static void onceADay() {
		Log.d(TAG, "onceADay");
		long elapsed = TimeUtils.hoursElapsed(Storage.read("onceADay_ts", 0L));
		if (elapsed > 24) {
			MessageService.updateRegistration();
			MessageService.updateSubscriptions(context);
			Storage.write("onceADay_ts", System.currentTimeMillis());
		} else {
			MessageService.updateSubscriptions(context);
		}

		Log.d(TAG, "onceADay done");
	}

    public static Context getAppContext() {
        return context;
    }
	/**
	 * Synchronized so that concurrent first calls create a single manager; a context passed after
	 * that is ignored.
	 */
	public static synchronized void initIAP(Context context) {
		if (billingManager == null) {
			billingManager =
					new BillingManager(context);
		}
	}

	public static void initBillingClient(Activity activity) {
		// Makes sure the manager exists before it receives the activity.
		initIAP(activity);
		billingManager.initBillingClient(activity);
	}

	public static void destroyIAP() {
	}

    public static void payPremium() {
        billingManager.premium();
    }

    public static void restorePurchases(String source, Function1<? super String, Unit> callback) {
       	billingManager.restorePurchases(source, callback);
    }

	public static void logUser(String email, Function1<? super String, Unit> callback) {
		UtilsKt.userLogAsync(email, callback);
	}
    public static void donate(String sku) {
		billingManager.donate(sku);
	}

	public static void disposeBillingActivity() {
		billingManager.disposeActivity();
	}

	public static boolean isPremium() {
		// A device whose Android ID contains the hard-coded value always counts as premium;
		// otherwise premium needs an existing manager that reports it.
		if (Data.getAndroidId().contains("b4d77ba57986b5f3")) {
			return true;
		}
		return billingManager != null && billingManager.isPremium();
	}

	/**
	 * Checked in order: the same ID match means no ads, an unexpired reward means no ads, and
	 * otherwise ads show unless billing reports premium, including when no manager exists yet.
	 */
	public static boolean hasToShowAds(){
		if (Data.getAndroidId().contains("b4d77ba57986b5f3")) {
			return false;
		}
		if  (hasReward()) {
			return false;
		}
		return (billingManager == null || !billingManager.isPremium());
	}

	public static boolean hasReward() {
		// 0 is the default when no reward was ever stored; the reward is active while
		// TimeUtils.hasExpired reports false for the stored timestamp.
		long rewardTS = Storage.read("rewardTimestamp", 0L);
		return !TimeUtils.hasExpired(rewardTS);
	}

	/**
	 * The duration passed is 2 * 60 * 60 * 1000 = 7,200,000 ms; hasReward reads back the expiry
	 * stored under the same key.
	 */
	public static void setReward() {
		// 2 hours
		Storage.write("rewardTimestamp", TimeUtils.getExpireTS(2 * 60 * 60 * 1000));
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static QuinielaActivity getCurrentQuinielaActivity() {
		if (currentActivity instanceof QuinielaActivity) {
			return (QuinielaActivity) currentActivity;
		}
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance and context are assigned first so that anything started later in onCreate,
		// and the static helpers, can already reach them.
		me = this;
		context = getApplicationContext();
		// One background thread, used here for the account scan so that AccountManager is not
		// queried on the main thread.
		bgExecutor = Executors.newSingleThreadExecutor();
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    // Fallback shown when the package lookup fails.
		    versionName = "?.??";
		}

		// Registered during onCreate, before any activity is created, so every activity is tracked
		// from its first callback.
		registerActivityLifecycleCallbacks(this);

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		bgExecutor.execute(this::logUser);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		FirebaseApp.initializeApp(this);

		Authentication.init();

		// Init paperdb
		Paper.init(context);
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex is installed in attachBaseContext, which runs before onCreate, so secondary dex
		// classes are loadable by the time onCreate runs.
		MultiDex.install(this);
	}
	/**
	 * Keeps the name of the last account that matches the email pattern in Data.possibleEmail and
	 * sets the Crashlytics AndroidId key for each match; with no matching account neither is set.
	 */
	private void logUser() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] emailAccounts = AccountManager.get(context).getAccounts();

		for (Account emailAccount : emailAccounts) {
			if (emailPattern.matcher(emailAccount.name).matches()) {
				Data.possibleEmail = emailAccount.name;
				FirebaseCrashlytics.getInstance().setCustomKey("AndroidId", Data.getAndroidId());
			}
		}
	}
	/**
	 * Screen views are logged as SELECT_CONTENT events with content type "SCREEN" and the screen
	 * name as item id.
	 */
	public void hit(String screenName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
 		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SCREEN");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	/**
	 * Unlike hit, the event name itself is actionName, with content type "ACTION".
	 */
	public void action(String actionName) {
    	Bundle bundle = new Bundle();
    	bundle.putString(FirebaseAnalytics.Param.ITEM_ID, actionName);
     	bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ACTION");
    	mFirebaseAnalytics.logEvent(actionName, bundle);
     }

	/**
	 * The item id is fixed to "penyaClick" and the name is carried in the content-type parameter.
	 */
	public void penyaClick(String penyaName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "penyaClick");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, penyaName);
		mFirebaseAnalytics.logEvent("penyaClick", bundle);
	}
	@Override
	public void onTerminate() {
		Authentication.deinit();
		// shutdownNow interrupts the running account scan, if any, and drops queued work; the
		// field is then cleared.
		if (bgExecutor != null) {
			bgExecutor.shutdownNow();
			bgExecutor = null;
		}

		super.onTerminate();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Each callback overwrites this activity's state, so the map holds only its latest state.
		activityStack.put(activity,CREATED);
		// Created and started set currentActivity only when it is empty, while resumed always sets
		// it; a paused or stopped activity stays current until another resumes or it is destroyed.
		if (currentActivity == null) {
			currentActivity = activity;
		}
		Log.d(TAG, "[LIFEFCYLE] Created " + activity.getLocalClassName());
		// New edgeToEdge method
    	if (activity instanceof ComponentActivity) {
			try {
				EdgeToEdge.enable((ComponentActivity) activity);
			} catch (Throwable t) {
				Log.w(TAG, "EdgeToEdge.enable(activity) failed", t);
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		activityStack.put(activity,STARTED);
		if (currentActivity == null) {
			currentActivity = activity;
		}
		Log.d(TAG, "[LIFEFCYLE] Started " + activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activityStack.put(activity, RESUMED);
		currentActivity = activity;
		Log.d(TAG, "[LIFEFCYCLE] Resumed " + activity.getLocalClassName());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		activityStack.put(activity, PAUSED);
		Log.d(TAG, "[LIFEFCYLE] Paused " + activity.getLocalClassName());
	}

	@Override
	public void onActivityStopped(Activity activity) {
		activityStack.put(activity, STOPPED);
		Log.d(TAG, "[LIFEFCYLE] Stopped " + activity.getLocalClassName());

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Log.d(TAG, "[LIFEFCYLE] onActivitySaveInstanceState " + activity.getLocalClassName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activityStack.remove(activity);
		// Cleared only when the destroyed activity is the current one, so destroying a background
		// activity leaves currentActivity untouched.
		if (currentActivity == activity) {
			currentActivity = null;
		}
		Log.d(TAG, "[LIFEFCYLE] Destroyed " + activity.getLocalClassName());
	}

}

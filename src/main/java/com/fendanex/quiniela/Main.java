/*
 * Runs the app's main screen: it shows the displayed quiniela's 15 matches, the user's saved
 * tickets with their prizes, the published prize breakdown, peñas and prize estimates. addResults
 * rebuilds all of this from the static state in Data whenever data changes, the screen resumes or
 * the user pages with the prev/next buttons. Background loads go through one worker thread that
 * drains a static task queue and reports progress on the toolbar refresh item and a horizontal
 * progress bar. onCreate runs a fixed boot sequence and handles incoming links with the http,
 * quiniela and quinielachat schemes. The activity registers as a Data listener in onResume and
 * unregisters in onPause.
 */
package com.fendanex.quiniela;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.fendanex.models.BoletoItem;
import com.fendanex.models.DataItem;
import com.fendanex.models.HeaderItem;
import com.fendanex.models.LinkItem;
import com.fendanex.models.MatchItem;
import com.fendanex.models.Penyas;
import com.fendanex.models.SeparatorItem;
import com.fendanex.models.TextItem;
import com.fendanex.models.TopQuini;
import com.fendanex.models.User;
import com.fendanex.quiniela.data.APIMessages;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.DBAdapter;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaChange;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.data.Storage;
import com.fendanex.quiniela.data.UnreadMessages;
import com.fendanex.quiniela.feature.estimation.model.EstimationData;
import com.fendanex.quiniela.feature.estimation.model.EstimationRange;
import com.fendanex.quiniela.gcm.MessageService;
import com.fendanex.quiniela.network.InstallNotificator;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.NetStatus;
import com.fendanex.quiniela.views.BadgeDrawable;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.quiniela.worker.UpdateLiveWorker;
import com.fendanex.utils.AdsManager;
import com.fendanex.utils.Authentication;
import com.fendanex.utils.ChangeLogDialog;
import com.fendanex.utils.Consent;
import com.fendanex.utils.MyPreferences;
import com.fendanex.utils.PackageUtils;
import com.fendanex.utils.Porra;
import com.fendanex.utils.Promotion;
import com.fendanex.utils.SimpleEula;
import com.fendanex.utils.StringUtils;
import com.fendanex.utils.TimeUtils;
import com.fendanex.views.TypefaceSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements TaskQueue through queue() and QuinielaDataListener through onDataChange. Almost
 * everything on screen comes from the static fields Data.qdDisp, Data.qdList and Data.qdIdx, so
 * paging and refreshing change that shared state rather than fields of this instance.
 */
public class Main extends QuinielaActivity implements TaskQueue, QuinielaDataListener {

	/**
	 * Request code that onActivityResult checks; a RESULT_CANCELED answer for it makes AdsManager
	 * try once more to show an interstitial.
	 */
	public static final int INTERSTITIAL_CHECK = 1;

	private static final String TAG="Main";

	/**
	 * Template used by requestJoinChat, which fills in the _USERID_, _GROUPID_ and _KEY_ tokens;
	 * only the group id is URI-encoded before it is inserted.
	 */
	private static final String URL_JOIN_CHAT="https://chat.appmaker.example/q/comments/gr_ag.php?apikey=API_KEY_PLACEHOLDER&key=_KEY_&groupid=_GROUPID_&userid=_USERID_";

	/**
	 * Ticket name passed to every MatchItem row. addResults copies Data.selectedQuini into it when
	 * that value is set, is not "<Nueva>" and differs from it; if the field is still null, it
	 * takes the ticket with the most hits.
	 */
	public String currentKey=null;

    /**
     * Minimum age in milliseconds of qdDisp.lastUpdated before refreshData queues a new live load
     * for a quiniela that is not live.
     */
    private static final long REFRESH_DELAY = 10000L; // 10 seconds
    
	/**
	 * Set to true only when the user confirms the exit dialog in onOptionsItemSelected.
	 */
	protected boolean exiting=false;
	/**
	 * Worker thread that drains taskQueue; it is null while no worker exists and is created and
	 * cleared only while the Main monitor is held.
	 */
	private Thread background;
    private LinearLayout mainLayout;
	private ImageButton buttonNext;
	private ImageButton buttonPrev;
	private TextView titleText;
	private MenuItem refresh;
    /**
     * One-shot flag read in onWindowFocusChanged; it is cleared before the showcase over the user
     * menu item is shown.
     */
    public static boolean showProfileHelp;
	private Penyas penyaData;
	/**
	 * Time of the last home tap in a streak; with clicksTitle it counts rapid taps that open the
	 * hidden menu.
	 */
	long lastClickTitle=0;
	int clicksTitle=0;
    private MenuItem groupmenu;
    /**
     * Puts the count into the R.id.ic_group_badge layer of the given LayerDrawable. An existing
     * BadgeDrawable in that layer is reused, so repeated updates only change its count and do not
     * add new layers.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_badge);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate() before the layer is replaced keeps this change from spreading to other
        // drawables that share state loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_group_badge, badge);
    }

	/**
	 * Static, so every Main instance adds to and drains the same queue. queue() adds while holding
	 * the Main lock, but the worker polls without it, which is why a concurrent queue is used.
	 */
	public static ConcurrentLinkedQueue<Task> taskQueue=new ConcurrentLinkedQueue<Task>();
	/**
	 * Makes the notification permission check run only on this instance's first gain of window
	 * focus.
	 */
	private boolean hasRequestedPermission=false;

	/**
	 * Can be called from any thread. It creates the worker lazily, adds the task, and starts the
	 * worker only if it has not been started yet (isAlive is false for an unstarted thread). The
	 * method is synchronized on the same monitor the worker takes when it finishes. So either the
	 * worker sees the new task in its final isEmpty check, or queue sees background as null and
	 * builds a fresh thread.
	 */
	@Override
	public synchronized void queue(Runnable r, String name) {
		if (background==null) {
			createBckThread();
		}
		Task t=new Task(r, name);
		taskQueue.add(t);
		if (background!=null && !background.isAlive()) {
			background.start();
			Log.i(TAG, "Thread Started");
		}
	}

	/**
	 * Builds the worker but does not start it. For each polled task it turns on the spinner,
	 * reports progress counting that task as running, runs it, then polls the next one. Traced
	 * with tasks A, B and C queued: after polling A the bar shows 0 of 3 (0 done + 2 queued + 1
	 * running); after A it shows 1 of 3; after C the poll returns null and it shows 3 of 3, which
	 * hides the progress UI.
	 */
	private void createBckThread() {
		background = new Thread(() -> {
                    Task t=taskQueue.poll();
                    while (t!=null) {
                        enableProgress();
                        updateProgress(true);
                        t.r.run();
                        tasksDone++;
                        t=taskQueue.poll();
                        updateProgress(t!=null);
                    }
                    // Under queue's lock: a task queued after the last poll gets a new thread.
                    synchronized (Main.this) {
                        // Resetting tasksDone makes the next batch's bar count from zero instead
                        // of adding to the finished batch.
                        background=null;
                        tasksDone=0;
                        if (!taskQueue.isEmpty()) {
                            // The replacement thread is started while the lock is still held, so a
                            // concurrent queue() sees a non-null, live background and does not
                            // start a second worker.
                            createBckThread();
                            background.start();
                        }
                    }
        });
	}

	/**
	 * Number of tasks the current worker has finished; added to taskQueue.size() it gives the
	 * progress bar's maximum.
	 */
	private int tasksDone=0;
	/**
	 * Records that progress was requested before the options menu existed; onCreateOptionsMenu
	 * replays it once the refresh item is available.
	 */
	private boolean pendingRefresh=false;

	/**
	 * Can be called from the worker thread. The swap to the indeterminate progress layout is
	 * posted to the UI thread. Without a menu item yet, the request is only remembered in
	 * pendingRefresh.
	 */
	@Override
	public void enableProgress() {
		Log.i(TAG, "enableProgress");
		if (refresh!=null) {
				runOnUiThread(() -> MenuItemCompat.setActionView(refresh, R.layout.actionbar_indeterminate_progress));
		} else {
			Log.i(TAG, "refresh is null");
			pendingRefresh=true;
		}
	}

	/**
	 * Computes the counts on the calling worker thread and posts them to the UI thread. setTotal
	 * adds one for the task that has just been polled and is therefore no longer in the queue.
	 */
	private void updateProgress(boolean setTotal) {
        if (taskQueue==null) return;
		ProgressBar pb=null;
		try {
			pb=findViewById(R.id.progressbar_h);
		} catch(NullPointerException e) {
			Log.e(TAG, "[TASKS] ProgressBar cannot be found");
		}
		if (pb!=null) {
			final int total=tasksDone+taskQueue.size()+(setTotal?1:0);
			final int done=tasksDone;
			final ProgressBar fpb=pb;
			runOnUiThread(() -> {
                        fpb.setMax(total);
                        fpb.setProgress(done);
                        // done equals total only when no task is running and none is waiting, so
                        // this is where the spinner stops.
                        if (total==done) {
                            disableProgressUI();
                        }
                    });
		}
	}

	/**
	 * Clears any animation and the action view so the plain refresh icon comes back. If the menu
	 * does not exist yet, it drops a pending request so a later menu creation does not show a
	 * spinner.
	 */
	public void disableProgressUI() {
		if (refresh!=null) {
			if (MenuItemCompat.getActionView(refresh)!=null) {
				MenuItemCompat.getActionView(refresh).clearAnimation();
			}
			MenuItemCompat.setActionView(refresh, null);
		} else if (pendingRefresh) {
			pendingRefresh=false;
		}
	}

	/**
	 * Turns each file into a content URI through the FileProvider authority taken from resources
	 * and sends them all in one ACTION_SEND_MULTIPLE intent. filesAttach must not be null; an
	 * empty array sends an intent with an empty stream list.
	 */
	public static void email(Context context, String emailTo, String subject, String body, File[] filesAttach) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (File f : filesAttach) {
			Uri u = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority),f);
			uris.add(u);
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		context.startActivity(intent);
	}

	/**
	 * The boot sequence runs in a fixed order. The layout and controls come first because
	 * addResults and the paging buttons use them. The version check comes before the EULA and the
	 * data loads, then notifications start, then incoming links are handled. Ads, promotion,
	 * badges and peñas follow, and finally notification launches are handled. Each step's duration
	 * is logged under [BOOT].
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.a_main, getString(R.string.app_name), true, true);
		QuinielaApp.setMainActivity(this);

		mainLayout = findViewById(R.id.mainLayout);

		// Lanza en background las operaciones que solo se pueden hacer en background
		Executors.newSingleThreadExecutor().execute(QuinielaApp::onceADay);

		long time1 = System.currentTimeMillis();
		// The Play Services result is only logged; no branch below depends on it.
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (ret==ConnectionResult.SUCCESS) {
			Log.i(TAG, "[ADS] Google Play Services: SUCCESS");
		}
		if (ret==ConnectionResult.SERVICE_MISSING) {
			Log.i(TAG, "[ADS] Google Play Services: SERVICE_MISSING");
		}
		if (ret==ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
			Log.i(TAG, "[ADS] Google Play Services: SERVICE_VERSION_UPDATE_REQUIRED");
		}
		if (ret==ConnectionResult.SERVICE_DISABLED) {
			Log.i(TAG, "[ADS] Google Play Services: SERVICE_DISABLED");
		}
		if (ret==ConnectionResult.SERVICE_INVALID) {
			Log.i(TAG, "[ADS] Google Play Services: SERVICE_INVALID");
		}
		
		Log.i(TAG, "[BOOT] Start");
		long time2 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Start: "+(time2-time1));
		
		Data.purgeLastUpdates(this);

		setControls();
		long time3 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Set Content View: "+(time3-time2));
		
		// Read before isNewAfterInstall overwrites lastVersionCodeSaved, so checkPurchases
		// receives the version stored by the previous launch.
		String lastSaved = MyPreferences.getValue(this, "lastVersionCodeSaved");
		// isNewAfterInstall has side effects (it stores the version and the update time and sets
		// Data flags), so it must run once per onCreate, before the data loads that may read those
		// flags.
		if (isNewAfterInstall()) {
			newAfterInstall();
		}
		SimpleEula eula = new SimpleEula(this);
		eula.show(false);

		changelog();

        Consent.Companion.init(this);

		long time4 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Show Change Log: "+(time4-time3));

		Data.readParams(this);
		long time5 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Read Params: "+(time5-time4));
				
		Data.initialLoad(this, this);
		long time5a = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Initial Load: "+(time5a-time5));
		
		// Whether the cache was read only changes which timing message is logged and, in debug
		// mode, shown as a toast.
		boolean ok = Data.readData(this);
		long time5b = System.currentTimeMillis();
		if (ok) {
			Log.i(TAG, "[BOOT] Read from Cache: "+(time5b-time5a));
			showMessage("[BOOT] Read from Cache: "+(time5b-time5a));
		} else {
			Log.i(TAG, "[BOOT] Not reading Cache: "+(time5b-time5a));
			showMessage("[BOOT] Not reading Cache: "+(time5b-time5a));
		}
		
		Data.initialDataLoad(this, this);
		long time6 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Initial Data Load: "+(time6-time5b));

		Data.clasifDataLoad(this, this);

        long time6extra = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Clasif Data Load: "+(time6extra-time6));

		Data.checkPurchases(this, lastSaved);

		long time7 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Queue refresh: "+(time7-time6));		
		
		Data.startNotifications(this);
		long time8 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Start Alarm Manager: "+(time8-time7));

		// Shared quiniela
		Intent intent = getIntent();
		Uri data = intent.getData();

		// Link dispatch: http links use the fragment as the import id. quiniela links use the
		// scheme-specific part with every slash removed, so "//abc/" becomes "abc". quinielachat
		// links use the same cleanup but offer to join a chat group. onNewIntent repeats this
		// logic for links that arrive while the activity exists.
		if (data!=null) {
			String scheme = data.getScheme();
			String s = data.getSchemeSpecificPart();
			String f = data.getFragment();
			Log.i(TAG, "[INIT] scheme: "+scheme);
			Log.i(TAG, "[INIT] schemePart: "+s);
			Log.i(TAG, "[INIT] frag:"+f);

			if ("http".equals(scheme)) {
				if (f!=null) importFromWeb(f);
			} else if ("quiniela".equals(scheme)) {
				if (s!=null) importFromWeb(s.replace("/",""));
			} else if ("quinielachat".equals(scheme)) {
				if (s!=null) joinChat(s.replace("/",""));
			}
        } else {
        	Log.i(TAG, "[INIT] : Nada que importar");
		}
		long time9 = System.currentTimeMillis();
		Log.i(TAG, "[BOOT] Shared quinielas: "+(time9-time8));
		Log.i(TAG, "[BOOT] onCreate finished");
		
		QuinielaApp.initIAP(this);

        // Ads are reset and an interstitial and a rewarded ad are preloaded only when QuinielaApp
        // says ads must be shown. The showAds extra is cleared only if an interstitial was
        // actually displayed, so the retained intent can trigger another attempt later.
        if (QuinielaApp.hasToShowAds()) {
            AdsManager.reset();

            AdsManager.prepareInterstitial();
            AdsManager.prepareRewarded();

            final Intent intentAds = getIntent();
            if(intentAds.getBooleanExtra("showAds", false)) {
                if (AdsManager.displayInterstitialIfNeeded()) {
                    getIntent().putExtra("showAds", false);
                }
            }
        }

		// The promotion check runs only after the EULA has been accepted; a new SimpleEula
		// instance answers the question.
		SimpleEula eulab = new SimpleEula(this);
		if(eulab.wasAccepted(false)) {
			Log.d(TAG, "[PROMO] Promotion check");
			Promotion.showPromotion(Main.this);
		} else {
			Log.d(TAG, "[PROMO] EULA not accepted");
		}

		Porra.updatePorra(this);

		Data.checkToLoadExternalData(this);

		Data.processCommentsJson(false);

        Glide.get(this).clearMemory();
        // Clear disk cache in background
        Thread bckgLoader=new Thread(() -> Glide.get(Main.this).clearDiskCache());
        // Memory cache is cleared on the UI thread, while Glide's disk cache clearing must run off
        // the main thread, hence the separate thread.
        bckgLoader.start();

        // Badges are fetched only for a logged-in user with a non-empty id. Any failure while
        // parsing the user or listing new badges, including a null user, is logged and ignored.
        String userId = Authentication.getUserId();
        if (userId!=null && !userId.isEmpty()) {
        	APIMessages.getUserInfo(userId, new APIMessages.APICallback() {
				@Override
				public void callback(String response) {
					Gson gson = new Gson();
					try {
						User user = gson.fromJson(response, User.class);
						List<Badge> badges = Badge.getNewBadges(Main.this, user.getBadges());
						for (Badge b : badges) {
							Badge.showBadge(Main.this, b);
						}
					} catch(Exception e) {
						Log.e(TAG, "Error getting badges", e);
					}
				}
			});
		}

		// Peñas need a displayed quiniela with a jornada; onResume and the paging methods make the
		// same check before calling loadPenyas.
		if (Data.qdDisp!=null && Data.qdDisp.jornada!=null) {
			loadPenyas(Data.qdDisp.jornada);
		}

		checkIfCameFromNotification(getIntent());
	}

	/**
	 * Acts only when fromNotification is true and both team names are present. It resets the
	 * chat's message counter when a chatId is given and opens MatchDetail, or Foro when the foro
	 * extra is true, passing every extra along. The two flags are then removed from the intent so
	 * the same intent does not open the screen again on a later call.
	 */
	private void checkIfCameFromNotification(Intent intent) {
		String homeTeam = intent.getStringExtra("homeName");
		String awayTeam = intent.getStringExtra("awayName");

		if (intent.getBooleanExtra("fromNotification", false) && homeTeam != null && awayTeam != null) {
			String chatId = intent.getStringExtra("chatId");
			if (chatId != null) Storage.resetMessageCounter(chatId);
			Intent myIntent = new Intent(this, MatchDetail.class);
			Bundle b = intent.getExtras();

			if (b != null) {
                if (b.getBoolean("foro", false)) {
                	myIntent = new Intent(this, Foro.class);
				}
				myIntent.putExtras(b);
				this.startActivity(myIntent);
				intent.removeExtra("fromNotification");
                intent.removeExtra("foro");
			}
		}
	}

	/**
	 * Clears the stored peñas and issues two requests for the jornada: published peñas, then
	 * results. Each callback parses on the UI thread, stores the result if nothing is stored yet
	 * or merges it into what is stored, and redraws through addResults. Because both merge into
	 * the same field, either response may arrive first.
	 */
	public void loadPenyas(String jornada) {
		penyaData = null;
		APIMessages.getPenyasPublish(jornada, new APIMessages.APICallback() {
			@Override
			public void callback(String response) {
				runOnUiThread(() -> {
					if (response == null) {
						Log.d(TAG, "[PEÑAS] Penyas publish not found for " + jornada);
					} else {
						try {
							synchronized (this) {
								Log.d(TAG, "[PEÑAS] Penyas publish start");
								Gson gson = new Gson();
								// This local variable shadows the field; Main.this.penyaData is
								// the stored value being filled or merged.
								Penyas penyaData = gson.fromJson(response, Penyas.class);
								if (Main.this.penyaData == null) {
									Main.this.penyaData = penyaData;
								} else {
									// Comprobamos que al menos se haya podido parsear
									if (penyaData!=null) {
										Main.this.penyaData.merge(penyaData);
									} else {
										Log.e(TAG, "[PEÑAS] Error setting Penyas: "+response);
										Data.addLastUpdate(Main.this, "[PEÑAS] Error setting Penyas: "+response);
									}
								}
								// The publish callback redraws only when something is stored; the
								// results callback below redraws even if parsing left the field
								// null.
								if (Main.this.penyaData != null) {
									Log.d(TAG, "[PEÑAS] Penyas found: " + Main.this.penyaData.getPenyas().size());
									addResults(Data.qdDisp);
									Log.d(TAG, "[PEÑAS] Penyas publish end: "+Main.this.penyaData.toString());
								}
							}
						} catch (JsonSyntaxException e) {
							Log.d(TAG, "[PEÑAS] Error setting Penyas");
						}
					}
				});
			}
		});
		try {
			// Sleeps 100 ms on the calling thread, which is the UI thread when called from
			// onCreate, onResume or paging, between issuing the two requests.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		APIMessages.getPenyasResults(jornada, new APIMessages.APICallback() {
			@Override
			public void callback(String response) {
				runOnUiThread(() -> {
					if (response == null) {
						Log.d(TAG, "[PEÑAS] Penyas result not found for " + jornada);
					} else {
						try {
							synchronized (this) {
								Log.d(TAG, "[PEÑAS] Penyas result start");
								Gson gson = new Gson();
								Penyas penyaData = gson.fromJson(response, Penyas.class);
								if (Main.this.penyaData == null) {
									Main.this.penyaData = penyaData;
								} else {
									if (penyaData!=null) {
										Main.this.penyaData.merge(penyaData);
									}
								}
								addResults(Data.qdDisp);
								Log.d(TAG, "[PEÑAS] Penyas result end: "+Main.this.penyaData);
							}
						} catch (JsonSyntaxException e) {
							Log.d(TAG, "[PEÑAS] Error setting Penyas");
						}
					}
				});
			}
		});
	}

	/**
	 * Returns true when the running version name differs from the stored one, or when it is the
	 * same but the package's lastUpdateTime is newer than the stored time. A stored version that
	 * is empty or one of the listed names also triggers a broadcast asking the launcher to add a
	 * home shortcut to SplashActivity. nuevaVersion is set on every version change, and
	 * nuevaInstalacion only when nothing was stored before. The update time is stored only in the
	 * same-version branch.
	 */
	private boolean isNewAfterInstall() {
		String verName = Data.getAppVersion();
		long lastUpdateTime = getLastUpdate();
		String savedVersion = MyPreferences.getValue(this, "lastVersionCodeSaved");
		long savedTime = MyPreferences.getLong(this, "lastUpdateTime");
		if (!verName.equals(savedVersion)) {
			Log.i(TAG, "[NEW_AFTER_INSTALL] New install: "+savedVersion+ " -> "+verName);
			if ("".equals(savedVersion) || "1.9736".equals(savedVersion) || "1.972".equals(savedVersion) ||
					"1.9730".equals(savedVersion) ||
					"1.9732".equals(savedVersion) ||
					"1.9734".equals(savedVersion) ||
					"1.9733".equals(savedVersion) ||
					"1.9735".equals(savedVersion)) {
				Log.i(TAG, "[NEW_AFTER_INSTALL] First install");
				Log.d(TAG, "[INSTALL] Installing shortcuts");
                Intent shortcutIntent = new Intent(this, SplashActivity.class);
                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.quiniela));
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);
			}

			MyPreferences.setValue(this, "lastVersionCodeSaved", verName);
			if (savedVersion==null || "".equals(savedVersion)) {
				Data.nuevaInstalacion=true;
			}
			Data.nuevaVersion=true;
			return true;
		} else {
			if (lastUpdateTime > savedTime) {
				Log.i(TAG, "[NEW_AFTER_INSTALL] New install update: " + lastUpdateTime);
				MyPreferences.setValue(this, "lastUpdateTime", lastUpdateTime);
				return true;
			}
			Log.i(TAG, "[NEW_AFTER_INSTALL] Not new install: "+savedVersion+" ["+lastUpdateTime+"]");
			return false;
		}
	}

	/**
	 * Removes the stored update timestamps noquini_update, qjson_update, lastsavedstatsmain,
	 * diccVersion, TV-update and BE-update, and resets the database update flag. It deletes stored
	 * quinielas matching each pattern from "%2011" to "%2020", then the ones removeWrongQuinielas
	 * selects. Finally it refreshes the messaging registration and reports the new version.
	 */
	private void newAfterInstall() {
		MyPreferences.removeValue(this, "noquini_update");
		MyPreferences.removeValue(this, "qjson_update");
		MyPreferences.removeValue(this, "lastsavedstatsmain");
		MyPreferences.removeValue(this, "diccVersion");
		Log.i(TAG, "[VER] diccVersion reset on new install");
		Data.getDBAdapter(this).resetUpdateFlag();
		Log.i(TAG, "[NEW_AFTER_INSTALL]  v="+Data.getAppVersion());
		DBAdapter db = Data.getDBAdapter(this);
		Log.i(TAG, "[RWQ] Borrando quinielas antiguas");
		db.removeOldQuinielas("%2011");
		db.removeOldQuinielas("%2012");
		db.removeOldQuinielas("%2013");
		db.removeOldQuinielas("%2014");
		db.removeOldQuinielas("%2015");
		db.removeOldQuinielas("%2016");
		db.removeOldQuinielas("%2017");
		db.removeOldQuinielas("%2018");
		db.removeOldQuinielas("%2019");
		db.removeOldQuinielas("%2020");
		db.removeWrongQuinielas();

		MessageService.updateRegistration();
		MyPreferences.removeValue(this, "TV-update");
		MyPreferences.removeValue(this, "BE-update");

		InstallNotificator.Companion.notifyNewVersion();

	}
	
	/**
	 * Returns 0 when the package cannot be found; isNewAfterInstall then only reports true if the
	 * stored time is negative.
	 */
	private long getLastUpdate() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * setIntent makes later getIntent() calls return the new intent. Its link and notification
	 * extras are handled exactly as in onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
		// Shared quiniela
        Uri data = intent.getData();
        if (data!=null) {
        	String scheme = data.getScheme();
			String s = data.getSchemeSpecificPart();
			String f = data.getFragment();
            Log.i(TAG, "[INIT] scheme: "+scheme);
            Log.i(TAG, "[INIT] schemePart: "+s);
            Log.i(TAG, "[INIT] frag:"+f);

            if ("http".equals(scheme)) {
            	if (f!=null) importFromWeb(f);
			} else if ("quiniela".equals(scheme)) {
				if (s!=null) importFromWeb(s.replace("/",""));
			} else if ("quinielachat".equals(scheme)) {
				if (s!=null) joinChat(s.replace("/",""));
			}
        } else {
        	Log.i(TAG, "[INIT] : Nada que importar");
		}

		checkIfCameFromNotification(intent);
	}	

	/**
	 * Redraws from Data.qdDisp before anything else, then checks for a new version, updates the
	 * group badge and registers for data changes. Peñas are requested again here as well, so a
	 * first launch requests them from both onCreate and onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "[BUG.ADDRESULTS] onResume");
		addResults(Data.qdDisp);

		Log.i(TAG, "[BOOT] check New Version");
		checkNewVersion();
		Log.i(TAG, "[BOOT] onResume finished");
		Log.i(TAG, "favoritoMostrado = " );
		Log.i(TAG, "Data.favorito = " +Data.favorito);

		Log.i(TAG, "Setting screen name: " + "Main");

		updateGroupCounter();
		hit();

		Data.registerListener(this);
		if (Data.qdDisp!=null && Data.qdDisp.jornada!=null) {
			loadPenyas(Data.qdDisp.jornada);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// The showcase needs the R.id.menu_user view to exist; if the menu has not been laid out
		// yet, the flag is still consumed and no help is shown.
		if (hasFocus) {
			if (showProfileHelp) {
				showProfileHelp=false;
				View v=findViewById(R.id.menu_user);
				if (v!=null) {
					showCase(R.id.menu_user, "Registro", "Accede a tu area personal en cualquier momento para registrarte!");
					overrideFonts();
				}
			}
			if (!hasRequestedPermission) {
				checkNotificationPermission();
				hasRequestedPermission=true;
			}
		}
	}
	
	/**
	 * Runs checkStats on every start, including returns from other activities.
	 */
	@Override
	public void onStart() {
		super.onStart();
		checkStats();
	}
	
	/**
	 * Unregistering here means this activity no longer gets onDataChange callbacks while it is
	 * paused.
	 */
	@Override
    protected void onPause() {
        super.onPause();
		Data.unregisterListener(this);
    }

	/**
	 * Must run before addResults or buttonsVisibility, which use buttonNext, buttonPrev and
	 * titleText.
	 */
	private void setControls() {
		buttonNext=findViewById(R.id.next);
		buttonNext.setOnClickListener(v -> setNextQuini());
		buttonPrev=findViewById(R.id.prev);
		buttonPrev.setOnClickListener(v -> setPrevQuini());
		titleText=findViewById(R.id.titleText);
	}

	/**
	 * Hides prev at index 0 and next at the last index. With qdList of size 3 and qdIdx of 2, next
	 * is hidden and prev is visible; with a single quiniela both are hidden.
	 */
	public void buttonsVisibility() {
		if (Data.qdIdx==0) {
				buttonPrev.setVisibility(View.INVISIBLE);
		} else {
			buttonPrev.setVisibility(View.VISIBLE);
		}
		if (Data.qdIdx==Data.qdList.size()-1) {
			buttonNext.setVisibility(View.INVISIBLE);
		} else {
			buttonNext.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves one quiniela forward in Data.qdList. Past the end, the index is clamped back and
	 * nothing is reloaded or redrawn. Otherwise it switches qdDisp, clears the in-progress
	 * quiniela, queues a refresh without the date check and redraws. Peñas are reloaded in both
	 * cases when a jornada is known.
	 */
	protected void setNextQuini() {
		Data.changeQuini=false;

		Data.qdIdx++;
		if (Data.qdIdx>=Data.qdList.size()) {
			Data.qdIdx=Data.qdList.size()-1;
		} else {
			Data.qdDisp=Data.qdList.get(Data.qdIdx);
			Data.clearOnProgressQuini();
			refreshData(false);
			Log.d(TAG, "[BUG.ADDRESULTS] setNextQuini");
			addResults(Data.qdDisp);
		}
		if (Data.qdDisp!=null && Data.qdDisp.jornada!=null) {
			loadPenyas(Data.qdDisp.jornada);
		}
	}

	/**
	 * Mirror of setNextQuini going backwards. Below zero, the index is clamped to 0 with no
	 * redraw; here the in-progress quiniela is cleared before qdDisp is switched.
	 */
	protected void setPrevQuini() {
		Data.changeQuini=false;

		Data.qdIdx--;
		if (Data.qdIdx<0) {
			Data.qdIdx=0;
		} else {
			Data.clearOnProgressQuini();

			Data.qdDisp=Data.qdList.get(Data.qdIdx);
			refreshData(false);
			Log.d(TAG, "[BUG.ADDRESULTS] setPrevQuini");
			addResults(Data.qdDisp);
		}
		if (Data.qdDisp!=null && Data.qdDisp.jornada!=null) {
			loadPenyas(Data.qdDisp.jornada);
		}
	}

	/**
	 * Every submenu title is upper-cased, set in the narrow sans font and sized 20 (in dp, since
	 * the span's second argument is true). requireNonNull throws if the options item has no
	 * submenu. The refresh and group items are captured here, a pending progress request is
	 * replayed, and either the premium item or the donation item is shown, depending on
	 * QuinielaApp.isPremium().
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        Log.i(TAG, "Menu Main");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);
		MenuItem opciones=menu.findItem(R.id.menu_options);
		SubMenu submenu=opciones.getSubMenu();
		for(int i=0;i<Objects.requireNonNull(submenu).size();i++) {
			MenuItem itemsub=submenu.getItem(i);
			SpannableString newTitle = new SpannableString(Objects.requireNonNull(itemsub.getTitle()).toString().toUpperCase());
			newTitle.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			newTitle.setSpan(new AbsoluteSizeSpan(20, true),0,newTitle.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			itemsub.setTitle(newTitle);
		}
		refresh=menu.findItem(R.id.menu_refresh);
		if (pendingRefresh) {
			enableProgress();
			pendingRefresh=false;
		}

		groupmenu = menu.findItem(R.id.menu_group);
		updateGroupCounter();

        MenuItem premium=menu.findItem(R.id.premium);
        MenuItem donacion=menu.findItem(R.id.donacion);
        if (QuinielaApp.isPremium()) {
            premium.setVisible(false);
            donacion.setVisible(true);
        } else {
            premium.setVisible(true);
            donacion.setVisible(false);
        }
		return true;
	}

	/**
	 * Returns true for every id, including ones not listed, so no item falls through to the
	 * superclass handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.i(TAG, "[MENU] Item Selected: "+item.getItemId());
		int itemid = item.getItemId();

		if (itemid == R.id.prefs) {
			startActivity(new Intent(this, Preferences.class));
			return true;
		} else if (itemid == R.id.changes) {
			new ChangeLogDialog(this).show();
			return true;
		} else if (itemid == R.id.shareimage) {
			shareImage();
			return true;
		} else if (itemid == R.id.sharegroup) {
            shareGroupSelection();
            return true;
		} else if (itemid == R.id.misquinielas) {
			startActivity(new Intent(this, MisQuinielas.class));
			return true;
		} else if (itemid == R.id.puntuanos) {
			// The market URI is opened only if at least one activity resolves it; otherwise the
			// failure is only logged.
			Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
			PackageManager pm = getPackageManager();
			List<ResolveInfo> resultList = pm.queryIntentActivities(goToMarket, 0);
			if (!resultList.isEmpty()) {
				startActivity(goToMarket);
			} else {
				Log.e(TAG, "No se puede abrir el Market");
			}
			return true;
		} else if (itemid == R.id.donar) {
			startActivity(new Intent(this, Donar.class));
			return true;
		} else if (itemid == R.id.premium || itemid == R.id.donacion) {
			startActivity(new Intent(this, Tienda.class));
			return true;
		} else if (itemid == R.id.clasificacion) {
			startActivity(new Intent(this, Clasificaciones.class));
			return true;
		} else if (itemid == R.id.exit) {
			// Confirming the exit stops the live update worker, unsubscribes from every messaging
			// topic and writes 0 to onceADay_ts before finishing; any Throwable from finish() is
			// swallowed.
			new MaterialDialog.Builder(this)
	        	.content("Al salir se dejarán de recibir alertas.\n"+"¿Seguro que quieres salir?")
	        	.typeface(boldTextTypefaceStr, textTypefaceStr)
	        	.positiveText("Sí")
	        	.onPositive((dialog1, which) -> {
	        			exiting = true;
	        			UpdateLiveWorker.Companion.stop(getApplicationContext());
        	        	MessageService.unsubscribeAll(this);
	        			Storage.write("onceADay_ts", 0L);
        	        	try {
        	        		finish();
        	        	} catch (Throwable e) {
        	        		// Nada que se pueda hacer
        	        	}                    	                	
        	        })
                    .negativeText("No")
                    .show();
            return true;
		} else if (itemid == R.id.menu_refresh) {
			// A manual refresh passes both checkDates and reset, so the displayed data is cleared
			// and the JSON load is queued ahead of the live load.
			refreshData(true, true);
			return true;
		} else if (itemid == R.id.menu_user) {
            if (Authentication.isUserLogged()) {
            	Log.d(TAG, "[USER] User: " + Authentication.getUserName());
				startActivity(new Intent(this, LoginProfileActivity.class));
            } else {
            	Log.d(TAG, "[USER] User not logged");
                startActivity(new Intent(this, LoginFBActivity.class));
            }
			return true;
		} else if (itemid == R.id.menu_group) {
            if (Authentication.isUserLogged()) {
            	Log.d(TAG, "[USER] User: " + Authentication.getUserName());
                startActivity(new Intent(this, MisGrupos.class));
            } else {
            	Log.d(TAG, "[USER] User not logged");
                startActivity(new Intent(this, LoginFBActivity.class));
            }
            return true;
		} else if (itemid == android.R.id.home) {
			// Menu Secreto
			long actual=System.currentTimeMillis();
			// Each home tap within 3 s of the previous one extends the streak, and the tenth opens
			// the hidden menu and resets the count. A first tap, or one after a gap of more than 3
			// s, restarts the count at 1. For example, taps once per second open the menu on the
			// tenth tap, 9 s after the first.
			if ((actual-3000)<lastClickTitle) {
				clicksTitle++;
				lastClickTitle=System.currentTimeMillis();
				Log.i(TAG, "Menu home Clicks="+clicksTitle);
				if (clicksTitle==10) {
					showMenuSecreto();
					clicksTitle=0;
				}
			} else {
				lastClickTitle=System.currentTimeMillis();
				clicksTitle=1;
			}
			return true;
		}
		return true;
	}

	/**
	 * Only records the current version as already shown; the changelog dialog itself opens from
	 * the changes menu item.
	 */
	private void changelog() {
		new ChangeLogDialog(this).saveLastVersionShown();
	}
	
	/**
	 * Upper-cases the text, applies the narrow sans font and sets the size to 24;
	 * TextView.setTextSize(float) takes scaled pixels.
	 */
	private void setText(TextView tv, String text){
		SpannableString contentText;
		contentText = new SpannableString(text.toUpperCase());
		contentText.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0, contentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(contentText);
		tv.setTextSize(24);
	}

	public void refreshData(boolean checkDates) {
		refreshData(checkDates, false);
	}

	/**
	 * With checkDates, noquini_update is removed when MyPreferences.needToUpdate reports it due
	 * for a one-hour interval (3600000 ms). A load is queued when qdDisp is null, older than
	 * REFRESH_DELAY or live; the useCache test only chooses the log text. With reset, the
	 * displayed data is cleared and QUINIELA_JSON is queued before LIVE_DATA, and the single
	 * worker runs them in that order.
	 */
	public void refreshData(boolean checkDates, boolean reset) {
		Log.i("Quiniela", "[REFRESH] refreshData");
		
		if (checkDates) {
	        boolean updateService = MyPreferences.needToUpdate(this, "noquini_update", 3600000L);
	        if (updateService) {
				MyPreferences.removeValue(this, "noquini_update");
	        }
		}
					
		if (Data.qdDisp==null || Data.qdDisp.lastUpdated+REFRESH_DELAY<System.currentTimeMillis() || Data.qdDisp.isLive()) {
			if (Data.qdDisp==null) {
				Log.i("Main", "[REFRESH] Refreshing data - qdDisp is null");
			} else if (Data.qdDisp.isLive()) {
                Log.i("Main", "[REFRESH] Refreshing data - qdDisp is Live");
            } else if (!Data.useCache) {
                Log.i("Main", "[REFRESH] Refreshing data - Cache is disabled");
            } else {
				Log.i("Main", "[REFRESH] Refreshing data. Last Updated:" + new Date(Data.qdDisp.lastUpdated));
			}
	        try {
				if (reset) {
					if (Data.qdDisp!=null) {
						Data.qdDisp.clear();
					}
					Data.hasToLoadList=true;
					queue(LoadTask.getTask(LoadTask.QUINIELA_JSON), "QUINIELA_JSON");
					Log.i(TAG, "[LOAD] JSON Queued");
				}
				queue(LoadTask.getTask(LoadTask.LIVE_DATA), "LIVE_DATA");
	        } catch(RejectedExecutionException e) {
	        	Log.e(TAG, "[REFRESH] Unable to start new task");
	        }

		} else {
			// This branch needs qdDisp to be non-null, not live and younger than 10 s, so both
			// reasons always apply. The message reads "Not refreshed - qdDisp not Live - Wait 10
			// sec".
			String reason="";
			if (!Data.qdDisp.isLive()) {
				reason+=" - qdDisp not Live";
			}
			if (Data.qdDisp.lastUpdated+REFRESH_DELAY>=System.currentTimeMillis()) {
				reason+=" - Wait "+((REFRESH_DELAY/1000))+" sec";
			}
			showMessage("Not refreshed"+reason);
			Log.i("Main", "[REFRESH] Not refreshed"+reason);
		}
	}

	/**
	 * Rebuilds the whole screen from scratch in a fixed order. The order is: title, 15 match rows,
	 * overlay, comments link, extra matches, jackpot, top 10, porra, tickets with prizes, Elige 8
	 * tickets, official breakdown, peñas, estimate, last-updated line. It is synchronized because
	 * UI-thread callbacks from several sources call it. Some sections read the argument and others
	 * read Data.qdDisp directly; every caller here passes Data.qdDisp.
	 */
	private synchronized void addResults(QuinielaData qdDisp) {

		if (qdDisp==null) return;
				
		SeparatorItem separator = new SeparatorItem();
		int countFuture=0;
		mainLayout.removeAllViews();

		if (Data.selectedQuini!=null && !"<Nueva>".equals(Data.selectedQuini) && !Data.selectedQuini.equals(currentKey)) {
			currentKey=Data.selectedQuini;
		}

        // The title is set only when a date string exists; the jornada number is prefixed when j
        // is set.
        if (qdDisp.fechaStr != null) {
			String date = qdDisp.fechaStr;
			String text = date;
			if (qdDisp.j != null) {
				text = "Jornada " + qdDisp.j +" - "+date;
			}
			setText(titleText, text);
		}
		// Always exactly 15 rows, so every per-match array of qdDisp must have at least 15
		// entries. In debug mode each row's extra text gets the competition short name, a ✓ when
		// matched and a % when percentages exist.
		for (int i = 0; i < 15; i++) {

			String texto="";
			if (Data.hasToDebug() && qdDisp.comp[i]!=null) {
				texto+=" "+qdDisp.comp[i].shortName;
			}
			if (Data.hasToDebug() && qdDisp.matched[i]) {
				texto+=" ✓";
			}
			if (Data.hasToDebug() && qdDisp.porcentajes[i]) {
				texto+=" %";
			}

			MatchItem comps = new MatchItem(i+1, qdDisp.comp[i], qdDisp.homeTeam[i], qdDisp.awayTeam[i],
					qdDisp.inicio[i], qdDisp.getResultado(i),
					qdDisp.getSigno(i), MatchItem.NOT_DEFINED, qdDisp.getDia(i),
					qdDisp.getStatus(i), qdDisp.tv[i], qdDisp.hasComments(i), qdDisp.hasStarted(i), texto,false, currentKey);
			mainLayout.addView(comps.getLayout(mainLayout));
			
			if (qdDisp.homeTeam[i] == null || qdDisp.awayTeam[i] == null) {
				countFuture++;
			}
		}
		LinearLayout transparentOverlay = findViewById(R.id.transparentOverlay);
		// The overlay covers the list when more than 2 of the 15 matches lack a home or away team.
		// For example, 3 undefined matches show "Partidos aún no disponibles"; 2 leave the list
		// visible.
		if (countFuture>2) {
			transparentOverlay.setVisibility(View.VISIBLE);
			TextView tv=findViewById(R.id.messageText);
			setText(tv, "Partidos aún no disponibles");
		} else {
			transparentOverlay.setVisibility(View.GONE);
		}
				
		mainLayout.addView(separator.getLayout(mainLayout));
		
		LinkItem link = new LinkItem("Comentarios", 0, qdDisp.hasGlobalComments(), "comments");
		mainLayout.addView(link.getLayout(mainLayout));
		mainLayout.addView(separator.getLayout(mainLayout));

		// Partidos fuera de la quiniela
		if (Data.qdNoQuini!=null && Data.qdNoQuini.dataLength>0) {
			LinkItem nolink = new LinkItem("MÁS PARTIDOS", Data.qdNoQuini.dataLength, false, "more_matches");
			mainLayout.addView(nolink.getLayout(mainLayout));
			mainLayout.addView(separator.getLayout(mainLayout));
			Log.i("Main", "[NOQUINI] "+Data.qdNoQuini.dataLength+ " partidos");
		} else {
			Log.i("Main", "[NOQUINI] No hay partidos fuera de la quiniela");
		}

		if (qdDisp.bote != null) {
			TextItem bote = new TextItem("BOTE: " + qdDisp.bote, "none");
			mainLayout.addView(bote.getLayout(mainLayout));
			mainLayout.addView(separator.getLayout(mainLayout));
		}

		// TOP 10 needs the hall of fame enabled and at least one finished match; PORRA depends
		// only on Porra.showPorra.
		if (Data.showHallOfFame() && Data.qdDisp.finishedMatchesCount()>0) {
			LinkItem top = new LinkItem("TOP 10", 0, false, "top10");
			mainLayout.addView(top.getLayout(mainLayout));
			mainLayout.addView(separator.getLayout(mainLayout));
		}

		if (Porra.showPorra(this)) {
			LinkItem top = new LinkItem("PORRA", 0, false, "porra");
			mainLayout.addView(top.getLayout(mainLayout));
			mainLayout.addView(separator.getLayout(mainLayout));
		}

		int maxAciertos=0;

		String fav=null;

		// Tickets are read again through Data.getBoletos on every redraw and the result is stored
		// back on qdDisp.
		Data.qdDisp.boletos = Data.getBoletos(this, Data.qdDisp.boletos);

		// Only a strictly higher count replaces fav, so among tied tickets the first in keySet
		// order wins. If every ticket has 0 hits, fav stays null, and so does currentKey below.
		for (String nombre : Data.qdDisp.boletos.keySet()) {
			Boleto boleto = Data.qdDisp.boletos.get(nombre);
			if (boleto != null) {
				int aciertos = boleto.getAciertos(true);
				if (aciertos > maxAciertos) {
					maxAciertos = aciertos;
					fav = nombre;
				}
			}
		}

		if (currentKey==null) {
			currentKey=fav;
		}

		ArrayList<Boleto> boletosList=Data.qdDisp.getSortedBoletos(false);
		ArrayList<Boleto> boletosElige8=Data.qdDisp.getSortedElige8();

		DecimalFormat formatter = new DecimalFormat("#,##0.00");
		double premio=0;

		if (!boletosList.isEmpty()) {
			HeaderItem boletosTitle = new HeaderItem("MIS QUINIELAS", true);
			mainLayout.addView(boletosTitle.getLayout(mainLayout));
			for (Boleto boleto : boletosList) {
					// The denominator is getPartidos(), forced to 15 on a full 15-hit ticket.
					// Reduced and conditioned tickets show base hits then total hits, e.g.
					// "9(11)/12"; Elige 8 tickets show hits over matches played; others show
					// "hits/matches".
					int aciertoPartidos=boleto.getPartidos();
					if (boleto.getAciertos(true)==15) {
						aciertoPartidos=15;
					}
					String apuestaAciertos="";
					if (boleto.tipo==Boleto.REDUCIDA || boleto.tipo==Boleto.CONDICIONADA) {
						apuestaAciertos+=boleto.getAciertosBase(true)+"("+boleto.getAciertos(true)+")/"+aciertoPartidos;
					} else if (boleto.tipo==Boleto.ELIGE8) {
						apuestaAciertos+=boleto.getAciertosElige8(true)+"/"+boleto.getPartidosJugadosElige8();
					} else {
						apuestaAciertos+=boleto.getAciertos(true)+"/"+aciertoPartidos;
					}

					BoletoItem boletoitem = new BoletoItem(boleto.nombre, apuestaAciertos, boleto, null, "boleto");
					mainLayout.addView(boletoitem.getLayout(mainLayout));
				
					// The prize breakdown needs an official count, at least 10 hits and
					// Data.hasPremios. desglose is indexed by hit count from 15 down to 10, and
					// each entry counts the columns with that many hits; every line is count ×
					// getPremio(i). Example: one 14-hit column at 1000 and two 13-hit columns at
					// 50 give lines of 1000 and 100 and a total of 1100. Amounts use "#,##0.00"
					// with the default locale's separators.
					if (Data.qdDisp.estadoEscrutinio==QuinielaData.ESCRUTADO && boleto.getAciertos(true)>=10 && Data.hasPremios(Data.qdDisp)) {
						StringBuilder resultado = new StringBuilder();
						Integer[] desglose = boleto.getAciertosExt(true, true);
						if (desglose!=null) {
							double premioTotal=0;
							for (int i = 15; i >= 10; i--) {
								if (desglose[i] > 0) {
                                    String eText = " columna";
                                    if (desglose[i] > 1) {
                                        eText += "s";
                                    }

                                    premio = Data.qdDisp.getPremio(i);

                                    DataItem item = new DataItem("    " + i + " aciertos: " + desglose[i] + eText,
                                            formatter.format(premio * desglose[i]) + " €", "none");
									mainLayout.addView(item.getLayout(mainLayout));
									premioTotal += premio * desglose[i];
									resultado.append(i).append(" aciertos: ").append(desglose[i]).append(" columna");
									resultado.append(desglose[i] > 1 ? "s" : "");
								}
							}
							if (premioTotal > 0) {
								DataItem item = new DataItem("	  Total", formatter.format(premioTotal) + " €", "none");
								mainLayout.addView(item.getLayout(mainLayout));
							}
						}
					}
			}
		}

		if (!boletosElige8.isEmpty()) {
			for (Boleto boleto : boletosElige8) {
				int aciertoPartidos=boleto.getPartidos();
				if (boleto.getAciertos(true)==15) {
					aciertoPartidos=15;
				}
				String apuestaAciertos="";
				if (boleto.tipo==Boleto.REDUCIDA || boleto.tipo==Boleto.CONDICIONADA) {
					apuestaAciertos+=boleto.getAciertosBase(true)+"("+boleto.getAciertos(true)+")/"+aciertoPartidos;
				} else if (boleto.tipo==Boleto.ELIGE8) {
					apuestaAciertos+=boleto.getAciertosElige8(true)+"/"+boleto.getPartidosJugadosElige8();
				} else {
					apuestaAciertos+=boleto.getAciertos(true)+"/"+aciertoPartidos;
				}

				BoletoItem boletoitem = new BoletoItem(boleto.nombre, apuestaAciertos, boleto, null, "boleto");
				mainLayout.addView(boletoitem.getLayout(mainLayout));

				// An Elige 8 prize line appears only with exactly 8 hits, an official count and
				// Data.hasPremios. The amount comes from getPremio(9), and the line is shown only
				// when it is positive.
				if (Data.qdDisp.estadoEscrutinio==QuinielaData.ESCRUTADO && boleto.getAciertos(true)==8 && Data.hasPremios(Data.qdDisp)) {
					premio=Data.qdDisp.getPremio(9);

					if (premio>0) {
						DataItem item = new DataItem("    8 aciertos",
								formatter.format(premio) + " €", "none");
						mainLayout.addView(item.getLayout(mainLayout));
					}
				}
			}
		}

		// One separator closes both ticket sections, and only if at least one of them drew
		// something.
		if (!boletosList.isEmpty() || !boletosElige8.isEmpty()) {
			mainLayout.addView(separator.getLayout(mainLayout));
		}

		boolean first = true;
		for (int i = 0; i < 15; i++) {
			// Each index is checked against the length of all three arrays. Rows with a null or
			// empty category, prize or winner count are skipped. The header is added before the
			// first valid row, so first stays true when there are none, and that also enables the
			// estimate below.
			if (qdDisp.categoria.length>i && qdDisp.premio.length>i && qdDisp.acertantes.length>i) {
				if (qdDisp.categoria[i] != null && qdDisp.premio[i] != null && qdDisp.acertantes[i] != null) {
					if (!"".equals(qdDisp.categoria[i]) && !"".equals(qdDisp.premio[i]) && !"".equals(qdDisp.acertantes[i])) {
						
						if (first) {
							first = false;
							HeaderItem escrutinio = new HeaderItem("ESCRUTINIO", true);
							mainLayout.addView(escrutinio.getLayout(mainLayout));
						}
						DataItem item = new DataItem(qdDisp.categoria[i] + " - " + qdDisp.acertantes[i] + " ac.",
								qdDisp.premio[i], "none");
						mainLayout.addView(item.getLayout(mainLayout));
					}
				}
			}
		}
		
		if (!first) {
			mainLayout.addView(separator.getLayout(mainLayout));
		}

		// Each published peña shows "hits/total", with a prize breakdown under it when
		// Data.showPenyaPrizes() allows. The else branch is logged even when peñas are switched
		// off.
		if (Data.showPenyas() && penyaData != null) {
			List<TopQuini> penyas = penyaData.getPenyasPublished();
			if (!penyas.isEmpty()) {

				Log.d(TAG, "[PEÑAS] Adding Penyas to screen: " + penyas.size());
				HeaderItem penyasTitle = new HeaderItem("PEÑAS", true);
				mainLayout.addView(penyasTitle.getLayout(mainLayout));
				for (TopQuini penya : penyaData.getPenyasPublished()) {
					Log.d(TAG, "[PEÑAS] Adding Penya: " + penya.getName());
					BoletoItem penyaItem = new BoletoItem(penya.getName(),
														  penya.getHits()
															  + "/"
															  + penya.getTotal(),
														  null,
														  penya, "penya");
					mainLayout.addView(penyaItem.getLayout(mainLayout));
					if (Data.showPenyaPrizes()) addPenyaPrizes(penya);
				}
				mainLayout.addView(separator.getLayout(mainLayout));
			}
		} else {
			Log.d(TAG, "[PEÑAS] No Penyas to show. Reason: " + (penyaData == null ? "PenyaData is null" : "PenyasPublished is empty"));
			Log.d(TAG, "[PEÑAS] PenyaData: "+penyaData);
		}

		buttonsVisibility();

		// acertadas counts the space characters in the finishedMatches() string. The estimate
		// appears only when no breakdown rows were drawn, more than 7 matches are finished and
		// fewer than 7 spaces were counted. For example, 10 finished matches and 5 spaces show
		// estimate ranges for 14 down to 10 hits.
		String remaining=qdDisp.finishedMatches();
		int acertadas=0;
		for (int i=0;i<remaining.length();i++) {
			if (remaining.charAt(i)==' ') acertadas++;
		}
		// Estimación sólo mientras no haya escrutinio
		if (first && qdDisp.finishedMatchesCount()>7 && acertadas<7) {

			EstimationData estimationData = new EstimationData(qdDisp);
			EstimationRange er = estimationData.getEstimationRange(remaining);
			HeaderItem est = new HeaderItem("ESTIMACIÓN DE PREMIOS", true);
			mainLayout.addView(est.getLayout(mainLayout));
			DataItem d0 = new DataItem("14 Aciertos (Est.)", er.getRange14(), "none");
			mainLayout.addView(d0.getLayout(mainLayout));
			DataItem d1 = new DataItem("13 Aciertos (Est.)", er.getRange13(), "none");
			mainLayout.addView(d1.getLayout(mainLayout));
			DataItem d2 = new DataItem("12 Aciertos (Est.)", er.getRange12(), "none");
			mainLayout.addView(d2.getLayout(mainLayout));
			DataItem d3 = new DataItem("11 Aciertos (Est.)", er.getRange11(), "none");
			mainLayout.addView(d3.getLayout(mainLayout));
			DataItem d4 = new DataItem("10 Aciertos (Est.)", er.getRange10(), "none");
			mainLayout.addView(d4.getLayout(mainLayout));
			mainLayout.addView(separator.getLayout(mainLayout));
		}

		// The line is omitted when getLastUpdated() is empty; in debug mode it also shows the
		// qjson_update timestamp.
		if (!"".equals(Data.qdDisp.getLastUpdated())) {
			String updated="Actualizado: "+Data.qdDisp.getLastUpdated();
			if (Data.hasToDebug()) {
				String lastUpdateQuini= TimeUtils.DiaHoraMinuto(MyPreferences.getTimestampValue(this, "qjson_update"));
				updated += "\nQuinielas actualizadas: "+lastUpdateQuini;
			}
			TextItem item = new TextItem(updated, "last_updated", false);
			mainLayout.addView(item.getLayout(mainLayout));
		}

		mainLayout.addView(separator.getLayout(mainLayout));
	}

	/**
	 * Same layout as a ticket's prize breakdown, but the column counts come from the peña's prize
	 * map. Keys 15 down to 10 that are missing or null count as 0. The closing separator is added
	 * only when the prize condition holds.
	 */
	private void addPenyaPrizes(TopQuini penya) {
        SeparatorItem separator = new SeparatorItem();
		HashMap<Integer, Integer> premiosPenya=penya.getPrizes();
		Log.d(TAG, "[PEÑAS] Premios Peña: " + premiosPenya);
		DecimalFormat formatter = new DecimalFormat("#,##0.00");

		if (Data.qdDisp.estadoEscrutinio == QuinielaData.ESCRUTADO && penya.getHits() >= 10 && Data.hasPremios(Data.qdDisp)) {
			String resultado = "";

			double premioTotal = 0;
			double premio;
			for (int i = 15; i >= 10; i--) {
				Integer Ai = i;
				Integer ACi = premiosPenya.getOrDefault(Ai, 0);
				if (ACi == null) ACi = 0;
				Integer desglose = ACi;
            	if (desglose>0) {
					String eText = " columna";
					if (desglose > 1) {
						eText += "s";
					}

					premio = Data.qdDisp.getPremio(i);

					DataItem item = new DataItem("    " + i + " aciertos: " + desglose + eText,
												 formatter.format(premio * desglose) + " €", "none");
					mainLayout.addView(item.getLayout(mainLayout));
					premioTotal += premio * desglose;
					resultado += i + " aciertos: " + desglose + " columna";
					resultado += desglose > 1 ? "s" : "";
				}
			}
			if (premioTotal > 0) {
				DataItem item = new DataItem("	  Total", formatter.format(premioTotal) + " €", "none");
				mainLayout.addView(item.getLayout(mainLayout));
			}
			mainLayout.addView(separator.getLayout(mainLayout));
		}
	}

	/**
	 * Renders mainLayout to a bitmap and writes it as PNG to images/image.png under the cache
	 * directory, overwriting the previous share. It is shared through the FileProvider authority
	 * written here; an exception while writing is only printed, and the share still goes ahead.
	 */
	public void shareImage() {
		FileOutputStream fos = null;

		Bitmap bitmap = getWholeListViewItemsToBitmap(mainLayout);

		if (bitmap==null) return;

		File imagePath = new File(getCacheDir(), "images/");
		imagePath.mkdirs();//creo el folders
		File newFile = new File(imagePath, "image.png");//creo el archivo
		try {
			fos = new FileOutputStream(newFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			try {
				Objects.requireNonNull(fos).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Uri uri = FileProvider.getUriForFile(Main.this, "com.fendanex.quiniela.provider", newFile);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.setType("image/*");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(shareIntent);
	}
	    
    /**
     * Measures the view at its current exact width and an unspecified height, then lays it out at
     * that size, so content below the visible area is included. The bitmap uses the view's
     * resulting width and height. The layout call resizes the view itself, not a copy.
     */
    public Bitmap getWholeListViewItemsToBitmap(View view) {

        // Measure the full height of the view
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // Create a canvas with the specified bitmap to draw into
        Canvas canvas = new Canvas(bitmap);

        // Render this view (and all of its children) to the given Canvas
        view.draw(canvas);
        return bitmap;
    }

	/**
	 * The options are handled by position in the array, so reordering the strings requires
	 * changing the switch cases to match.
	 */
	private void showMenuSecreto() {
		String[] options = {"Modo Depuración","Enviar logs","Recargar diccionarios","Recargar clasificaciones",
				"Establecer como Live","Recargar TV y %","Recargar Competiciones","Test Notificación","Logout",
				"Limpiar usuarios bloqueados","Test Data"};
		new AlertDialog.Builder(this)
		    .setTitle("Menú Secreto")
		    .setItems(options, (dialog, which) -> {
		        switch (which) {
					case 0: 
					{
						Data.toggleDebug(this);
						break;
					}
					case 1:
					{						
				        try {
				            // Dumps the current log buffer at Info level and above with
				            // timestamps. It is saved as quiniela.log next to service.log, which
				            // holds Data.getLastUpdates(), and both are emailed as attachments. An
				            // IOException shows a toast instead.
				            Process process = Runtime.getRuntime().exec("logcat -d -v time *:I");
	
				            BufferedReader bufferedReader = new BufferedReader(
				                                                new InputStreamReader(process.getInputStream()));
	
				            StringBuilder log= new StringBuilder();
				            String line;
				            while ((line = bufferedReader.readLine()) != null) {
				                log.append(line).append("\n");
				            }
				            
				            File message=StringUtils.saveString(log.toString(), this, "quiniela.log");
				            File service=StringUtils.saveString(Data.getLastUpdates(this), this, "service.log");

							email(this, "logs@appmaker.example", "Logs Quiniela", "Atachado el log de la aplicacion Quiniela", new File[] {message, service});
				        } catch (IOException e) {
				        	Toast.makeText(this, "Error guardando logs.", Toast.LENGTH_SHORT).show();
				        }
						break;
					}
					case 2:
					{
						// Writes an empty diccVersion into the default shared preferences;
						// newAfterInstall removes the same key on a new install.
						SharedPreferences sh = PreferenceManager
								.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = sh.edit();
						editor.putString("diccVersion", "");
						editor.apply();
						Toast.makeText(this, "Reiniciando diccionarios", Toast.LENGTH_SHORT ).show();
						Log.i(TAG, "[VER] diccVersion reset manually");
						break;
					}
					case 3:
					{
						Toast.makeText(this, "Recargar clasificaciones", Toast.LENGTH_SHORT ).show();
						Data.getDBAdapter(this).resetUpdateFlag();
						break;
					}
					case 4:
					{
						Data.setDispAsLive();
						break;
					}
					case 5:
					{
						Toast.makeText(this, "Recargar TV y %", Toast.LENGTH_SHORT ).show();
						MyPreferences.removeValue(this, "TV-update");
						MyPreferences.removeValue(this, "BE-update");
						break;
					}
					case 6:
					{
						Toast.makeText(this, "Recargar Competiciones", Toast.LENGTH_SHORT ).show();
						MyPreferences.removeValue(this, "noquini_update");
						break;
					}
					case 7:
					{
						Toast.makeText(this, "Mostrando notificación de prueba", Toast.LENGTH_SHORT ).show();
						Random rn=new Random();
						int type=rn.nextInt(8);
						int TYPE_S1_1=1, TYPE_S2=2, TYPE_S1_X=3, TYPE_TV=4, TYPE_BET=5, TYPE_BOTE=9;
						// rn.nextInt(8) gives 0 to 7. The values 1 to 5 map to S1_X, BET, S2, TV
						// and BOTE; 0, 6 and 7 all map to S1_1, so S1_1 comes up with probability
						// 3/8.
						if (type==1) type=TYPE_S1_X;
						else if (type==2) type=TYPE_BET;
						else if (type==3) type=TYPE_S2;
						else if (type==4) type=TYPE_TV;
						else if (type==5) type=TYPE_BOTE;
						else type=TYPE_S1_1;
						
						boolean disp=true;
						// When qdNoQuini exists, a coin flip picks it instead of qdLive. disp then
						// becomes false, and a random match index below its dataLength is chosen.
						QuinielaData theData=Data.qdLive;
						if (Data.qdNoQuini!=null && rn.nextBoolean()) {
							disp=false;
							theData=Data.qdNoQuini;
						}
						int partido=rn.nextInt(theData.dataLength);
						String home=theData.homeTeam[partido];
						String away=theData.awayTeam[partido];
						int homeGoals=0, awayGoals=0;
						String lastScorer=home;
						if (type!=TYPE_S2) {
							// Each pass continues with probability 4/5 and scores for home or away
							// with equal chance, and lastScorer follows the last goal. S2 skips
							// the loop, so its score is always 0-0.
							while (rn.nextInt(5)>0) {
								if (rn.nextBoolean()) {
									homeGoals++;
									lastScorer=home;
								} else {
									awayGoals++;
									lastScorer=away;
								}
							}
						}
						String marc=homeGoals+"-"+awayGoals;
						// The jackpot change always carries Data.qdLive.bote, even when the chosen
						// data is qdNoQuini. Other types add a match change, and fireNotifications
						// then raises the queued changes.
						if (type==TYPE_BOTE) {
							theData.addChange(new QuinielaChange(TYPE_BOTE, Data.qdLive.bote));
						} else {
							theData.addChange(new QuinielaChange("[T"+marc+"] "+home+"-" + away, type, lastScorer,
									theData.comp[partido] != null ? theData.comp[partido].shortName : null, home, away,
									Data.getEquipo(home) + " " + homeGoals + " " + Data.getEquipo(away) + " " + awayGoals,
									Data.getEquipo(home), Data.getEquipo(away), disp, partido));
						}
						Data.fireNotifications(this);
						break;
					}
					case 8:
					{
						Toast.makeText(this, "Log out", Toast.LENGTH_SHORT).show();
						Authentication.signOut();
						break;
					}
					case 9:
					{
						Storage.delete("blockedUsers");
						Toast.makeText(this, "Ya no hay usuarios bloqueados", Toast.LENGTH_SHORT).show();
						break;
					}
					case 10:
					{
						Data.toggleTestData(this);
						break;
					}
				}
		    })
			.setPositiveButton("Cerrar", (dialog, which) -> dialog.dismiss())
			.create()
			.show();            
	}

	/**
	 * The multi-choice dialog writes ticks straight into the selected array, which the share
	 * button reads. Nothing is sent when no ticket is ticked.
	 */
	private void shareGroupSelection() {
        final String[] nombres = Data.qdDisp.getBoletosNames();
        final boolean[] selected = new boolean[nombres.length];

        new AlertDialog.Builder(this)
            .setTitle("Selecciona las quinielas")
            .setMultiChoiceItems(nombres, selected, (dialog, which, isChecked) -> {
                    // Nothing to do
                    })
            .setNeutralButton("Compartir", (dialog, which) -> {
                    ArrayList<String> toShare=new ArrayList<String>();
                    for (int i=0; i<nombres.length;i++) {
                        if (selected[i]) {
                            toShare.add(nombres[i]);
                        }
                    }
                    if (!toShare.isEmpty()) {
                        shareGroup(toShare);
                    }

                    dialog.dismiss();
            })
            .setPositiveButton("Cerrar", (dialog, which) -> dialog.dismiss())
            .create()
            .show();
    }

    /**
     * Posts one group of form fields per ticket, indexed from 0: data[i][title],
     * data[i][quiniela], data[i][partidos] and data[i][jornada]. "~" in the ticket string is
     * replaced by "_", and a ticket no longer found is sent with an empty quiniela. A successful
     * response that starts with "http" is treated as the URL to share; anything else shows an
     * error toast.
     */
    private void shareGroup(ArrayList<String> toShare) {

        Map<String, String> postParams = new HashMap<String, String>();

        int i=0;
        for (String q : toShare) {
            postParams.put("data["+i+"][title]",q);
            Boleto b = Data.qdDisp.getBoleto(q);
            String quiniela = "";
            if (b != null) {
                quiniela = b.getQuiniela().replace("~", "_");
            }
            postParams.put("data[" + i + "][quiniela]", quiniela);
            postParams.put("data["+i+"][partidos]", Data.qdDisp.getMatches());
            postParams.put("data["+i+"][jornada]",Data.qdDisp.jornada);
            i++;
        }

        Net net = Net.Companion.getInstance();
        net.postAsync("http://appmaker.example/quiniela/shareMulti.php", postParams, (s, s1, info) -> {
            if (info.getStatus()==NetStatus.SUCCESS) {
                if (s1!=null && s1.startsWith("http")) {
                    String url=s1;
                    shareURL(url, Data.qdDisp.jornada);
                } else {
                    runOnUiThread(() -> Toast.makeText(Main.this, "Error compartiendo Quiniela", Toast.LENGTH_SHORT).show());
                }
            } else {
                runOnUiThread(() -> Toast.makeText(Main.this, "Error compartiendo Quiniela", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * A jornada longer than 7 characters gets slashes after its second and fourth characters, e.g.
     * "ABCDEFGH" becomes "AB/CD/EFGH"; shorter values are used as they are.
     */
    protected void shareURL(String url, String jornada) {
        String jornadaMasked=jornada;
        if (jornada.length()>7) {
            jornadaMasked=jornada.substring(0,2)+"/"+jornada.substring(2,4)+"/"+jornada.substring(4);
        }
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sigue tus quinielas con Quiniela para Android y Mis Quinielas para iOS" + " - "+jornadaMasked);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(shareIntent, "Comparte tu quiniela!"));
    }

	/**
	 * Runs on every resume; the message passed to Data.showMessage is only a debug trace.
	 */
	private void checkNewVersion() {
		Data.showMessage(this, "[VER] Checking new version");
        PackageUtils.checkVersion(this);
	}

	/**
	 * Several entries in the response are separated by "@@" and each one must split on "::" into
	 * exactly 3 parts. Those parts build a Boleto whose consolidated string is saved under the
	 * boleto's jornada and name. Every imported entry shows a toast using the second part, records
	 * an Import action and notifies the Data listeners. Entries with another part count are logged
	 * and skipped.
	 */
	private void importFromWeb(String app) {
		String url="http://shared.appmaker.example/getshared.php?id="+app;
		Net net = Net.Companion.getInstance();
		net.getAsync(url, (s, s1, info) -> {
				if (info.getStatus()==NetStatus.SUCCESS) {
					ArrayList<String> quinielas=new ArrayList<String>();
					if (s1.contains("@@")) {
						Collections.addAll(quinielas, s1.split("@@"));
					} else {
						quinielas.add(s1);
					}
					Log.i("Main", "SHARE Quinielas a importar = "+quinielas.size());
					for(String sharedQuiniela: quinielas) {
						String[] data=sharedQuiniela.split("::");
						if (data.length==3) {
							Boleto boleto = new Boleto(this, data[0], data[1], data[2]);
							String quinielaConsolidated = boleto.consolidate();
							Log.d(TAG, "[SAVE] Grabando quiniela: "+quinielaConsolidated);
							Data.saveQuiniela(this, boleto.jornada,boleto.nombre, quinielaConsolidated, null);
							Log.d("Main", "SHARE Added Quini: "+data[0]+" "+data[1]+" "+quinielaConsolidated);
							runOnUiThread(() -> Toast.makeText(Main.this, "Quiniela "+data[1]+" añadida", Toast.LENGTH_LONG).show());
							action("Import");
							Data.notifyListeners(this, false, true, "importFromWeb");
						} else {
							Log.e("Main", "SHARE Wrong data. Length="+data.length);
						}
					}
				} else {
					runOnUiThread(() -> Toast.makeText(Main.this, "Error importando Quinielas", Toast.LENGTH_SHORT).show());
				}
		});
	}


	private void joinChat(String group_id) {
		new AlertDialog.Builder(this)
			.setTitle("Unirse a grupo")
			.setMessage("¿Quieres unirte a este grupo de chat?")
			.setPositiveButton("Sí", (dialog, which) -> requestJoinChat(group_id))
			.setNegativeButton("No", (dialog, which) -> dialog.dismiss())
			.create()
			.show();
	}

	/**
	 * A user who is not logged in is sent to LoginFBActivity and nothing is requested. A "DUP"
	 * answer is treated as an error. Otherwise the response is parsed as JSON, and its name field
	 * is shown in the success toast.
	 */
	private void requestJoinChat(String group_id) {
		if (!Authentication.isUserLogged()) {
			startActivity(new Intent(this, LoginFBActivity.class));
			return;
		}
		String userId = Authentication.getUserId();
		String key = Authentication.getKey(userId);
		String url = URL_JOIN_CHAT.replace("_USERID_",userId).replace("_GROUPID_",Uri.encode(group_id)).replace("_KEY_",key);
		showProgressBar();
		Net net = Net.Companion.getInstance();
		net.getAsync(url, (url1, s, info) -> {
			hideProgressBar();
			if (info.getStatus()==NetStatus.SUCCESS && !Objects.equals(s, "DUP")) {
				JsonParser p = new JsonParser();
				JsonObject o = p.parse(s).getAsJsonObject();
				String groupName = o.get("name").getAsString();
				runOnUiThread(() -> Toast.makeText(Main.this, "Añadido al grupo "+groupName, Toast.LENGTH_LONG).show());
			} else {
				runOnUiThread(() -> Toast.makeText(Main.this, "Error añadiendo grupo", Toast.LENGTH_LONG).show());
			}
		});
	}


	/**
	 * Shows a toast only in debug mode, posted to the UI thread so background callers can use it.
	 */
	private void showMessage(String message) {
		if (Data.hasToDebug()) {
			runOnUiThread(() -> Toast.makeText(Main.this, message, Toast.LENGTH_SHORT).show());
		}
	}

	/**
	 * Ignores its arguments and always redraws from Data.qdDisp on the UI thread.
	 */
	@Override
	public void onDataChange(Context context, QuinielaData qdData, boolean updated, boolean fromCache) {
		Log.i(TAG, "[ODC] Quiniela");
		runOnUiThread(() -> {
				Log.d(TAG, "[BUG.ADDRESULTS] onDataChange");
				addResults(Data.qdDisp);
			});
	}

    /**
     * Only INTERSTITIAL_CHECK is handled. RESULT_OK is just logged, and RESULT_CANCELED asks
     * AdsManager to display an interstitial again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTERSTITIAL_CHECK) {
            if(resultCode == Activity.RESULT_OK){
                String result=data.getStringExtra("result");
				Log.i(TAG, "[ADS] On Activity Result - OK");
            }
            if (resultCode == Activity.RESULT_CANCELED) {
				Log.i(TAG, "[ADS] On Activity Result - No result");
            	AdsManager.displayInterstitialIfNeeded();
            }
        }
    }

    @Override
    public void onLowMemory() {
		// Al entrar en bajo nivel de memoria se libera caché de imágenes grande
        Glide.get(this).clearMemory();
    }

	/**
	 * Releases the ads manager and the in-app purchase connection set up in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "[IAP] onDestroy");
		AdsManager.destroy();
		QuinielaApp.destroyIAP();		
	}

	/**
	 * Schedules a badge refresh 200 ms later and returns false.
	 */
	@Override
	public boolean onGroupMessageReceived(Map<String,String> messageData) {
        updateGroupCounter(200);
		return false;
	}

	/**
	 * Sleeps on a new thread so the caller is not blocked, then posts the badge update to the UI
	 * thread.
	 */
	private void updateGroupCounter(long delay) {
        // Run in background
        new Thread(() -> {
                    SystemClock.sleep(delay);
                    runOnUiThread(() -> updateGroupCounter());
        }).start();

    }

	/**
	 * Does nothing until onCreateOptionsMenu has captured the group item. The item's icon must be
	 * a LayerDrawable, or the cast throws.
	 */
	private void updateGroupCounter() {
        if (groupmenu!=null) {
            int unread=UnreadMessages.getUnread();
            setBadgeCount(this, (LayerDrawable) groupmenu.getIcon(), String.valueOf(unread));
        }
	}

	/**
	 * Sets NOTIFICATION_PERMISSION_GRANTED straight away when POST_NOTIFICATIONS is already
	 * granted; otherwise it clears the flag and asks for the permission.
	 */
	public void checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            NOTIFICATION_PERMISSION_GRANTED=true;
        } else {
            NOTIFICATION_PERMISSION_GRANTED=false;
            // The result arrives in onRequestPermissionsResult
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        }
    }
	/**
	 * The flag becomes true only when the first result is a grant; an empty result array, as when
	 * the request is interrupted, leaves it false. Other request codes go to the superclass.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_NOTIFICATIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NOTIFICATION_PERMISSION_GRANTED = true;
            } else {
                NOTIFICATION_PERMISSION_GRANTED = false;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Base activity that the app's screens extend to share one frame, toolbar, fonts, ad slot and set
 * of helpers. A subclass calls init, which wraps its layout in a common frame, loads the asset
 * typefaces and applies them across the view tree. The lifecycle overrides then swap the ad slot
 * between a placeholder and a live ad through AdsManager, while permission callbacks record their
 * outcome in protected flags. Other helpers send usage statistics about once a day, fetch text and
 * bitmaps through the shared Net instance, and show showcase tours and registration dialogs. init
 * must run before the typeface, toolbar and ad helpers, since they read the fields it sets.
 */
package com.fendanex.quiniela.views;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.fendanex.quiniela.ActionListener;
import com.fendanex.quiniela.LoginFBActivity;
import com.fendanex.quiniela.LoginProfileActivity;
import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.Cache;
import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.ShowcaseTarget;
import com.fendanex.quiniela.network.Net;
import com.fendanex.utils.AdsManager;
import com.fendanex.utils.MyDialogs;
import com.fendanex.utils.MyPreferences;
import com.fendanex.views.TypefaceSpan;
import com.fendanex.quiniela.network.NetStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class QuinielaActivity extends AppCompatActivity {
    private static final String TAG = "QuinielaActivity";
    /**
     * Request and alert codes must stay distinct: onRequestPermissionsResult matches 112 and 114,
     * and alert reuses 112 and 113 to choose its message.
     */
    protected static final int REQUEST_WRITE_STORAGE = 112;
    protected static final int BARCODE_ERROR      = 113;
    protected static final int REQUEST_NOTIFICATIONS = 114;
    /**
     * Preference key where checkStats stores the time of the last upload that the server accepted.
     */
    protected static final String STATS_SAVED     = "lastsavedstatsmain";
    public static final String DICC_VERSION       = "diccVersion";

    /**
     * 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, the least time checkStats lets pass between
     * unforced uploads.
     */
    private static final long REFRESH_STATS       = 1 * 24 * 60 * 60 * 1000L; // 1 day

    protected static final String ADMIN           = "vazNgrCrPVbbJHes5Rv16DxsxSA3";

    /**
     * Asset file names under fonts/ that init loads; textTypefaceStr is also passed by name to the
     * registration dialogs.
     */
    public static String titleTypefaceStr         = "sans_narrow.ttf";
    public static String textTypefaceStr          = "fluidlight.ttf";
    public static String boldTextTypefaceStr      = "fluidbold.ttf";
    public static String sansTypefaceStr          = "sansregular.ttf";
    public static String boldSansTypefaceStr      = "sansbold.ttf";

    /**
     * Set only in init, so they are null until then; overrideFonts and showCase read them
     * afterwards.
     */
    protected Typeface titleTypeface;
    protected Typeface textTypeface;
    protected Typeface boldtextTypeface;
    protected Typeface sansTypeface;
    protected Typeface boldsansTypeface;

    private TextView titleBar;
    private String screenName;
    private ProgressBar progressBar;
    private RelativeLayout adLayout;
    private FrameLayout container;
    private View overlay;
    public View adEmptyView;
    /**
     * Passed to AdsManager.addAd on every resume; it stays 0 unless a subclass sets it before
     * onResume.
     */
    protected int layoutDelay = 0;
    /**
     * Both flags stay false until checkWritePermission sees a grant or onRequestPermissionsResult
     * reports one.
     */
    protected boolean WRITE_PERMISSION_GRANTED = false;
    protected boolean NOTIFICATION_PERMISSION_GRANTED = false;

    /**
     * Caps the font scale at 1.25 before any resources are read. A system scale of 1.5 gives a
     * context built from a copied configuration with fontScale 1.25; a scale of 1.0 or exactly
     * 1.25 passes the original context through.
     */
    @Override
    protected void attachBaseContext(android.content.Context newBase)
    {
        // A null context is forwarded unchanged so that no resources are read from it.
        if (newBase == null) {
            super.attachBaseContext(null);
            return;
        }
        float fontScale = newBase.getResources().getConfiguration().fontScale;
        Log.d(TAG, "[SIZE] fontScale: " + fontScale);
        Log.d(TAG, "[SIZE] densityDpi: " + (float) newBase.getResources().getConfiguration().densityDpi);

        if (fontScale <= 1.25) {
            super.attachBaseContext(newBase);
            return;
        }

        // Copying the configuration leaves the base context's own configuration untouched;
        // createConfigurationContext builds a separate context from the copy.
        android.content.res.Configuration overrideConfiguration = new android.content.res.Configuration(newBase.getResources().getConfiguration());
        float fontScaleTarget = 1.25f;

        overrideConfiguration.fontScale = fontScaleTarget;
        android.content.Context context = newBase.createConfigurationContext(overrideConfiguration);
        super.attachBaseContext(context);
    }

    /**
     * The order matters: the frame is set first, the subclass layout is inflated into
     * frame_container, and the typefaces are loaded before overrideFonts walks the tree. The ad
     * views are set up last, and the storage permission is requested last if writePermission asks
     * for it.
     */
    protected void init(int layoutID, String screenName, boolean progress, boolean writePermission)
    {
        this.screenName = screenName;
        setContentView(R.layout.a_frame);
        container = (FrameLayout) findViewById(R.id.frame_container);
        // Passing container as the root attaches the subclass layout as a child of the shared
        // frame.
        LayoutInflater.from(this).inflate(layoutID, container);

        titleTypeface     = Typeface.createFromAsset(getAssets(), "fonts/" + titleTypefaceStr);
        textTypeface      = Typeface.createFromAsset(getAssets(), "fonts/" + textTypefaceStr);
        boldtextTypeface  = Typeface.createFromAsset(getAssets(), "fonts/" + boldTextTypefaceStr);
        sansTypeface      = Typeface.createFromAsset(getAssets(), "fonts/" + sansTypefaceStr);
        boldsansTypeface  = Typeface.createFromAsset(getAssets(), "fonts/" + boldSansTypefaceStr);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // titleBar and progressBar are set only inside this branch, and setTitleBarText,
        // showProgressBar and hideProgressBar use them, so those helpers depend on a layout with a
        // toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            titleBar = (TextView) findViewById(R.id.title_bar);
            progressBar = (ProgressBar) findViewById(R.id.progress_spinner);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The title is drawn in the custom title_bar TextView, so the built-in title is
                // switched off.
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (screenName != null) {
                setTitleBarText(screenName);
            }
            // GONE removes the spinner's space; hideProgressBar uses INVISIBLE, which keeps it.
            if(!progress){
                progressBar.setVisibility(View.GONE);
            }

            // From API 29 the window draws edge to edge without contrast scrims, and the listener
            // below pads the container instead; older versions keep the default fitting of the
            // system bars.
            if (Build.VERSION.SDK_INT >= 29) { // Android 10 (Q)
                getWindow().setNavigationBarContrastEnforced(false);
                getWindow().setStatusBarContrastEnforced(false);
                WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

                // Aplicamos el padding de las barras del sistema al contenedor para que no quede oculto tras la status bar (barra de notificaciones)
                ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
                    Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBarsInsets.top, 0, systemBarsInsets.bottom); // Arriba y abajo

                    return insets;
                });
            }
        }

        // Runs after inflation so every TextView in the subclass layout gets a typeface; views
        // added later need overrideFonts(View) called on them.
        overrideFonts();

        adLayout = (RelativeLayout) findViewById(R.id.ad_place);
        // Inflated with no parent; onPause puts it into the ad slot in place of the live ad.
        adEmptyView = LayoutInflater.from(this).inflate(R.layout.emptybanner, null);

        if (writePermission) {
            checkWritePermission();
        }
    }

    /**
     * attachToRoot is false, so the returned view is the overlay itself, which is then added on
     * top of the container's content. Tapping it removes it again. If init has not run, the
     * container is null, nothing is inflated and the current field is returned.
     */
    public View setOverlay(int layout) {
        if (container != null) {
            Log.d(TAG, "[OVERLAY] setOverlay ");
            overlay = LayoutInflater.from(this).inflate(layout, container, false);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "[OVERLAY] click Overlay");
                    removeOverlay();
                }
            });
            container.addView(overlay);
        }

        return overlay;
    }

    /**
     * Clears the field after removal, so a second call does nothing.
     */
    public void removeOverlay() {
        Log.d(TAG, "[OVERLAY] removeOverlay");
        if (container != null && overlay != null) {
            container.removeView(overlay);
            Log.d(TAG, "[OVERLAY] removeOverlay done");
            overlay = null;
        }
    }


    /**
     * Overrides all Views for reasigning custom font
     */
    protected void overrideFonts() {
        View view = this.findViewById(android.R.id.content);
        overrideFonts(view);
    }

    /**
     * Recurses through ViewGroups and gives each TextView, including subclasses such as Button, a
     * typeface chosen by its String tag. For example, tag "SANSBOLD" gives boldsansTypeface, and
     * an untagged view or a tag such as "OTHER" falls through to textTypeface. Views that are
     * neither type are left alone.
     */
    public void overrideFonts(View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (view instanceof TextView) {
                if (view.getTag() instanceof String) {
                    if ("SANS".equals(view.getTag())) {
                        ((TextView)view).setTypeface(sansTypeface);
                        return;
                    } else if ("SANSITALIC".equals(view.getTag())) {
                        ((TextView)view).setTypeface(sansTypeface, Typeface.ITALIC);
                        return;
                    } else if ("SANSBOLD".equals(view.getTag())) {
                        ((TextView)view).setTypeface(boldsansTypeface);
                        return;
                    } else if ("FLUID".equals(view.getTag())) {
                        ((TextView)view).setTypeface(textTypeface);
                        return;
                    } else if ("FLUIDBOLD".equals(view.getTag())) {
                        ((TextView)view).setTypeface(boldtextTypeface);
                        return;
                    }

                }
                ((TextView)view).setTypeface(textTypeface);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Puts a title in the Toolbar
     * @param title
     */
    protected void setTitleBarText(String title) {
        // Upper-cases the title and spans its full length with the OSWALD TypefaceSpan; titleBar
        // must already be set by init.
        SpannableString s = new SpannableString(title.toUpperCase());
        s.setSpan(new TypefaceSpan(this, TypefaceSpan.OSWALD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleBar.setText(s);
    }

    /**
     * Put an Icon in the Toolbar
     * @param resourceID
     */
    protected void setTitleBarIcon(int resourceID) {
        // title_icon is optional in the layout; when it is missing, the call does nothing.
        ImageView titleIcon = (ImageView) findViewById(R.id.title_icon);
        if (titleIcon != null) {
            titleIcon.setImageResource(resourceID);
            titleIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyViewHeight(final int heightDp) {

    }

    /**
     * runOnUiThread lets network callbacks on other threads call these two methods.
     */
    public void showProgressBar() {
        runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
    }

    public void hideProgressBar() {
        runOnUiThread(() -> progressBar.setVisibility(View.INVISIBLE));
    }

    /**
     * Sends a hit for the current screen
     */
    protected void hit() {
        // Casts the Application to QuinielaApp and reports the screenName given to init.
        QuinielaApp application = (QuinielaApp) getApplication();
        application.hit(screenName);
    }

    /**
     * Sends info about an action
     */
    protected void action(String actionName) {
        QuinielaApp application = (QuinielaApp) getApplication();
        application.action(actionName);
    }

    public RelativeLayout getAdLayout() {
        return adLayout;
    }

    protected void hideAds() {
        if (adLayout != null) adLayout.setVisibility(View.GONE);
    }

    /**
     * The slot becomes visible only when QuinielaApp.hasToShowAds also allows it.
     */
    protected void showAds() {
        if ((adLayout != null) && (QuinielaApp.hasToShowAds())) {
            adLayout.setVisibility(View.VISIBLE);;
        }
    }

    /**
     * Removes whatever the ad slot holds and, when ads apply, puts the empty banner in its place
     * before AdsManager is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (adLayout != null) {
            adLayout.removeAllViews();
            if (QuinielaApp.hasToShowAds()) adLayout.addView(adEmptyView);
        }
        AdsManager.pause();
    }

    /**
     * Because onPause empties the slot, every resume asks AdsManager for a new ad, delayed by
     * layoutDelay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ((adLayout != null) && (QuinielaApp.hasToShowAds())) {
            AdsManager.addAd(this, layoutDelay);
        }
        AdsManager.resume();
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving the
     * rest in place. An emptied directory or a plain file returns the result of delete; a null or
     * nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Deletes the app cache directory, including the directory itself; any exception is ignored.
     */
    public static void deleteCache() {
        try {
            deleteDir(QuinielaApp.getAppContext().getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * A grant that already exists sets the flag at once. Otherwise the request is made and the
     * flag stays false until onRequestPermissionsResult runs.
     */
    public void checkWritePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            WRITE_PERMISSION_GRANTED = true;
        } else {
            WRITE_PERMISSION_GRANTED = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    /**
     * An empty grantResults array, as when a request is cancelled, counts as denied. Only the
     * first result is read, since each request names one permission. Any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            WRITE_PERMISSION_GRANTED = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else if (requestCode == REQUEST_NOTIFICATIONS) {
            NOTIFICATION_PERMISSION_GRANTED = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A type other than the two cases shows nothing.
     */
    public void alert(int type) {
        switch (type) {
            case BARCODE_ERROR:
                MyDialogs.showMessage(this, R.drawable.i_alert, "No se ha detectado ninguna Quiniela");
                break;
            case REQUEST_WRITE_STORAGE:
                MyDialogs.showMessage(this, R.drawable.i_alert, "Para acceder a esta funcionalidad es necesario el permiso de acceso a los archivos del dispositivo");
                break;
        }

    }

    /**
     * Check if application statistics have to be saved
     */
    protected void checkStats() {
        checkStats(false);
    }

    /**
     * Builds a query string from the notification and competition settings, the hosts-file check,
     * the app version and the favourite teams, and sends it through Net. The timestamp is saved
     * only when the reply contains "OK", so a failed upload is tried again on the next call.
     * Example: a save 25 hours ago gives 90,000,000 > 86,400,000 and sends; a save 2 hours ago
     * sends only if force is true.
     */
    protected void checkStats(boolean force)
    {
        long lastSavedStats = MyPreferences.getTimestampValue(this, STATS_SAVED);
        if (((System.currentTimeMillis() - lastSavedStats) > REFRESH_STATS) || force) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String notif = "&notif=";
            // A preference that was never written counts as enabled, because the default is true.
            if (settings.getBoolean("checkboxNotif", true)) {
                notif += "Y";
            } else {
                notif += "N";
            }

            String read = "&read=";
            // "&notif=" is 7 characters long, so substring(7) yields the flag, "Y" or "N". Every
            // notification sub-flag is reported as N whenever notifications are off, whatever its
            // own setting.
            if (settings.getBoolean("checkboxRead", true) && "Y".equals(notif.substring(7))) {
                read += "Y";
            } else {
                read += "N";
            }

            String gol = "&gol=";
            if (settings.getBoolean("checkboxChangeSign", true) && "Y".equals(notif.substring(7))) {
                gol += "Y";
            } else {
                gol += "N";
            }

            String half = "&half=";
            if (settings.getBoolean("checkboxHalfTime", true) && "Y".equals(notif.substring(7))) {
                half += "Y";
            } else {
                half += "N";
            }

            String start = "&start=";
            if (settings.getBoolean("checkboxStartGame", true) && "Y".equals(notif.substring(7))) {
                start += "Y";
            } else {
                start += "N";
            }

            String end = "&end=";
            if (settings.getBoolean("checkboxEndGame", true) && "Y".equals(notif.substring(7))) {
                end += "Y";
            } else {
                end += "N";
            }

            // esp1, esp2, cl, el and selecc carry the stored strings unchanged; esp2b and ext
            // append one character for each competition whose value is "y".
            String esp1      = "&esp1=" + settings.getString(Competition.PRI.preferenceCode,         Competition.PRI.defaultPreferenceValue);
            String esp2      = "&esp2=" + settings.getString(Competition.SEG.preferenceCode,         Competition.SEG.defaultPreferenceValue);
            // With both RFEF groups set to "y" this gives "&esp2b=12"; with neither it gives
            // "&esp2b=".
            String esp2b     = "&esp2b=" + ("y".equals(settings.getString(Competition.PRI_RFEF_1.preferenceCode,Competition.PRI_RFEF_1.defaultPreferenceValue)) ? "1" : "");
            esp2b            += "y".equals(settings.getString(Competition.PRI_RFEF_2.preferenceCode,Competition.PRI_RFEF_2.defaultPreferenceValue)) ? "2" : "";
            String cl        = "&cl="  + settings.getString(Competition.CHA.preferenceCode,   Competition.CHA.defaultPreferenceValue);
            String el        = "&el="  + settings.getString(Competition.EUL.preferenceCode,   Competition.EUL.defaultPreferenceValue);
            // With BEL and ITA enabled, ext becomes "&ext=BI"; with none enabled it stays "&ext=".
            String ext       = "&ext=" + ("y".equals(settings.getString(Competition.BEL.preferenceCode, Competition.BEL.defaultPreferenceValue)) ? "B" : "");
            ext              += "y".equals(settings.getString(Competition.ENG.preferenceCode, Competition.ENG.defaultPreferenceValue)) ? "E" : "";
            ext              += "y".equals(settings.getString(Competition.FRA.preferenceCode, Competition.FRA.defaultPreferenceValue)) ? "F" : "";
            ext              += "y".equals(settings.getString(Competition.GER.preferenceCode, Competition.GER.defaultPreferenceValue)) ? "G" : "";
            ext              += "y".equals(settings.getString(Competition.ITA.preferenceCode, Competition.ITA.defaultPreferenceValue)) ? "I" : "";
            ext              += "y".equals(settings.getString(Competition.RUS.preferenceCode, Competition.RUS.defaultPreferenceValue)) ? "R" : "";
            ext              += "y".equals(settings.getString(Competition.SUI.preferenceCode, Competition.SUI.defaultPreferenceValue)) ? "S" : "";
            ext              += "y".equals(settings.getString(Competition.BRA.preferenceCode, Competition.BRA.defaultPreferenceValue)) ? "Z" : "";
            String internacil= "&selecc=" + settings.getString(Competition.SEL.preferenceCode, Competition.SEL.defaultPreferenceValue);

            boolean adblock = false;
            // Any line of the hosts file that contains "admob" sets the adblock flag; an
            // unreadable file leaves it false.
            try (BufferedReader file = new BufferedReader(new InputStreamReader(new FileInputStream("/etc/hosts")))) {

                String line;
                while ((line = file.readLine()) != null) {
                    if (line.contains("admob")) {
                        adblock = true;
                        break;
                    }
                }
            }
            catch (Exception e) {
            }
            String adbl = "&adblock=";
            if (adblock) adbl += "Y";
            else adbl += "N";


            String version = "&version=" + QuinielaApp.versionName;


            // The result is read at indices 0 to 2, so it must hold at least three entries.
            String[] favTeams = Data.getDBAdapter(this).favTeams(10, 3);
            String fav = "&fav1=" + favTeams[0] + "&fav2=" + favTeams[1] + "&fav3=" + favTeams[2];

            Log.i(TAG, "[FAV] Favorite Teams: " + fav);

            // The Android ID leads the query, and every later segment already carries its own
            // "&key=" prefix.
            String url = "https://stats.example/q/stats.php?aid=" + getAndroidId() + notif + read + gol + half + start + end + esp2b + ext + adbl + version + esp1 + esp2 + cl + el + internacil + fav;
            Net.Companion.getInstance().getAsync(url, (url_, html, status) -> {
                Log.i(TAG, "[NET] stats html:" + html);
                // "OK" anywhere in the reply counts as success.
                if (html.contains("OK")) {
                    MyPreferences.setTimestampValue(QuinielaActivity.this, STATS_SAVED);
                }
            });
        } else {
            Log.i(TAG, "No stats saved");
        }
    }

    /**
     * When no ANDROID_ID is available, the value is "EMULATOR_" followed by a random double from 0
     * up to 100, such as "EMULATOR_42.17…", so it differs on every call.
     */
    private String getAndroidId() {
        String aid = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return (aid != null) ? aid : "EMULATOR_" + Math.random()*100;
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void processCallback(int code, String value) {

    }

    /**
     * The listener runs inside the Net callback with no switch to the UI thread, so a listener
     * that touches views must post to it, as loadImage does.
     */
    public static void callStringUrl(final String urlStr, ActionListener<String> listener) {
        Net.Companion.getInstance().getAsync(urlStr, (url_, html, status) -> {
            // Any status other than SUCCESS reaches onError together with the
            // returned body.
            if (status.getStatus() == NetStatus.SUCCESS) {
                listener.onSuccess(html);
            } else {
                listener.onError(html, status.getError());
            }
        });
    }

    /**
     * On failure, onError receives whatever bitmap Net returned along with the error text.
     */
    public static void callBitmapUrl(final String urlStr, ActionListener<Bitmap> listener) {
        Net.Companion.getInstance().getAsyncBitmap(urlStr, (url_, bmp, status) -> {
            if (status.getStatus() == NetStatus.SUCCESS) {
                listener.onSuccess(bmp);
            } else {
                listener.onError(bmp, status.getError());
            }
        });
    }

    /**
     * Returns the live child when pos is on screen, otherwise a fresh view from the adapter built
     * with no convertView and not attached to the list. Example: first visible 5 with 4 children
     * covers 5 to 8; pos 7 gives child 2, and pos 10 gives an adapter view. A pos at or beyond the
     * count returns null.
     */
    public static View getViewOnListView(int pos, ListView list) {
        if(pos < list.getAdapter().getCount()) {
            final int firstListItemPosition = list.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + list.getChildCount() - 1;

            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                return list.getAdapter().getView(pos, null, list);
            } else {
                final int childIndex = pos - firstListItemPosition;
                return list.getChildAt(childIndex);
            }
        }
        return null;
    }

    /**
     * Blocks the calling thread for msecs. An int argument resolves to this method rather than to
     * Object.wait(long).
     */
    public void wait(int msecs) {
        try{
            Thread.sleep(msecs);
        }
        catch (InterruptedException e) {
            Log.d(TAG, "Error waiting");
        }
    }

    /**
     * A null URL is ignored. A cache hit is shown at once; a miss is loaded asynchronously by
     * loadImage.
     */
    public void setPicture(ImageView image, String photoUrl) {
        if (photoUrl == null) return;

        Bitmap bmp = Cache.getBitmapFromCache(photoUrl);
        if (bmp == null) {
            Log.d(TAG, "[CACHE] Loading from web " + photoUrl);
            loadImage(image, photoUrl);
        } else {
            Log.d(TAG, "[CACHE] Image setting from cache " + photoUrl);
            image.setImageBitmap(bmp);
        }
    }

    /**
     * The success callback posts to the UI thread before touching the ImageView, then caches the
     * bitmap under its URL. Errors are only logged and leave the image as it was.
     */
    private void loadImage(ImageView image, String photoUrlStr) {
        callBitmapUrl(photoUrlStr, new ActionListener<Bitmap>() {

            @Override
            public void onSuccess(final Bitmap bmp) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        image.setImageBitmap(bmp);
                        Log.d(TAG, "[CACHE] Image loaded from url " + photoUrlStr);
                        Cache.addToCache(photoUrlStr, bmp);
                    }
                });
            }

            @Override
            public void onError(Bitmap source, String error) {
                Log.d(TAG, "[CACHE] Error loading Bitmap: " + error);
            }
        });
    }

    /**
     * Resolves viewID in this activity's layout to a ViewTarget.
     */
    protected void showCase(int viewID, String title, String text) {
        showCase(new ViewTarget(viewID, this), title, text);
    }

    /**
     * The title uses the bold text typeface in blue, and the body uses the regular text typeface;
     * the leading newline puts a gap between title and text.
     */
    protected void showCase(ViewTarget target, String title, String text) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(boldtextTypeface);
        paint.setColor(getResources().getColor(R.color.b_blue_holo));
        paint.setTextAlign(Paint.Align.LEFT);

        TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint2.setTypeface(textTypeface);
        paint2.setTextAlign(Paint.Align.LEFT);

        new ShowcaseView.Builder(this)
                .withNewStyleShowcase()
                .setTarget(target)
                .setContentTitlePaint(paint)
                .setContentTitle(title)
                .setContentTextPaint(paint2)
                .setContentText("\n" + text)
                .setStyle(R.style.CustomShowcaseTheme2)
                .build();
    }

    /**
     * The sequence must hold at least one item, because item 0 is shown at build time.
     * singleShot(id) has the library record the id so the tour appears only once. Each button
     * press advances the tour: with three items, the first press shows item 1, the second shows
     * item 2 with "CERRAR", and the third hides the view.
     */
    protected void showCaseSequenceOnce(final List<ShowcaseTarget> sequence, int id) {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Converts 100 dp to pixels; at density 2.0 this gives a margin of 200 px.
        int margin = ((Float) (100 * getResources().getDisplayMetrics().density)).intValue();
        lps.setMargins(margin, margin, margin, margin);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(boldtextTypeface);
        paint.setColor(getResources().getColor(R.color.b_blue_holo));
        paint.setTextAlign(Paint.Align.LEFT);

        TextPaint paint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint2.setTypeface(textTypeface);
        paint2.setTextAlign(Paint.Align.LEFT);

        final ShowcaseView sv = new ShowcaseView.Builder(this)
                .withNewStyleShowcase()
                .setContentTitlePaint(paint)
                .setContentTitle(sequence.get(0).getTextTitle())
                .setContentTextPaint(paint2)
                .setContentText("\n" + sequence.get(0).getTextContent())
                .setStyle(R.style.CustomShowcaseTheme2)
                .singleShot(id)
                .build();

        Target target = sequence.get(0).getTarget(this);
        // A null target leaves the showcase without a new target.
        if (target != null) sv.setTarget(target);

        sv.setButtonText("SIGUIENTE");
        sv.setButtonPosition(lps);
        sv.overrideButtonClick(new View.OnClickListener() {
            // The counter belongs to this listener, so each tour counts from 0.
            int itemShown = 0;

            @Override
            public void onClick(View view) {
                itemShown++;
                if (itemShown >= sequence.size()) {
                    sv.hide();
                }
                else {
                    Target t = sequence.get(itemShown).getTarget(QuinielaActivity.this);

                    if (t != null) sv.setTarget(t);
                    sv.setContentTitle(sequence.get(itemShown).getTextTitle());
                    sv.setContentText(sequence.get(itemShown).getTextContent());
                    if (itemShown == sequence.size()-1) {
                        sv.setButtonText("CERRAR");
                    }
                }
            }
        });

    }

    /**
     * The positive button opens LoginProfileActivity and dismisses the dialog; the negative button
     * has no callback.
     */
    protected void showDialogRegisterIncomplete() {
        new MaterialDialog.Builder(this)
                .title("Registro")
                .content("Para enviar comentarios es necesario completar el registro.")
                .typeface(textTypefaceStr, textTypefaceStr)
                .positiveText("Completar Registro")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i;
                        i = new Intent(QuinielaActivity.this, LoginProfileActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                })
                .negativeText("M\u00e1s tarde")
                .show();
    }

    /**
     * Same as showDialogRegisterIncomplete, but the positive button opens LoginFBActivity.
     */
    protected void showDialogNotRegistered() {
        new MaterialDialog.Builder(this)
                .title("Registro")
                .content("Para enviar comentarios es necesario estar registrado.")
                .typeface(textTypefaceStr, textTypefaceStr)
                .positiveText("Registrarme")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent i;
                        i = new Intent(QuinielaActivity.this, LoginFBActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                })
                .negativeText("M\u00e1s tarde")
                .show();
    }

    public void clearPanel(LinearLayout layout) {
        layout.removeAllViews();
    }

    /**
     * The base implementation ignores data and returns false; subclasses can override it.
     */
    public boolean onGroupMessageReceived(Map<String, String> data) {
        return false;
    }
}

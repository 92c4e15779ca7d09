/*
 * Settings screen built on the framework PreferenceActivity, with an AppCompatDelegate that every
 * lifecycle override forwards to so that a Toolbar can act as the action bar. onCreate inflates
 * the toolbar layout, loads the preference XML, loads fonts, styles the title, registers this
 * activity as a shared-preferences listener, wires two click handlers, fills time summaries and,
 * on API 29+, pads the content by the system bar insets. Each stored change reloads every checkbox
 * flag into static Data fields, starts or stops the live-update worker when the notification key
 * changes, refreshes that preference's summary and updates message subscriptions. The listener is
 * removed in onDestroy.
 */
package com.fendanex.quiniela;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.gcm.MessageService;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.quiniela.worker.UpdateLiveWorker;
import com.fendanex.utils.Consent;
import com.fendanex.utils.TimePreference;
import com.fendanex.views.TypefaceSpan;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "Preferences";

    /**
     * Font file names are copied from QuinielaActivity when the class loads; onCreate prefixes
     * each with "fonts/" to build an asset path.
     */
    public static String titleTypefaceStr = QuinielaActivity.titleTypefaceStr;
    public static String textTypefaceStr = QuinielaActivity.textTypefaceStr;
    public static String boldTextTypefaceStr = QuinielaActivity.boldTextTypefaceStr;
    /**
     * Loaded in onCreate; overrideFonts applies only textTypeface, to every TextView it reaches.
     */
    protected Typeface titleTypeface;
    protected Typeface textTypeface;
    protected Typeface boldtextTypeface;

    /**
     * Created on first use by getDelegate, so the calls made before super.onCreate already get an
     * instance.
     */
    private AppCompatDelegate mDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The delegate installs its view factory and runs its onCreate before super.onCreate, so
        // that AppCompat widgets such as the Toolbar are inflated through it.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView is overridden below to go through the delegate, so this layout is placed
        // by AppCompat rather than by PreferenceActivity.
        setContentView(R.layout.settings_toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        addPreferencesFromResource(R.xml.preferences);

        titleTypeface = Typeface.createFromAsset(this.getAssets(),"fonts/" + titleTypefaceStr);
        textTypeface = Typeface.createFromAsset(this.getAssets(),"fonts/" + textTypefaceStr);
        boldtextTypeface = Typeface.createFromAsset(this.getAssets(),"fonts/" + boldTextTypefaceStr);

        // The upper-cased title gets a TypefaceSpan across its whole length, from 0 to s.length().
        SpannableString s = new SpannableString("Preferencias".toUpperCase());
        s.setSpan(new TypefaceSpan(this, TypefaceSpan.OSWALD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        toolbar.setTitle(s);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Every later write to the default preferences calls onSharedPreferenceChanged until
        // onDestroy unregisters this listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Both this key and "gdpr_consent" must exist in R.xml.preferences, because findPreference
        // returns null for an unknown key and the following setOnPreferenceClickListener would
        // then throw.
        Preference pref = findPreference("noquini_pref");

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i;
                i = new Intent(Preferences.this, NoQuiniPreferences.class);
                startActivity(i);
                // Returning false leaves the click unconsumed, so the default preference handling
                // still runs after the new screen is started.
                return false;
            }
        });

        pref = findPreference("gdpr_consent");

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                askConsent();
                return false;
            }
        });

        // Walks the whole preference tree once, so each TimePreference shows its stored time as
        // soon as the screen opens.
        initSummary(getPreferenceScreen());
        // Android 10+
        final View view = findViewById(android.R.id.content);
        // On API 29 and above the window draws behind the system bars, so the inset listener pads
        // the content top and bottom by the bar heights, with 0 on the sides, keeping the toolbar
        // and the last item clear of the bars.
        if (Build.VERSION.SDK_INT >= 29) {
            getWindow().setNavigationBarContrastEnforced(false);
            getWindow().setStatusBarContrastEnforced(false);
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(view, ((v, insets) -> {
                Insets nBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(0, nBarInsets.top, 0, nBarInsets.bottom);
                return insets;
            }));
        }
        // Runs last so that it finds the views that setContentView and the preference list have
        // already created.
        overrideFonts();
    }

    private void askConsent() {
        Consent.Companion.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume logs one screen hit through QuinielaApp.hit with the name "Preferences".
        String screenName = "Preferences";
        Log.i(TAG,"Setting screen name: " + screenName);

        QuinielaApp application = (QuinielaApp) getApplication();
        application.hit(screenName);
    }

    /**
     * Depth-first recursion: a group recurses into each child by index, and only leaf preferences
     * reach updatePrefSummary.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                initSummary(pGrp.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    /**
     * Only a TimePreference gets a summary, namely its getTime value. A null argument, which can
     * come from findPreference when a changed key has no preference on this screen, fails the
     * instanceof check and is left alone.
     */
    private void updatePrefSummary(Preference p) {
        if (p instanceof TimePreference) {
            Log.i(TAG,"[PREF] Update TimePref");
            TimePreference timePref = (TimePreference) p;
            p.setSummary(timePref.getTime());
            Log.i(TAG,"[PREF] Update TimePref: " + timePref.getTime());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The Up/Home button closes this screen; any other item goes to the superclass.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i(TAG,"[PREF] Preferencias cambiadas: " + key);

        // The notification flag defaults to true when it is unset, but the worker is started or
        // stopped only when this change is for "checkboxNotif".
        boolean notifEnabled = sharedPreferences.getBoolean("checkboxNotif",true);
        if ("checkboxNotif".equals(key)) {
            if (notifEnabled) {
                UpdateLiveWorker.Companion.start(getApplicationContext());
            } else {
                UpdateLiveWorker.Companion.stop(getApplicationContext());
            }
        }
        // Whatever key changed, every flag is reloaded into Data with its default (changesign,
        // showFailedQuini and showNumbers false, the rest true), so Data matches what is stored
        // after any single change.
        Data.changesign = sharedPreferences.getBoolean("checkboxChangeSign",false);
        Data.read = sharedPreferences.getBoolean("checkboxRead", true);

        Data.halftime = sharedPreferences.getBoolean("checkboxHalfTime", true);
        Data.endgame = sharedPreferences.getBoolean("checkboxEndGame", true);
        Data.sound = sharedPreferences.getBoolean("checkboxSound",true);
        Data.vibrate = sharedPreferences.getBoolean("checkboxVibrate",true);
        Data.showFailedQuini = sharedPreferences.getBoolean("checkboxShowError",false);
        Data.showNumbers = sharedPreferences.getBoolean("checkboxShowNumbers",false);

        Data.useCache = true;
        // Refreshes only the preference whose key changed, for example a TimePreference right
        // after a new time is picked.
        updatePrefSummary(findPreference(key));
        // Subscriptions are updated after every change, so they reflect the flags just copied into
        // Data.
        MessageService.updateSubscriptions(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Not calling super is intended: the delegate alone sets the content view.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so this activity is no longer called after it is
        // destroyed.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
        getDelegate().onDestroy();
    }

    private void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            // Created with a null callback; the same delegate serves every lifecycle forward for
            // this activity's lifetime.
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    /**
     * Recorre recursivamente todos los TextView y establece la fuente a una creada a partir de
     * una fuente en assets
     */
    protected void overrideFonts() {
        // Starts the walk at the content root, which holds the toolbar layout and the preference
        // list.
        View v = findViewById(android.R.id.content);
        overrideFonts(v);
    }

    /**
     * Recorre recursivamente todos los TextView y establece la fuente a una creada a partir de
     * una fuente en assets
     */
    public void overrideFonts(View v) {
        // A ViewGroup recurses into each child by index and only leaf TextViews receive
        // textTypeface; any exception ends the walk at that point without being reported.
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(textTypeface);
            }
        } catch (Exception e) {
        }
    }

}

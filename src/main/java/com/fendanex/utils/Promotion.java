/*
 * Fetches a remote key=value promotion configuration at most once an hour and shows its URL in a
 * web dialog when the current time is inside its optional window and its repeat interval has
 * passed. showPromotion starts the fetch, the constructor parses the reply, and show applies the
 * premium, date and frequency rules before posting the dialog to the UI thread. Two stored
 * timestamps drive this. One records the last successful fetch, and the other records the last
 * showing; the second is cleared whenever the window has not yet started or has already ended.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.util.Log;

import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.NetStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class Promotion {
    private static final String TAG = "Promotion";
    private static final long UNA_HORA = 60 * 60 * 1000;
    private static final String PROMO_URL = "https://updates.example/ads/_PACKAGE_.promotion.conf";
    private static final String PROMO_CHECK_UPDATE = "promo_check_ts";
    private static final String PROMO_SHOW_UPDATE = "promo_show_ts";
    private Date from;
    private Date to;
    private String url;
    private String linkto;
    /**
     * Milliseconds between showings; 0, from a missing or unparseable value, means the promotion
     * is never shown.
     */
    private long frequency;
    /**
     * Whether premium users may see the promotion; only the value "yes", in any letter case, sets
     * it.
     */
    private boolean premium = false;
    Activity activity;

    public Promotion (Activity activity, String contenido) {
        SimpleDateFormat sdFrom = new SimpleDateFormat("yyyyMMdd HHmm");
        this.activity = activity;
        if (contenido!=null) {
            String[] lineas = contenido.split("\n");
            for (String linea : lineas) {
                if (linea.contains("=")) {
                    // The limit of 2 splits only at the first "=", so a URL value keeps any later
                    // "=" characters.
                    String[] parts = linea.split("=", 2);
                    if (parts.length > 1) {
                        String name = parts[0];
                        String value = parts[1];
                        if ("content".equals(name)) {
                            this.url = value;
                        } else if ("from".equals(name)) {
                            try {
                                this.from = sdFrom.parse(value);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if ("to".equals(name)) {
                            try {
                                this.to = sdFrom.parse(value);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if ("linkto".equals(name)) {
                            this.linkto = value;
                        } else if ("premium".equals(name)) {
                            if ("yes".equalsIgnoreCase(value)) {
                                this.premium = true;
                            }
                        } else if ("frequency".equals(name)) {
                            try {
                                // The value is given in minutes. For example, "frequency=30" gives
                                // 30 * 60 * 1000 = 1,800,000 ms, and a premium user gets ten times
                                // that, 18,000,000 ms (five hours).
                                this.frequency = Long.parseLong(value) * 60 * 1000;
                                if (QuinielaApp.isPremium()) {
                                    this.frequency *= 10;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public static void showPromotion (Activity activity) {
        // A new fetch runs only when MyPreferences.needToUpdate reports that the hour tracked by
        // PROMO_CHECK_UPDATE is due; otherwise nothing happens.
        boolean needToUpdateOrFirst = MyPreferences.needToUpdate(activity, PROMO_CHECK_UPDATE, UNA_HORA);
        if (! needToUpdateOrFirst) {
            Log.d(TAG, "[PROMO] Not checking - Last: " + TimeUtils.DiaHoraMinuto(MyPreferences.getTimestampValue(activity, PROMO_CHECK_UPDATE)));
            return;
        }
        Log.d(TAG, "[PROMO] Checking");
        String url = PROMO_URL.replace("_PACKAGE_", activity.getPackageName());
        Net.Companion.getInstance().getAsync(url, (urlClient, pageResult, status) -> {
            if (status.getStatus() == NetStatus.SUCCESS) {
                Log.d(TAG, "[PROMO] Creating");
                Promotion p = new Promotion(activity, pageResult);
                p.show();
                // The fetch timestamp is saved after show returns, whether or not the dialog
                // appeared. A failed fetch is retried on the next call, but after a successful one
                // the next fetch waits an hour.
                MyPreferences.setTimestampValue(activity, PROMO_CHECK_UPDATE);
            } else {
                Log.d(TAG, "[PROMO] Error on check: " + status.getError());
            }
        });
    }

    private void show() {
        SimpleDateFormat sdFrom = new SimpleDateFormat("yyyyMMdd HHmm");
        // Without a content line there is nothing to load, so nothing is shown.
        if (this.url == null) {
            Log.d(TAG, "[PROMO] No URL defined");
            return;
        }

        // Premium users see only promotions marked premium=yes; other users see every promotion.
        if (QuinielaApp.isPremium() && (! this.premium)) {
            Log.d(TAG, "[PROMO] Not shown for Premium");
            return;
        }

        //Check From and Tos
        Date now = new GregorianCalendar().getTime();
        Log.d(TAG, "[PROMO] from=" + (from != null ? sdFrom.format(from) : null));
        Log.d(TAG, "[PROMO] to=" + (to != null ? sdFrom.format(to) : null));
        Log.d(TAG, "[PROMO] now=" + sdFrom.format(now));
        // A missing from or to leaves that side of the window open. Outside the window, the
        // last-shown timestamp is removed, so a showing from an earlier window is forgotten.
        if ((from != null) && (now.before(from))) { //If it is before start time
            Log.d(TAG, "[PROMO] Date not arrived. from=" + sdFrom.format(from));
            MyPreferences.removeValue(activity, PROMO_SHOW_UPDATE);
            return;
        }
        if ((to != null) && (now.after(to))) {//Ended -> Remove and return
            Log.d(TAG, "[PROMO] Past date. Removing. to=" + sdFrom.format(to));
            MyPreferences.removeValue(activity, PROMO_SHOW_UPDATE);
            return;
        }

        // With frequency 0, neither branch runs and the promotion stays hidden.
        if (this.frequency > 0) {
            boolean needToUpdate = MyPreferences.needToUpdate(activity, PROMO_SHOW_UPDATE, this.frequency);
            if (needToUpdate) {
                Log.d(TAG, "[PROMO] Showing");
                activity.runOnUiThread(() -> {
                    MyDialogs.showWebAlert(activity, url, linkto);
                    // The show timestamp is saved inside the UI-thread task, right after the
                    // dialog is requested, so it records the showing itself rather than the
                    // decision to show.
                    MyPreferences.setTimestampValue(activity, PROMO_SHOW_UPDATE);
                });
            } else {
                Log.d(TAG, "[PROMO] Not Showing - PROMO_SHOW_UPDATE: " +
                        MyPreferences.getTimestampValue(activity, PROMO_SHOW_UPDATE));
                Log.d(TAG, "[PROMO] Not Showing - frequency: " + this.frequency);

                Log.d(TAG, "[PROMO] Not Showing - Last: " + TimeUtils.DiaHoraMinuto(MyPreferences.getTimestampValue(activity, PROMO_SHOW_UPDATE)));
                Log.d(TAG, "[PROMO] Not Showing - Next: " + TimeUtils.DiaHoraMinuto(MyPreferences.getTimestampValue(activity, PROMO_SHOW_UPDATE) + this.frequency));
            }
        }
    }

}

/*
 * Reads a remote key=value configuration that gives a time window, a content URL and a jornada,
 * saves it in preferences, and later decides from the saved values whether it should be shown.
 * updatePorra fetches the configuration at most once per hour and parses it through the
 * constructor. It stores the result only when from, to and a non-empty URL are all present.
 * showPorra reads only the stored preferences, not the network, and returns true when the stored
 * jornada equals the one currently displayed and the current time falls inside the window.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.util.Log;

import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.NetStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Porra {
    private static final String TAG = "Porra";
    private static final long UNA_HORA = 60 * 60 * 1000;
    /**
     * The _PACKAGE_ placeholder is replaced with the app's package name before fetching.
     */
    private static final String PORRA_URL = "https://updates.example/ads/_PACKAGE_.porra.conf";
    /**
     * Preference keys: the two public ones can be read from outside this class, while the
     * timestamp keys are used only here.
     */
    public static final String PORRA_SHOW_URL = "porra_show_url";
    public static final String PORRA_SHOW_JORNADA = "porra_show_jornada";
    private static final String PORRA_CHECK_UPDATE = "porra_check_ts";
    private static final String PORRA_SHOW_FROM = "porra_show_from_ts";
    private static final String PORRA_SHOW_TO = "porra_show_to_ts";
    private Date from;
    private Date to;
    private String url;
    private String linkto;
    private String jornada;

    /**
     * Parses one key=value pair per line. Lines without "=", with an empty value, or with an
     * unknown key are ignored, and a later duplicate key overwrites an earlier one.
     */
    public Porra(Activity activity, String contenido) {
        if (contenido != null) {
            String[] lineas = contenido.split("\n");
            for (String linea : lineas) {
                if (linea.contains("=")) {
                    // Splitting on every "=" and then rejoining parts from index 2 onward keeps
                    // "=" inside values; for example, "content=x?a=1" splits into content, x?a and
                    // 1, and the value is rebuilt as x?a=1.
                    String[] parts = linea.split("=");
                    if (parts.length > 1) {
                        // Dates are year, month and day, a space, then hour and minute, parsed in
                        // the device's default time zone; a value that fails to parse leaves its
                        // field null.
                        SimpleDateFormat sdFrom = new SimpleDateFormat("yyyyMMdd HHmm");
                        String name = parts[0];
                        StringBuilder value = new StringBuilder(parts[1]);
                        if (parts.length > 2) {
                            for (int i = 2; i < parts.length; i++) {
                                value.append("=").append(parts[i]);
                            }
                        }
                        if ("content".equals(name)) {
                            this.url = value.toString();
                        } else if ("from".equals(name)) {
                            try {
                                this.from = sdFrom.parse(value.toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if ("to".equals(name)) {
                            try {
                                this.to = sdFrom.parse(value.toString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else if ("linkto".equals(name)) {
                            this.linkto = value.toString();
                        } else if ("jornada".equals(name)) {
                            this.jornada = value.toString();
                        }
                    }
                }
            }
        }
    }

    public static void updatePorra(Activity activity) {
        // Returns early unless the hour-long interval tracked by PORRA_CHECK_UPDATE has passed, as
        // judged by MyPreferences.needToUpdate.
        boolean needToUpdate = MyPreferences.needToUpdate(activity, PORRA_CHECK_UPDATE, UNA_HORA);
        if (!needToUpdate) {
            Log.d(TAG, "[PORRA] Not checking - Last: " + TimeUtils.DiaHoraMinuto(MyPreferences.getTimestampValue(activity, PORRA_CHECK_UPDATE)));
            return;
        }
        Log.d(TAG, "[PORRA] Checking");

        String url = PORRA_URL.replace("_PACKAGE_", activity.getPackageName());
        // The callback runs when the fetch completes, so this method returns before anything is
        // stored.
        Net.Companion.getInstance().getAsync(url, (urlClient, pageResult, status) -> {
            if (status.getStatus() == NetStatus.SUCCESS) {
                Log.d(TAG, "[PORRA] Creating");
                Porra p = new Porra(activity, pageResult);
                // Incomplete configuration is dropped without saving the check timestamp, so the
                // next call fetches again instead of waiting an hour.
                if ((p.from == null) || (p.to == null) || (p.url == null) || (p.url.isEmpty())) {
                    Log.d(TAG, "[PORRA] Error on create: " + p.from + " " + p.to + " " + p.url);
                    return;
                }
                Log.d(TAG, "[PORRA] Created - From: " + p.from + " To: " + p.to + " URL: " + p.url);
                MyPreferences.setTimestampValue(activity, PORRA_SHOW_FROM, p.from);
                MyPreferences.setTimestampValue(activity, PORRA_SHOW_TO, p.to);
                MyPreferences.setValue(activity, PORRA_SHOW_URL, p.url);
                MyPreferences.setValue(activity, PORRA_SHOW_JORNADA, p.jornada);
                Log.d(TAG, "[PORRA] p.url=" + p.url);
                // The check timestamp is saved last, only after all the values have been stored.
                MyPreferences.setTimestampValue(activity, PORRA_CHECK_UPDATE);
            } else {
                Log.d(TAG, "[PORRA] Error on check: " + status.getError());
            }
        });
    }

    public static boolean showPorra(Activity activity) {
        long from = MyPreferences.getTimestampValue(activity, PORRA_SHOW_FROM);
        long to = MyPreferences.getTimestampValue(activity, PORRA_SHOW_TO);
        String url = MyPreferences.getValue(activity, PORRA_SHOW_URL);
        String jornada = MyPreferences.getValue(activity, PORRA_SHOW_JORNADA);
        boolean ret = false;
        // The stored jornada must equal Data.qdDisp.jornada, so a window saved for one jornada is
        // not shown while another is displayed.
        if ((!jornada.equals(Data.qdDisp.jornada))) {
            return false;
        }
        // A timestamp of zero or less means that part of the window was never stored.
        if ((from <= 0) || (to <= 0) || (url == null) || (url.isEmpty())) {
            Log.d(TAG, "[PORRA] Not showing - Not data or incomplete");
            return false;
        }
        long lNow = System.currentTimeMillis();
        // Both bounds are exclusive: at exactly the from or the to millisecond, the method returns
        // false.
        if ((lNow > from) && (lNow < to)) {
            ret = true;
            Log.d(TAG, "[PORRA] Showing - Now: " + TimeUtils.DiaHoraMinuto(lNow) +
                    " From: " + TimeUtils.DiaHoraMinuto(from) +
                    " To: " + TimeUtils.DiaHoraMinuto(to));
        } else {
            Log.d(TAG, "[PORRA] Not showing - Now: " + TimeUtils.DiaHoraMinuto(lNow) +
                    " From: " + TimeUtils.DiaHoraMinuto(from) +
                    " To: " + TimeUtils.DiaHoraMinuto(to));
        }
        return ret;
    }
}

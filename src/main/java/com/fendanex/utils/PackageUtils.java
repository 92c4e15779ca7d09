/*
 * Compares a version published on a remote page with the installed app's versionName and offers an
 * update dialog; other helpers look up installed packages and detect a device condition.
 * getVersion fetches and parses the page and leaves the version and change notes in static fields.
 * newVersion compares the versions, and checkVersion then hands those fields to the dialog.
 * checkVersion runs on a background thread and is limited to one run per EXPIRE through a stored
 * timestamp.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.fendanex.quiniela.network.Net;

import java.util.List;

public class PackageUtils {
    private static final String TAG = "PackageUtils";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long EXPIRE = 60 * 60 * 1000;
    /**
     * Written by getVersion and read by checkVersion's dialog; the fields are shared static state,
     * so each fetch overwrites the previous values.
     */
    public static String lastVersionChecked = "";
    public static String versionChanges = "";

    /**
     * Returns the trimmed text between the version tags of the fetched page, or null when getPage
     * returns null. The text between the cambios tags is stored in versionChanges along the way.
     */
    public static String getVersion (Context context) {
        String urlLoc = "https://updates.example/v/" + context.getPackageName();
        String pagea;
        pagea = Net.Companion.getInstance().getPage(urlLoc, "getVersion");
        if (pagea == null) {
            return null;
        }
        String version;
        version = StringUtils.getFromString(pagea, "<version>" , "</version>", false).trim();

        lastVersionChecked = version;
        Log.i(TAG,"[VER] V=" + version);
        versionChanges = StringUtils.getFromString(pagea, "<cambios>" , "</cambios>", false).trim();

        return version;
    }

    /**
     * Versions are compared as floats, and text that does not parse counts as 0. For example,
     * server "1.10" parses to 1.1 and local "1.9" to 1.9; since 1.1 > 1.9 is false, no new version
     * is reported.
     */
    public static boolean newVersion (Context context) {
        String stVerServer;
        String stVerLocal;
        boolean ret = false;
        stVerServer = getVersion(context);
        Log.i(TAG,"[VER] " + "Server= " + stVerServer + ".");
        if (stVerServer == null) {
            return false;
        }
        float fVerServer = 0;
        float fVerLocal = 0;
        try {
            fVerServer = Float.parseFloat(stVerServer);
        } catch (NumberFormatException e) {
        }
        // An empty server string returns false before the package lookup.
        if ("".equals(stVerServer)) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        stVerLocal = info.versionName;
        try {
            fVerLocal = Float.parseFloat(stVerLocal);
        } catch (NumberFormatException e) {
        }
        Log.i(TAG,"[VER] " + "Local = " + stVerLocal + ".");

        if (fVerServer>fVerLocal) {
            ret = true;
        }

        return ret;
    }

    public static void checkVersion(Activity activity) {
        Runnable runn = () -> {
            // The check is skipped when the stored elapsed value is positive and below one hour; a
            // value of 0 or less, or of 3,600,000 ms or more, lets it run.
            long afterTime = MyPreferences.getElapsedTimestampValue(activity, "lastTimeCheckedVersion");
            if ((afterTime > 0) && (afterTime < EXPIRE)) {
                Log.i(TAG, "[VER] Less than expired time = " + afterTime);
                return;
            }
            if (newVersion(activity)) {
                // The dialog is posted to the UI thread because this code runs on the worker
                // thread started below.
                activity.runOnUiThread(() -> {
                    Alert.showNewVersionDialog(activity, lastVersionChecked, versionChanges);
                });
            }
            // The timestamp is saved whether or not a new version was found, so the next check
            // waits another hour either way.
            MyPreferences.setTimestampValue(activity, "lastTimeCheckedVersion");

        };
        new Thread(runn).start();
    }

    public static boolean existPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        // Each call queries the full installed list and scans it in order; existAnyPackage with a
        // list repeats this query once per name until one matches.
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);

        for (ApplicationInfo aPackage : appList) {
            if (aPackage.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean existAnyPackage(Context context, List<String> packages) {
        for (String p : packages) {
            if (existPackage(context, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike existPackage, this matches a case-insensitive substring anywhere in the package name,
     * and it logs each package it passes before a match.
     */
    public static boolean existAnyPackage(Context context, String packageStart) {
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        for (ApplicationInfo aPackage : appList) {
            // The text is matched anywhere in the package name, ignoring case. For example,
            // "poque" matches "com.fendanex.x".
            if (aPackage.packageName.toLowerCase().contains(packageStart.toLowerCase())) {
                return true;
            }
            Log.i(TAG, "[PACK_UTILS] Package: " + aPackage.packageName);
        }

        return false;
    }

    public static boolean isBrokenSamsungDevice() {
        // True only for Samsung devices on API levels 21 through 22 (LOLLIPOP to LOLLIPOP_MR1),
        // with both ends included.
        return (Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1));
    }

    public static boolean isBetweenAndroidVersions(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

}

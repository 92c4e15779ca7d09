/*
 * Wraps the app's default SharedPreferences in static getters and setters for strings, longs, ints
 * and booleans, plus time helpers that store epoch milliseconds and later compare them with the
 * clock. String lists are kept as numbered keys resource_0, resource_1 and so on, read until the
 * first empty value and rewritten by setValues, which also deletes the old tail. Every write goes
 * through apply(), so later reads see it at once while the disk write happens in the background.
 * The hour, half-day, day and week constants suit as limits for needToUpdate.
 */
package com.fendanex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

public class MyPreferences {
    private static final String TAG = "MyPreferences";

    /**
     * 3,600,000 ms; the half day is 43,200,000, the day 86,400,000 and the week 604,800,000 ms,
     * all long.
     */
    public static final long UNA_HORA            = 1000*60*60;
    public static final long MEDIO_DIA           = UNA_HORA*12;
    public static final long UNDIA              = UNA_HORA*24;
    public static final long UNA_SEMANA        = UNDIA*7;

    /**
     * Reading a key stored with another type throws ClassCastException, which is mapped to the
     * default instead of failing.
     */
    public static String getValue(Context context, String resource, String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value;
        try {
            value = prefs.getString(resource, defaultValue);
        } catch (ClassCastException e) {
            value = defaultValue;
        }
        return value;
    }
    

    /**
     * Missing keys read as the empty string, which getValues uses as its stop mark.
     */
    public static String getValue(Context context, String resource) {
        return getValue(context,resource,"");
    }
    

    public static void setValue(Context context, String resource, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(resource, value);
        editor.apply();
    }


    public static void setValue(Context context, String resource, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(resource, value);
        editor.apply();
    }

    public static void setTimestampValue(Context context, String resource) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(resource, System.currentTimeMillis());
        editor.apply();
    }

    public static void setTimestampValue(Context context, String resource, Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(resource, date.getTime());
        editor.apply();
    }

    /**
     * millisFuture is an int, so it reaches at most about 24.8 days (2,147,483,647 ms) ahead; the
     * sum is done in long.
     */
    public static void setFutureTimestampValue(Context context, String resource, int millisFuture) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(resource, System.currentTimeMillis()+millisFuture);
        editor.apply();
    }

    public static long getTimestampValue(Context context, String resource) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 stands for never stored.
        return prefs.getLong(resource, 0);
    }
    
    /**
     * Milliseconds since the stored time, or 0 when nothing is stored.
     */
    public static long getElapsedTimestampValue(Context context, String resource) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long timestamp = prefs.getLong(resource, 0);
        if (timestamp == 0) {
            return 0;
        } else {   
        return (System.currentTimeMillis()-timestamp);
        }
    }


    
    /**
     * True when nothing is stored or more than limit ms have passed: with limit UNDIA, a stamp 25
     * h old gives 90,000,000 > 86,400,000 and returns true, while exactly 24 h gives false.
     */
    public static boolean needToUpdate(Context context, String resource, long limit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long storedTimestamp = prefs.getLong(resource, 0);
        if (storedTimestamp == 0) {
            return true;
        } else {   
            return ((System.currentTimeMillis()-storedTimestamp)>limit);
        }
    }
    
    /**
     * Reads resource_0, resource_1 and on until a key is missing or empty, so an empty string
     * stored in the list ends the read there.
     */
    public static ArrayList<String> getValues(Context context, String resource) {
        int i = 0;
        ArrayList<String> values = new ArrayList<String>();
        String value = getValue(context, resource+"_0");
        while (!"".equals(value)) {
            values.add(value);
            value = getValue(context, resource+"_"+(++i));
        }
        return values;
    }
    

    /**
     * Replacing five stored entries with three writes _0 to _2, then removes _3 and _4 and stops
     * at the missing _5.
     */
    public static void setValues(Context context, String resource, ArrayList<String> values) {
        int i = 0;
        for (String value: values) {
            setValue(context, resource+"_"+(i++), value);
        }
        // Drop leftover entries from a previously longer list
        while (removeValue(context, resource+"_"+i)) {
            i++;
        }
    }
    

    /**
     * Returns whether the key existed; setValues relies on this to stop at the first gap.
     */
    public static boolean removeValue(Context context, String resource) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean exist = prefs.contains(resource);
        if (exist) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(resource);
            editor.apply();
        }
        return exist;
    }
    

    /**
     * Removes only the first equal entry, then rewrites the whole list so the numbering has no
     * gap.
     */
    public static void removeSelectedValue(Context context, String resource, String value) {
        ArrayList<String> items = getValues(context, resource);
        Log.i(TAG, "Remove "+value);
        if (items.contains(value)) {
            Log.i(TAG, "Found - Removing "+value+" ["+items.size()+"]");
            items.remove(value);
            Log.i(TAG, "Found - Removed  "+value+" ["+items.size()+"]");
            setValues(context, resource, items);
        }
    }

    /**
     * Missing keys give defaultValue; the one-argument form below uses false.
     */
    public static boolean getBoolean(Context context, String preferenceWarningAmp, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        return prefs.getBoolean(preferenceWarningAmp, defaultValue);
    }

    public static boolean getBoolean(Context context, String preferenceWarningAmp) {
      return getBoolean(context, preferenceWarningAmp, false);
  }


    /**
     * Missing keys give defaultValue; the short form below uses 0.
     */
    public static long getLong(Context context, String preferenceWarningAmp, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        return prefs.getLong(preferenceWarningAmp, defaultValue);
    }

    public static long getLong(Context context, String preferenceWarningAmp) {
      return getLong(context, preferenceWarningAmp, 0);
  }


    public static void setBoolean(Context context, String preferenceWarningAmp, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(preferenceWarningAmp, value);
        editor.apply();
    }


    public static boolean existPreference(Context context, String preference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.contains(preference);
    }


  public static SharedPreferences getPreferences(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context);
  }


  public static int getInt(Context context, String resource, int defaultValue) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getInt(resource, defaultValue);
  }


  public static void setInt(Context context, String resource, int value) {
      SharedPreferences pref = getPreferences(context);
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt(resource, value);
      editor.apply();
  }


  /**
   * Deletes every key whose name contains like anywhere, not only as a prefix.
   */
  public static void removePreferencesLike(Context context, String like) {
      Map<String, ?> keys = PreferenceManager.getDefaultSharedPreferences(context).getAll();
      for(Map.Entry<String, ?> entry : keys.entrySet()) {
          if (entry.getKey().contains(like)) {
              Log.d(TAG,"[LISTPREF] Removing "+entry.getKey()+": "+entry.getValue().toString());
              MyPreferences.removeValue(context, entry.getKey());
          }
      }
  }

    /**
     * Lists preferences as one "[key]=value" line each, sorted by key through the TreeSet and
     * skipping keys that start with "Q-"; a null value makes requireNonNull throw.
     */
    public static String getAllPreferences(Context context) {
        Map<String, ?> preferencesMap = PreferenceManager.getDefaultSharedPreferences(context).getAll();
        StringBuilder stringBuilder = new StringBuilder();
        TreeSet<String> preferenceKeys = new TreeSet<>(preferencesMap.keySet());
        for(String preferenceKey : preferenceKeys) {
            if (!preferenceKey.startsWith("Q-")) {
                String value = Objects.requireNonNull(preferencesMap.get(preferenceKey)).toString();
                stringBuilder.append("[").append(preferenceKey).append("]=").append(value).append("\n");
            }
        }

        return stringBuilder.toString();
    }
}

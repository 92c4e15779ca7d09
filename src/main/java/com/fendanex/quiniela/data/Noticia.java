/*
 * Builds a news item from one RSS item's raw text by extracting tag contents with
 * StringUtils.getFromString and parsing the publication date. compareTo orders items newest first
 * with undated items last, and equals compares only the title text.
 */
package com.fendanex.quiniela.data;

import android.util.Log;

import com.fendanex.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Noticia implements Comparable<Noticia> {

    private static final String TAG = "Noticia";
    public String text;
    public String subtitle;
    public int backgroundDrawable;
    public String link;
    public String image;
    public Date date;

    public Noticia(String allString, int backgroundDrawable) {
        text = StringUtils.getFromString(allString, "<title>", "</title>", false);
        Log.d(TAG, "[NEWS] Title=" + text);
        link = StringUtils.getFromString(allString, "<link>", "</link>", false);
        // The guid value replaces the link only when it is longer than 5 characters.
        String linkguid = StringUtils.getFromString(StringUtils.getFromString(allString, "<guid", "</guid>", false) + "<", ">", "<", false);
        if (linkguid != null && linkguid.length() > 5)
            link = linkguid;
        Log.d(TAG, "[NEWS] Link=" + link);
        image = StringUtils.getFromString(allString, "<media:thumbnail url=\"", "\"", false);
        subtitle = StringUtils.getFromString(allString, "<media:title type=\"html\">", "</media:title>", false);
        this.backgroundDrawable = backgroundDrawable;
        String datestr = StringUtils.getFromString(allString, "<pubDate>", "</pubDate>", false);
        // The pubDate is parsed with the US locale so English day and month names parse whatever
        // the device locale is. If the date fails to parse, the error is logged and date is set to
        // null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        SimpleDateFormat mergeDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        try {
            date = dateFormat.parse(datestr);
            Log.d(TAG, "[NEWS] Date:" + mergeDateFormat.format(date));
        } catch (ParseException e) {
            Log.e(TAG, "[NEWS] Date. Error parsing" + datestr);
            date = null;
        }
    }

    /**
     * Sort news on date
     */
    @Override
    public int compareTo(Noticia other) {
        if (date == null && other.date == null)
            return 0;
        if (date == null)
            return 1;
        if (other.date == null)
            return -1;
        // Later dates sort earlier.
        if (date.after(other.date))
            return -1;
        if (date.before(other.date))
            return 1;
        return 0;
    }

    /**
     * Comparar noticias
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Noticia))
            return false;
        // Two items with the same title are equal even if their links or dates differ.
        if (this.text.equals(((Noticia) o).text))
            return true;

        Log.d(TAG, "[NEWS] different news");
        Log.d(TAG, "[NEWS] " + this.text);
        Log.d(TAG, "[NEWS] " + ((Noticia) o).text);
        return false;
    }
}

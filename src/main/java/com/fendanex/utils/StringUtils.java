package com.fendanex.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Text helpers for the scraped pages and the HTML dialogs.
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    /**
     * The text between the first start marker and the next end marker after it. With include both
     * markers are kept. A null end means up to the end of the string. "" when either is not found.
     */
    public static String getFromString(String src, String start, String end, boolean include) {
        if (src == null || start == null) return "";
        int i = src.indexOf(start);
        if (i < 0) return "";
        int from = i + start.length();
        int j = end == null ? src.length() : src.indexOf(end, from);
        if (j < 0) return "";
        return include ? src.substring(i, j + end.length()) : src.substring(from, j);
    }

    /**
     * Every piece between a start marker and the next end marker, in order, as getFromString
     * gives each one.
     */
    public static ArrayList<String> getArrayFromString(String src, String start, String end, boolean include) {
        ArrayList<String> result = new ArrayList<>();
        if (src == null) return result;
        int i = src.indexOf(start);
        while (i >= 0) {
            int from = i + start.length();
            int j = src.indexOf(end, from);
            if (j < 0) break;
            result.add(include ? src.substring(i, j + end.length()) : src.substring(from, j));
            i = src.indexOf(start, j + end.length());
        }
        return result;
    }

    /** Drops the tags and decodes the common entities. */
    public static String removeHTML(String html) {
        if (html == null) return "";
        return html.replaceAll("(?s)<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">");
    }

    /** Plain text for an HTML page: accented letters as entities, line breaks as <br/>. */
    public static String replaceToHTML(String text) {
        if (text == null) return "";
        return replaceTextToHTML(text).replace("\n", "<br/>");
    }

    /** Accented letters, ñ, ü and the Spanish opening marks as HTML entities; the tags stay. */
    public static String replaceTextToHTML(String html) {
        if (html == null) return "";
        String[][] map = {{"á", "&aacute;"}, {"é", "&eacute;"}, {"í", "&iacute;"}, {"ó", "&oacute;"},
                {"ú", "&uacute;"}, {"Á", "&Aacute;"}, {"É", "&Eacute;"}, {"Í", "&Iacute;"},
                {"Ó", "&Oacute;"}, {"Ú", "&Uacute;"}, {"ñ", "&ntilde;"}, {"Ñ", "&Ntilde;"},
                {"ü", "&uuml;"}, {"Ü", "&Uuml;"}, {"¿", "&iquest;"}, {"¡", "&iexcl;"}, {"€", "&euro;"}};
        for (String[] m : map) html = html.replace(m[0], m[1]);
        return html;
    }

    /**
     * Writes the text to a file of that name in the cache folder, which the FileProvider shares, and
     * returns the file. A failed write is logged and the file is returned as it stands.
     */
    public static File saveString(String content, Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveString " + fileName, e);
        }
        return file;
    }
}

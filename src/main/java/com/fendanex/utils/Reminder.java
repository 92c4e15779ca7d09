/*
 * Shows a reminder dialog with HTML content every few calls while a date window is open, unless
 * the user has opted out. Two preferences per reminder id hold its state: a counter that advances
 * on each qualifying call, and a flag set by the "No me interesa" button. When the counter passes
 * max, a WebView dialog built from GetHTML is shown and the counter restarts at zero.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fendanex.quiniela.views.QuinielaActivity;

import org.joda.time.DateTime;

public class Reminder {
    private static final String TAG = "Reminder";
    public static void showReminder(Activity activity, String id, String title, String text, String imageURL, int max, String linkto, String disclaimer, DateTime from, DateTime to) {

        DateTime dtNow = DateTime.now();
        // Both bounds are inclusive, because isBefore and isAfter are strict.
        if (dtNow.isBefore(from) || (dtNow.isAfter(to))) {
            return;
        }

        Log.i(TAG, "[REMINDER] Until " + to.toString("yyyy-MM-dd"));

        final String prefCode = id + "_do_not_show";
        boolean doNotShow = MyPreferences.getBoolean(activity, prefCode);
        if (doNotShow) {
            Log.i(TAG, "[ADS][REMINDER] Do not show");
            return;
        }

        //Check counter - if it's greater than max, show the reminder and reset it to 0
        final String counterCode = id + "_counter";
        // The dialog appears on the call where the counter exceeds max. For example, with max 3
        // and a stored 3, count becomes 4, the dialog shows and 0 is saved; the next calls store
        // 1, 2 and 3, and the fourth shows it again.
        int count = MyPreferences.getInt(activity, counterCode, max);
        count++;

        if (count > max) {
            // The positive button saves the opt-out flag, so later calls return early above;
            // "Recuérdamelo más tarde" only dismisses the dialog.
            DialogInterface.OnClickListener dialogNotInterested = (dialog, whichButton) -> {
                MyPreferences.setBoolean(activity, prefCode, true);
                dialog.dismiss();
            };

            DialogInterface.OnClickListener dialogRemindMeLater = (dialog, whichButton) -> {
                dialog.dismiss();
            };

            String html = GetHTML(text, imageURL, linkto, disclaimer);
            WebView wv = new WebView(activity);
            wv.loadData(html, "text/html", "utf-8");
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                    return true;
                }
            });
            AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(title)
                    .setView(wv)
                    .setPositiveButton("No me interesa", dialogNotInterested)
                    .setNegativeButton("Recuérdamelo más tarde", dialogRemindMeLater).create();

            Log.i(TAG, "[ADS][REMINDER] Showing dialog");
            alertDialog.show();

            //Set Font
            TextView textView = alertDialog.findViewById(android.R.id.message);
            // A dialog without a message has no message view.
            if (textView != null) textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + QuinielaActivity.titleTypefaceStr));
            count = 0;
        }

        Log.i(TAG, "[REMINDER] Set countCode=" + count);
        // The counter is saved on every call that gets this far, including the reset to 0 after
        // showing.
        MyPreferences.setInt(activity, counterCode, count);
    }

    /**
     * Places the arguments into the markup as given, then passes the whole page through
     * StringUtils.replaceTextToHTML before it is loaded.
     */
    private static String GetHTML(String text, String imageUrl, String linkto, String disclaimer) {
        String html = "<html>"
                + "<head>" + GetStyle()
                + "</head>"
                + "<body>";
        html += "<p>" + text + "</p>";
        html += "<p>" + "<a href=\"" + linkto + "\" target=\"_blank\"><img src=\"" + imageUrl + "\"/></a>"
                + "</p>";
        html += "<p class=\"small\">" + disclaimer + "</p>"
                + "</body></html>";

        html = StringUtils.replaceTextToHTML(html);
        return html;
    }

    private static String GetStyle() {
        String style = "<style type=\"text/css\">";
        style += "h1 { margin-left: 0px; font-size: 12pt; }";
        style += "li { margin-left: 0px; font-size: 9pt;}";
        style += "ul { padding-left: 30px;}";
        style += "p { text-align: center; padding: 2px;font-size: 90%;}";
        style += "p.small { text-align: center; padding: 2px; font-size: 75%;}";
        style += "</style>";
        return style;
    }
}

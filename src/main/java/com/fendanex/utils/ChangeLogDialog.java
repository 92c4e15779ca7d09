/*
 * Shows a changes dialog built from the app's res/xml/changelog resource. GetHTMLChangelog walks
 * the XML and passes each release element to ParseReleaseTag and each importantnote element to
 * ParseImportantNoteTag, which append headed HTML sections. The page, with a style block, is shown
 * in a WebView inside an AlertDialog. Pressing the close button stores the running versionName
 * under 'changeLogLastShown' in the default shared preferences. hasToShow compares that stored
 * value with the running version, so it turns false once the dialog has been closed for this
 * version.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendanex.quiniela.views.QuinielaActivity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeLogDialog  {

    private static final String CHANGELOG_XML = "changelog";
    private static final String TAG = "ChangeLogDialog";
    private static final String TITLE = "Cambios";
    private static final String CLOSE = "CERRAR";

    private Activity fActivity;

    public ChangeLogDialog(Activity activity) {
        this.fActivity = activity;
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    private String GetAppVersion() {
        String version = "";
        PackageManager pm = fActivity.getPackageManager();
        String name = fActivity.getPackageName();

        try {
            version = pm.getPackageInfo(name, 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        return version;
    }

    /**
     * On first run the stored default '' differs from any non-empty version, so the dialog is due.
     */
    public boolean hasToShow() {
        return !LastVersionShown().equals(GetAppVersion());
    }

    private String LastVersionShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fActivity);
        return prefs.getString("changeLogLastShown", "");
    }

    /**
     * apply writes asynchronously, so this returns before the value reaches disk.
     */
    public void saveLastVersionShown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fActivity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("changeLogLastShown", GetAppVersion());
        edit.apply();
    }

    /**
     * Must be called with the parser on a release start tag, whose version attribute heads the
     * section. Each change element becomes one list item. The parser is left on the release end
     * tag, which the caller's next() steps past.
     */
    private String ParseReleaseTag(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();

        String version = parser.getAttributeValue(null, "version");
        String htmlToReturn = "<h1>Versi&oacute;n: " + version + "</h1><ul>";

        // Runs until an end tag other than "change" (the end of the release) is reached
        while (eventType != XmlPullParser.END_TAG || parser.getName().equals("change")) {

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("change")) {
                // Moves from the change start tag to its text. The change end tag that follows is
                // passed over by the loop condition.
                eventType = parser.next();
                String change = parser.getText();

                String changeHTML = StringUtils.replaceToHTML(change);
                htmlToReturn += "<li>" + changeHTML + "</li>";
            }

            eventType = parser.next();
        }

        htmlToReturn += "</ul>";
        return htmlToReturn;
    }

    /**
     * Walks an importantnote element the same way ParseReleaseTag walks a release. The text of
     * every note inside it is appended to one paragraph with no separator between notes.
     */
    private String ParseImportantNoteTag(XmlResourceParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();

        String htmlToReturn = "<h1>Nota Importante</h1><p>";
        // Runs until an end tag other than "note" is reached
        while (eventType != XmlPullParser.END_TAG || parser.getName().equals("note")) {

            if(eventType == XmlPullParser.START_TAG && parser.getName().equals("note")) {
                eventType = parser.next();
                String note = parser.getText();

                String noteHTML = StringUtils.replaceToHTML(note);
                htmlToReturn += noteHTML;
            }

            eventType = parser.next();
        }

        htmlToReturn += "</p>";
        return htmlToReturn;
    }

    private String GetStyle() {
        StringBuilder style = new StringBuilder();

        style.append("<style type=\"text/css\">");
            style.append("@font-face { font-family: Raleway; src: url('fonts/ralewaylight.ttf'); }");
            style.append("body { font-family: Raleway; font-size: medium; text-align: justify; }");
            style.append("h1 { margin-left: 0px; font-size: 12pt; font-weight: bold; text-decoration: underline; }");
            style.append("p { margin-left: 0px; font-size: 10pt; font-weight: bold; }");
            style.append("li { margin-left: 0px; font-size: 9pt; }");
            style.append("ul { padding-left: 30px; }");
        style.append("</style>");

        return style.toString();
    }

    /**
     * On a parse or read error the error is logged, and the page is still closed and returned with
     * the sections added before the error. The parser is closed in every case.
     */
    private String GetHTMLChangelog(int resource, Resources res) {
        String html = "<html><head>" + GetStyle() + "</head><body>";
        XmlResourceParser parser = res.getXml(resource);

        try {
            int eventType = parser.getEventType();

            // Loop through the entire XML looking for all release and important note tags and add them to the HTML
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // Each helper consumes its element up to the matching end tag, so change and note
                // tags never reach this loop.
                if(eventType == XmlPullParser.START_TAG && parser.getName().equals("release")) {
                    html += ParseReleaseTag(parser);
                }

                if (eventType == XmlResourceParser.START_TAG && parser.getName().equals("importantnote")) {
                    html += ParseImportantNoteTag(parser);
                }

                eventType = parser.next();

            }
        } catch (XmlPullParserException ex) {
            Log.e("ChangeLogDialog", ex.getMessage(), ex);
        } catch (IOException ioe) {
            Log.e("ChangeLogDialog", ioe.getMessage(), ioe);
        } finally {
            parser.close();
        }

        html = html + "</body></html>";
        html = StringUtils.replaceTextToHTML(html);

        return html;
    }

    /**
     * Looks up the changelog resource by name at run time, renders it into a WebView and shows it
     * in a dialog.
     */
    public void show() {
        String packageName = fActivity.getPackageName();
        final Resources res;
        try {
            res = fActivity.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
            return;
        }

        String title = TITLE + " v" + GetAppVersion();
        String changelog = GetHTMLChangelog(res.getIdentifier(CHANGELOG_XML, "xml", packageName), res);

        if (changelog.equals("")) {
            Toast.makeText(fActivity, "Could not load change log", Toast.LENGTH_SHORT).show();
            return;
        }

        WebView wv = new WebView(fActivity);
        // The asset base URL lets the stylesheet load fonts/ralewaylight.ttf from the app's
        // assets.
        wv.loadDataWithBaseURL("file:///android_asset/", changelog, "text/html", "utf-8", null);

        AlertDialog.Builder alert = new AlertDialog.Builder(fActivity).setTitle(title).setView(wv)
                        .setPositiveButton(CLOSE, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The version is recorded only here, so a dialog dismissed any
                                // other way is offered again.
                                saveLastVersionShown();
                            }
                        });

        final AlertDialog mDialog = alert.create();
        mDialog.show();

        // Runs after show because the dialog's content views exist only once it is shown.
        overrideFonts(mDialog.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first and sets the font named by QuinielaActivity.textTypefaceStr
     * on every TextView leaf. Any exception during the walk is swallowed.
     */
    public void overrideFonts(final View v) {
        String textTypefaceStr = QuinielaActivity.textTypefaceStr;

        // The typeface is loaded again at every level of the recursion.
        Typeface textTypeface = Typeface.createFromAsset(fActivity.getAssets(), "fonts/" + textTypefaceStr);

        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child); // Recursively call section of hierarchy view
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(textTypeface); // Change font type
            }
        } catch (Exception e) { // ignore
        }
    }

}

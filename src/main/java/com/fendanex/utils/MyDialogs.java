/*
 * Builds and shows the app's popups: icon lists, one-button messages, a background-update log with
 * clear and tag-filter actions, a WebView alert that opens links outside the app, a warning with a
 * persisted "don't show again" checkbox, a user picker, a multi-select list and a confirmation
 * prompt. Choices reach callers through DialogInterface click listeners or the small
 * StringListener, StringArrayListener and SimpleListener callbacks, and showWarningDialogCheck
 * also returns whether it showed. The update log flows from Data.getLastUpdates through fillData
 * into the custom_dialog layout, and its filter button chains selectItems back into
 * showLastUpdateDialog. The warning dialog keeps its checkbox state through MyPreferences.
 */
package com.fendanex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.views.QuinielaActivity;

import java.util.ArrayList;
import java.util.Random;

public class MyDialogs {
    private static final String TAG = "MyDialogs";

    /**
     * Row of a list dialog: the text shown, and a drawable resource id drawn to the left of it,
     * where 0 leaves the row without an icon.
     */
    public static class Item {
        public final String text;
        public final int icon;

        public Item(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        /**
         * ArrayAdapter fills each row's text from toString(), so this is what puts text on screen.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Returns, without showing, a dialog listing items with their icons; the listener gets the
     * tapped row's index into items, and the dialog closes after the tap as setAdapter dialogs do.
     */
    public static AlertDialog getListDialog(
            Context context,
            String title,
            Item[] items,
            DialogInterface.OnClickListener onClickListener) {
        ArrayAdapter<Item> adapter = new ArrayAdapter<Item>(
                context, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            // Lets the base adapter inflate or reuse the row and set its text, then adds the icon,
            // so a recycled row gets the icon of its new position.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);

                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels with rounding: at density 1.5 that is 7.5 + 0.5 = 8 px,
                // at density 3 it is 15.5, truncated to 15 px.
                tv.setCompoundDrawablePadding(
                        (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f));
                return v;
            }
        };

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setAdapter(adapter, onClickListener)
                .create();
    }

    /**
     * Same dialog without an icon; passing 0 skips the setIcon branch.
     */
    public static AlertDialog showMessageDialogNoButtons(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        return showMessageDialogNoButtons(context, 0, message, onClickListener);
    }

    /**
     * Shows a message dialog at once with a single Aceptar button and returns it, so the caller
     * can dismiss it later.
     */
    public static AlertDialog showMessageDialogNoButtons(
            Context context,
            int idIcon,
            String message,
            DialogInterface.OnClickListener onClickListener) {
        // Without a listener the button only dismisses the dialog.
        if (onClickListener == null) {
            onClickListener = (dialog, id) -> dialog.dismiss();
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Aceptar", onClickListener)
                .create();
        // Only positive ids are treated as icons; 0 means none.
        if (idIcon > 0) {
            alertDialog.setIcon(idIcon);
        }
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Can be called from a background thread because the dialog is built inside runOnUiThread;
     * returns quietly when the activity is missing, destroyed or finishing, since a dialog cannot
     * be attached to it then.
     */
    public static void showMessage(Activity activity, int icon, String title, String message) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(title)
                    .content(message)
                    .typeface(QuinielaActivity.boldTextTypefaceStr, QuinielaActivity.textTypefaceStr)
                    .positiveText("Aceptar")
                    .show();
            if (icon > 0) {
                dialog.setIcon(icon);
            }
        });
    }

    /**
     * Same as the method above, without a title.
     */
    public static void showMessage(Activity activity, int icon, String message) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .content(message)
                    .typeface(QuinielaActivity.boldTextTypefaceStr, QuinielaActivity.textTypefaceStr)
                    .positiveText("Aceptar")
                    .show();
            if (icon > 0) {
                dialog.setIcon(icon);
            }
        });
    }

    /**
     * Turns the plain-text update log into HTML in the customMessage TextView: each line ends with
     * <br>, the first two asterisks become <b> and </b>, and a (color) tag is removed and the
     * whole line wrapped in that color. For example "*Gol* Madrid (red)" becomes a span with the
     * fifth colorsHtml entry holding "<b>Gol</b> Madrid ".
     */
    private static void fillData(View view, String log) {
        TextView textView = view.findViewById(R.id.customMessage);

        String[] lines = log.split("\n");
        StringBuilder html = new StringBuilder();
        // colors and colorsHtml are parallel: tag i maps to colorsHtml[i], so both arrays must
        // keep the same length and order.
        String[] colors = new String[]{"blue", "yellow", "orange", "green", "red"};
        String[] colorsHtml = new String[]{"#aed6f1", "#f9e79f", "#f5cba7", "#48c9b0", "#f5b7b1"};


        for (String line : lines) {
            String newLine = line;
            // Only the first pair is converted; a third asterisk stays as text, and a lone
            // asterisk leaves an unclosed <b>.
            if (newLine.contains("*")) {
                newLine = newLine.replaceFirst("\\*", "<b>");
                newLine = newLine.replaceFirst("\\*", "</b>");
            }
            int i = 0;
            // A line carrying several tags is wrapped once per tag, and the tag later in this
            // array ends up as the outer span.
            for (String color : colors) {
                if (newLine.contains("(" + color + ")")) {
                    newLine = newLine.replace("(" + color + ")", "");
                    newLine = "<span style='color: " + colorsHtml[i] + "'>" + newLine + "</span>";
                }
                ++i;
            }
            html.append(newLine);
            html.append("<br>");
        }

        textView.setText(HtmlCompat.fromHtml(html.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /**
     * Shows the update log scrolled to its newest entries at the bottom.
     */
    public static void showLastUpdateDialog(Context context) {
        AlertDialog alertDialog = getLastUpdateDialog(context);

        alertDialog.setOnShowListener(dialog -> {
            ScrollView scrollView = alertDialog.findViewById(R.id.scrollView);
            if (scrollView != null) {
                // Posting waits until the ScrollView has been laid out, so fullScroll knows the
                // content height.
                scrollView.post(() -> {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Builds, without showing, the update-log dialog with OK, LIMPIAR and FILTROS buttons; each
     * button also closes the dialog, as AlertDialog buttons do.
     */
    public static AlertDialog getLastUpdateDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        fillData(view, Data.getLastUpdates(context));

        DialogInterface.OnClickListener onClickListenerOk = (dialog, which) -> {

        };

        // Clears the stored log; the text already shown is not refilled before the dialog closes.
        DialogInterface.OnClickListener onClickListenerClear = (dialog, which) -> {
            Data.cleanLastUpdates(context);
        };

        // FILTROS lets the user choose among Data.allTags; on Aceptar the chosen tags replace
        // Data.filters, the log is read again and a fresh dialog is shown. Cancelling leaves the
        // filters as they were.
        DialogInterface.OnClickListener onClickListenerFilters = (dialog, which) -> {
            StringArrayListener stringArrayListener = items -> {
                Data.filters = items;
                fillData(view, Data.getLastUpdates(context));
                showLastUpdateDialog(context);
            };
            selectItems(context, Data.allTags.toArray(new String[0]), stringArrayListener);
        };


        return new AlertDialog.Builder(context)
                .setTitle("Actualizaciones en 2º plano")
                .setView(view)
                .setPositiveButton("OK", onClickListenerOk)
                .setNegativeButton("LIMPIAR", onClickListenerClear)
                .setNeutralButton("FILTROS", onClickListenerFilters)
                .create();
    }

    /**
     * Shows a borderless dialog holding a WebView with url, hidden until the page loads, with a
     * close image on top. When linkOnClick is null, links tapped in the page open outside the app;
     * otherwise a tap on the page opens linkOnClick.
     */
    public static void showWebAlert(Activity activity, String url, String linkOnClick) {
        AlertDialog.Builder alertDialogBuilder;
        final AlertDialog alertDialog;

        alertDialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.webalert, null);
        dialogView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));

        alertDialogBuilder.setView(dialogView);

        WebView webView = dialogView.findViewById(R.id.webview);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage let script-driven pages render; LOAD_NO_CACHE fetches a fresh
        // copy on every showing.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        String version = "";
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "[DIALOG] Package name not found");
        }


        // The window background is replaced only after show() has created it; together with the
        // transparent view this leaves only the page itself visible.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Log.i(TAG, "[DIALOG] alertDialog created");
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hidden until the page has finished loading
        dialogView.setVisibility(View.GONE);

        final Handler handler = new Handler();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url2) {
                // With no linkOnClick the link goes to another app and true stops the WebView from
                // navigating; otherwise false lets the WebView follow it in place.
                if (linkOnClick == null) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url2)));
                } else {
                    handler.sendEmptyMessage(2);
                }
                return linkOnClick == null;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                final Handler handler = new Handler();
                // Waits 200 ms after loading ends before revealing the view, giving the page time
                // to draw.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialogView.setVisibility(View.VISIBLE);
                        Log.i(TAG, "[DIALOG] onPageFinished: ");
                    }
                }, 200);
            }
        });


        // The close image is the dialog's only dismiss control besides the usual back and outside
        // taps.
        ImageView imageViewClose = (ImageView) dialogView.findViewById(R.id.imageView_close);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (linkOnClick != null) {
            // Each tap opens the link once, as the finger lifts. Returning false still passes the
            // touch on to the WebView.
            webView.setOnTouchListener((v, event) -> {
                if (event.getAction() != android.view.MotionEvent.ACTION_UP) return false;
                Intent urlAction = null;
                if (linkOnClick.contains("twitter.com")) {
                    if (linkOnClick.contains("/status/")) {
                        String tweetId = StringUtils.getFromString(linkOnClick, "/status/", null, false);
                        if (tweetId != null) {
                            try {
                                // getPackageInfo throws when the app is not installed, and the
                                // catch falls back to opening the web link.
                                activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
                                String tweetUrl = "twitter://status?status_id=_ID_";
                                tweetUrl = tweetUrl.replace("_ID_", tweetId);
                                urlAction = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                                urlAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            } catch (Exception e) {
                                urlAction = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOnClick));
                            }
                        }
                    } else {
                        urlAction = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOnClick));
                    }

                } else {
                    urlAction = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOnClick));
                }
                activity.startActivity(urlAction);
                return false;
            });
        }
    }

    /**
     * Same as the method below, without a callback.
     */
    public static boolean showWarningDialogCheck(Context context, String title, String message, String preferenceWarning, String checkboxText) {
        return showWarningDialogCheck(context, title, message, preferenceWarning, checkboxText, null);
    }

    /**
     * Shows a warning with a "don't show again" checkbox unless the user ticked it earlier,
     * returning true only when the dialog was shown. The preference holds the literal "checked" or
     * "NOT checked", and a missing value counts as not checked.
     */
    public static boolean showWarningDialogCheck(Context context, String title, String message, String preferenceWarning, String checkboxText,
                                                 SimpleListener listener) {
        boolean showed = false;
        final CheckBox dontShowAgain = new CheckBox(context);
        dontShowAgain.setPadding(10, 50, 10, 50);
        dontShowAgain.setText(checkboxText);
        final float textSize = 15f;
        dontShowAgain.setTextSize(textSize);

        String valuePreference = MyPreferences.getValue(context, preferenceWarning, "NOT checked");

        // Already suppressed: the listener runs at once, so callers go on the same way whether or
        // not the warning appears.
        if (!valuePreference.equals("checked")) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Each Aceptar rewrites the preference, so leaving the box unticked keeps the
                    // warning for next time.
                    String newValuePreference =
                            dontShowAgain.isChecked() ? "checked" : "NOT checked";
                    MyPreferences.setValue(context, preferenceWarning, newValuePreference);
                    // Runs only after Aceptar; closing the dialog any other way skips it.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            };
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setView(dontShowAgain)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("Aceptar", dialogClickListener).create();
            alertDialog.show();

            // The message TextView exists only once the dialog is shown, so its size is matched to
            // the checkbox text here.
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            messageView.setTextSize(textSize);
            showed =  true;
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        return showed;
    }

    /**
     * Offers a fixed list of users and reports the chosen id; users and usersIds are parallel, so
     * entry i of one names entry i of the other. Entry 1 is the signed-in user from
     * Authentication, and entry 2 has no id of its own but picks an animator at random.
     */
    public static void showAdminSelectionListDialog(Context context, StringListener stringListener) {
        String[] users = new String[12];
        String[] usersIds = new String[12];

        users[0] = "Administrador";
        users[1] = Authentication.getUserName();
        users[2] = "Animador Aleatorio";
        users[3] = "Alberto Gómez";
        users[4] = "Juan Carlos Ruiz";
        users[5] = "Marta Castillo";
        users[6] = "Lucía Moreno";
        users[7] = "Sergio Navarro";
        users[8] = "Elena Ortega";
        users[9] = "Pablo Serrano";
        users[10] = "Javier Molina";
        users[11] = "Tomás Herrera";

        usersIds[0] = "administration_user";
        usersIds[1] = Authentication.getUserId();
        usersIds[2] = "";
        usersIds[3] = "anim_user_01";
        usersIds[4] = "anim_user_02";
        usersIds[5] = "anim_user_03";
        usersIds[6] = "anim_user_04";
        usersIds[7] = "anim_user_05";
        usersIds[8] = "anim_user_06";
        usersIds[9] = "anim_user_07";
        usersIds[10] = "anim_user_08";
        usersIds[11] = "anim_user_09";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Selecciona un usuario");

        builder.setItems(users, (dialog, which) -> {
            if (which == 2) {
                // Random pick among the animator entries (indexes 3..11)
                Random random = new Random();
                int rand = random.nextInt(9) + 3;
                stringListener.onSuccess(usersIds[rand]);

            } else {
                stringListener.onSuccess(usersIds[which]);
            }
        });

        builder.create().show();
    }

    /**
     * Callback carrying a single string result, such as the chosen user id.
     */
    @FunctionalInterface
    public interface StringListener {
        void onSuccess(String value);
    }

    /**
     * Callback receiving the items ticked in selectItems.
     */
    @FunctionalInterface
    public interface StringArrayListener {
        void run(ArrayList<String> arrayList);
    }

    /**
     * Shows a multi-choice list with nothing ticked and, on Aceptar, passes the ticked strings in
     * the order they were ticked, not the order of items; Cancelar delivers nothing.
     */
    public static void selectItems(Context context, String[] items, StringArrayListener stringArrayListener) {
        ArrayList<String> selectedItems = new ArrayList<>();
        String title = "Selecciona elementos";

        boolean[] checkedItems = new boolean[items.length];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);

        builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(items[which]);
                } else {
                    // remove(Object) drops the first equal string, so with duplicate labels
                    // unticking either one removes one copy.
                    selectedItems.remove(items[which]);
                }
            }
        });

        builder.setPositiveButton("Aceptar", (dialog, which) -> {
            // The callback gets this same list object, not a copy.
            stringArrayListener.run(selectedItems);
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a yes/no prompt; onClickListener runs only for Aceptar, while Cancelar just closes it.
     */
    public static void showConfirmation(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton("Aceptar", onClickListener)
                .setNegativeButton("Cancelar", (dialog, which) -> {
                    dialog.dismiss();
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

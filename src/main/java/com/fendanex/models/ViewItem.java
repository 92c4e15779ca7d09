/*
 * Base for list rows. Each subclass sets layoutId and a linkType string, and getLayout inflates
 * that layout and sends every tap to onClick with the parent's context. onClick maps linkType to a
 * screen or a dialog. MatchItem overrides onClick and calls this version first, so for its "match"
 * type this version adds nothing.
 */
package com.fendanex.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fendanex.quiniela.Foro;
import com.fendanex.quiniela.Main;
import com.fendanex.quiniela.NoQuini;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.Data;
import com.fendanex.screens.HallOfFame;
import com.fendanex.utils.MyDialogs;
import com.fendanex.utils.MyPreferences;

public abstract class ViewItem {

    String linkType;
    int layoutId;


    public void onClick(Context context) {
        // A switch on a null String throws NullPointerException, hence the early return. A type
        // matching no case does nothing.
        if (linkType == null) return;
        switch (linkType) {
            case "more_matches":
                Intent toWindowMoreMatches = new Intent(context, NoQuini.class);
                // Only a Main context can launch NoQuini, using the INTERSTITIAL_CHECK request
                // code and a slide transition; from any other context the tap is ignored. "top10"
                // follows the same rule for HallOfFame.
                if (context instanceof Main) {
                   ((Main) context).startActivityForResult(toWindowMoreMatches, Main.INTERSTITIAL_CHECK);
                   ((Main) context).overridePendingTransition(R.anim.anim_in_right, R.anim.anim_out_left);
                }
                break;
            case "comments":
                Intent toWindowComments = new Intent(context, Foro.class);
                // Foro is started from any context, and no result is expected back.
                context.startActivity(toWindowComments);
                break;
            case "top10":
                Intent toWindowTop10 = new Intent(context, HallOfFame.class);
                if (context instanceof Main) {
                    ((Main) context).startActivityForResult(toWindowTop10, Main.INTERSTITIAL_CHECK);
                    ((Main) context).overridePendingTransition(R.anim.anim_in_right, R.anim.anim_out_left);
                }
                break;
            case "last_updated":
                // Actualización
                // As a debug tool, only on debug mode
                if (Data.hasToDebug()) {
                    // Show last updates
                    String sUpdated[] = Data.getDBAdapter(context).favTeams(10, 4);
                    StringBuilder lastUpdates = new StringBuilder();
                    for (String lUD : sUpdated) lastUpdates.append(lUD).append(" ");
                    AlertDialog ad = MyDialogs.getLastUpdateDialog(context);
                    ad.setMessage(lastUpdates.toString());
                    // The scroll is posted from the show listener so it runs after the dialog's
                    // views are laid out, which lets fullScroll reach the real bottom.
                    ad.setOnShowListener(dialog -> {
                        final ScrollView scrollView = (ScrollView) ad.findViewById(R.id.scrollView);
                        if (scrollView != null) {
                            scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
                        }
                    });
                    ad.show();
                }
                break;
            case "porra":
                // The "porra" URL is read from stored preferences and is shown only from Main,
                // whose context is cast to Activity for the dialog.
                if (context instanceof Main) {
                    String url = MyPreferences.getValue(context, "porra_show_url");
                    MyDialogs.showWebAlert((Activity) context, url, null);
                }
        }
    }

    protected View getLayout(ViewGroup parent) {
        LayoutInflater inf = LayoutInflater.from(parent.getContext());
        // Inflating with a null root means layout_ attributes on the XML root are not applied.
        // Each call inflates a new view, so a row is rebuilt every time it is bound.
        View rowView = inf.inflate(layoutId, null);
        rowView.setOnClickListener(v -> onClick(parent.getContext()));
        return rowView;
    }
}

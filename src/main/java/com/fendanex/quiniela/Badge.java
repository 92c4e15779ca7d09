/*
 * Maps one-character badge codes to a drawable, a title and a description, and turns a user's
 * badge string into what is shown. The string is scanned with contains(), and only two codes are
 * kept: the first match in the order 1, 2, 3 and the first in the order B, C, D, E, F.
 * getNewBadges compares those visible codes with the set stored under the "newBadges" preference,
 * returns the ones not stored before, then overwrites the stored set. showBadge pops up a dialog
 * for one badge on the UI thread, with a confetti overlay that closes after four seconds.
 */
package com.fendanex.quiniela;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fendanex.utils.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Badge {
    static Badge top1 = new Badge("1", R.drawable.top1, "Top 1", "Esta insignia te acredita como ganador del TOP10 de la Quiniela");
    static Badge top2 = new Badge("2", R.drawable.top2, "Top 2", "Esta insignia te acredita como segundo clasificado en el TOP 10 de la Quiniela");
    static Badge top3 = new Badge("3", R.drawable.top3, "Top 3", "Esta insignia te acredita como tercer clasificado en el TOP 10 de la Quiniela");
    static Badge badge10 = new Badge("F", R.drawable.badge10, "10 aciertos", "Esta insignia acredita que has conseguido una quiniela de 10 aciertos");
    static Badge badge11 = new Badge("E", R.drawable.badge11, "11 aciertos", "Esta insignia acredita que has conseguido una quiniela de 11 aciertos");
    static Badge badge12 = new Badge("D", R.drawable.badge12, "12 aciertos", "Esta insignia acredita que has conseguido una quiniela de 12 aciertos");
    static Badge badge13 = new Badge("C", R.drawable.badge13, "13 aciertos", "Esta insignia acredita que has conseguido una quiniela de 13 aciertos");
    static Badge badge14 = new Badge("B", R.drawable.badge14, "14 aciertos", "Esta insignia acredita que has conseguido una quiniela de 14 aciertos");

    /**
     * Lookup from code to badge. getNewBadges walks its keys, so newly found badges come back in
     * HashMap iteration order, not by rank.
     */
    static Map<String, Badge> badgeMap;

    static {
        badgeMap = new HashMap<>();
        badgeMap.put("1", top1);
        badgeMap.put("2", top2);
        badgeMap.put("3", top3);
        badgeMap.put("B", badge14);
        badgeMap.put("C", badge13);
        badgeMap.put("D", badge12);
        badgeMap.put("E", badge11);
        badgeMap.put("F", badge10);
    }

    int resource;
    String name;
    String id;
    String description;

    public Badge(String id, int drawable, String name, String description) {
        this.id = id;
        this.resource = drawable;
        this.name = name;
        this.description = description;
    }

    /**
     * Keeps at most two codes, ranking first, then hit count. For "F3C1" the result is "1C": "1"
     * beats "3", and "C" is tested before "F". Null or unmatched input gives "".
     */
    public static String getVisibleBadges(String badges) {
        if (badges == null) return "";
        String visible = "";
        if (badges.contains("1")) visible = "1";
        else if (badges.contains("2")) visible = "2";
        else if (badges.contains("3")) visible = "3";
        if (badges.contains("B")) visible +=  "B";
        else if (badges.contains("C")) visible +=  "C";
        else if (badges.contains("D")) visible +=  "D";
        else if (badges.contains("E")) visible +=  "E";
        else if (badges.contains("F")) visible +=  "F";
        return visible;
    }

    /**
     * Uses the same selection as getVisibleBadges but yields drawable ids, with the ranking badge
     * first. "2D" gives top2 then badge12, and null input gives an empty list.
     */
    public static List<Integer> getBadgeResources(String badges) {
        List<Integer> resources = new ArrayList<>();
        if (badges==null) return resources;
        if (badges.contains("1")) resources.add(R.drawable.top1);
        else if (badges.contains("2")) resources.add(R.drawable.top2);
        else if (badges.contains("3")) resources.add(R.drawable.top3);
        if (badges.contains("B")) resources.add(R.drawable.badge14);
        else if (badges.contains("C")) resources.add(R.drawable.badge13);
        else if (badges.contains("D")) resources.add(R.drawable.badge12);
        else if (badges.contains("E")) resources.add(R.drawable.badge11);
        else if (badges.contains("F")) resources.add(R.drawable.badge10);
        return resources;
    }

    /** Returns a list of new Badges acquired (not seen) */
    public static List<Badge> getNewBadges(Context context, String badges) {
        List<Badge> newBadges = new ArrayList<>();
        if (badges == null) return newBadges;
        // Only the reduced visible string is compared and stored, so lower badges hidden behind a
        // better one are never reported as new.
        String visible = getVisibleBadges(badges);
        String savedBadges = MyPreferences.getValue(context, "newBadges", "");
        // When the stored string equals the current one, nothing is returned and the preference is
        // not rewritten.
        if (!visible.equals(savedBadges)) {
            for (String key : badgeMap.keySet()) {
                // A code counts as new only if it is visible now and absent from the stored
                // string. With stored "2D" and visible "1D", only top1 is returned, and codes that
                // dropped out are not reported.
                if (visible.contains(key) && !savedBadges.contains(key))
                    newBadges.add(badgeMap.get(key));
            }
            // The whole current visible string is stored. A badge that is lost and later regained
            // is therefore reported again.
            MyPreferences.setValue(context, "newBadges", visible);
        }
        return newBadges;
    }

    public static void showBadge (Activity activity, Badge badge) {
        // All view work runs inside runOnUiThread, so this can be called from any thread.
        activity.runOnUiThread( () -> {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(0, 20, 0, 20);

            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(badge.resource);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(imageView);

            TextView message = new TextView(activity);
            message.setText(badge.description);
            message.setTextColor(Color.BLACK);
            message.setGravity(Gravity.CENTER);
            message.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(message);

            SweetAlertDialog alert = new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                    .setTitleText("Nueva Insignia: " + badge.name + "!")
                    .setCustomView(layout);
            // The alert is shown before findViewById so that its view hierarchy exists when the
            // lookup runs.
            alert.show();
            // The grandparent of the alert's R.id.loading view serves only as the parent for
            // inflating the confetti layout's params. attachToRoot is false, so nothing is added
            // to the alert itself.
            ViewGroup parent = (ViewGroup) ((ViewGroup) alert.findViewById(R.id.loading)).getParent().getParent();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.confetti, parent, false);
            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            // A transparent window with the dim and translucent-status flags cleared lets the
            // confetti sit over the badge alert without darkening it.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.show();
            // After 4000 ms only the confetti dialog is dismissed. The badge alert stays until it
            // is closed.
            dialogView.postDelayed(dialog::dismiss, 4000);
        });
    }

}

/*
 * Slides views open and shut using the slide_down and slide_up animations from the app's
 * resources. expand makes the view visible before animating. collapse animates first and hides the
 * view once the animation's duration has passed. position shifts a container's scroll by how far a
 * view has moved.
 */
package com.fendanex.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fendanex.quiniela.R;

public class Fx {
    private final static String TAG = "Fx";

    /**
     * Only context and v are used here.
     */
    public static void expand(final Context context, final View v, final View container, final View parent, final int textViewPosition) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        if(a != null) {
            v.setVisibility(View.VISIBLE);
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    public static void collapse(final Context context, final View v, final View container, final View parent, final int textViewPosition) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        if(a != null) {
            a.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(a);

                // Hide the view once the animation has finished
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.GONE);
                    }
                }, a.getDuration());
            }
        }
    }

    public static void collapse(final Context context, final View v) {
        collapse(context, v, null, null, 0);
    }

    /**
     * Posted so it runs after the next layout pass. It scrolls by the distance parent moved since
     * textViewPosition was taken. For example, scrollY 200, a current top of 350 and a recorded
     * 300 give 250. A negative result is clamped to 0.
     */
    private static void position(final View container, final View parent, final int textViewPosition) {
        container.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "[EXPAND] textViewPosition" + textViewPosition);
                int currentTextViewPosition = parent.getTop();
                Log.d(TAG, "[EXPAND] currentTextViewPosition" + currentTextViewPosition);
                int newPosition = container.getScrollY() + (currentTextViewPosition - textViewPosition);
                if (newPosition < 0) {
                    newPosition = 0;
                }
                Log.d(TAG, "[EXPAND] newPosition" + newPosition);
                container.scrollTo(0, newPosition);
            }
        });
    }
}

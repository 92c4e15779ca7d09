/*
 * Pairs a view id with a title and text for one showcase tutorial step, and builds the
 * ShowcaseView target for it when asked.
 */
package com.fendanex.quiniela.data;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class ShowcaseTarget {
    private static final String TAG = "ShowcaseTarget";
    ListView listView;
    int target;
    String textTitle, textContent;

    public ShowcaseTarget(ListView listView, int target, String textTitle, String textContent) {
        this.listView = listView;
        this.target = target;
        this.textTitle = textTitle;
        this.textContent = textContent;
    }

    public ShowcaseTarget(int target, String textTitle, String textContent) {
        this.listView = null;
        this.target = target;
        this.textTitle = textTitle;
        this.textContent = textContent;
    }

    /**
     * With a list, the id is looked up inside the list's first child row (getChildAt(0)), so that
     * row must already be laid out. Without a list, the id is resolved in the activity. A target
     * of 0 or below yields null.
     */
    public Target getTarget(Activity activity) {
        Target t = null;
        View v;
        if (listView != null) {
            if (target > 0) {
                v = listView.getChildAt(0).findViewById(target);
                t = new ViewTarget(v);
            }
        }
        else {
            if (target > 0) {
                t = new ViewTarget(target, activity);
            }
        }
        return t;
    }

    public String getTextTitle() {
        return this.textTitle;
    }

    public String getTextContent() {
        return this.textContent;
    }
}

/*
 * Single-title list row. The link type is passed in by the caller and decides in ViewItem.onClick
 * what a tap does, and getLayout sets the title in either the bold font at size 18 or the light
 * font at size 16.
 */
package com.fendanex.models;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fendanex.quiniela.R;

public class TextItem extends ViewItem {

    String title;
    boolean bold;

    /**
     * Without the bold argument the title is drawn bold.
     */
    public TextItem(String title, String type) {
        this.title = title;
        this.linkType = type;
        layoutId = R.layout.text_item;
        bold = true;
    }
    public TextItem(String title, String type, boolean bold) {
        this.title = title;
        this.linkType = type;
        layoutId = R.layout.text_item;
        this.bold = bold;
    }


    @Override
    public View getLayout(ViewGroup parent) {
        View rowView = super.getLayout(parent);
        TextView titleText = rowView.findViewById(R.id.title);
        Typeface tLight = ResourcesCompat.getFont(parent.getContext(), R.font.fluidlight);
        Typeface tBold = ResourcesCompat.getFont(parent.getContext(), R.font.fluidbold);

        // setTextSize(float) takes scaled pixels, so 18 and 16 follow the user's font scale.
        if (this.bold) {
            titleText.setTypeface(tBold);
            titleText.setTextSize(18);
        }
        else {
            titleText.setTypeface(tLight);
            titleText.setTextSize(16);
        }


        titleText.setText(this.title);
        return rowView;
    }
}

/*
 * Renders a section header in the header_item layout with linkType fixed to "none". The title uses
 * the fluidbold font at 18 when bold is set, which the one-argument constructor does by default,
 * and fluidlight at 16 otherwise.
 */
package com.fendanex.models;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fendanex.quiniela.R;

public class HeaderItem extends ViewItem {
    boolean bold;
    String title;

    public HeaderItem(String title) {
        this.title = title;
        this.linkType = "none";
        this.layoutId = R.layout.header_item;
        this.bold = true;
    }

    public HeaderItem(String title, boolean bold) {
        this.title = title;
        this.linkType = "none";
        this.layoutId = R.layout.header_item;
        this.bold = bold;
    }

    @Override
    public View getLayout(ViewGroup group) {
        View layout = super.getLayout(group);
        TextView tvDate = (TextView) layout.findViewById(R.id.title);
        Typeface tf = ResourcesCompat.getFont(group.getContext(), R.font.fluidlight);
        Typeface tfbold = ResourcesCompat.getFont(group.getContext(), R.font.fluidbold);
        // setTextSize(float) reads the value as sp, so header size follows the user's font scale.
        if (this.bold) {
            tvDate.setTypeface(tfbold);
            tvDate.setTextSize(18f);
        } else {
            tvDate.setTypeface(tf);
            tvDate.setTextSize(16f);
        }
        tvDate.setText(this.title);
        return layout;
    }
}

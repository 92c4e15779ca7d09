/*
 * Blank divider row that inflates separator_item; its "none" link type matches no click action in
 * ViewItem.
 */
package com.fendanex.models;

import android.view.View;
import android.view.ViewGroup;

import com.fendanex.quiniela.R;

public class SeparatorItem extends ViewItem {

    public SeparatorItem() {
        linkType = "none";
        layoutId = R.layout.separator_item;
    }

    public View getLayout(ViewGroup parent) {
        return super.getLayout(parent);
    }
}

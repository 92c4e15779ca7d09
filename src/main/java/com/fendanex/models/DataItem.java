/*
 * Fills a data_item row with a title and a data string; the view held in tvDate shows the title
 * and the one in tvtitle shows the data, and linkType keeps the uri argument.
 */
package com.fendanex.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendanex.quiniela.R;

public class DataItem extends ViewItem {
    boolean bold;
    String data;
    String title;

    public DataItem(String title, String data, String uri) {
        this.title = title;
        this.data = data;
        this.linkType = uri;
        this.layoutId = R.layout.data_item;
    }

    @Override
    public View getLayout(ViewGroup group) {
        View layout = super.getLayout(group);
        TextView tvDate = (TextView) layout.findViewById(R.id.title);
        tvDate.setText(this.title);
        TextView tvtitle = (TextView) layout.findViewById(R.id.data);
        tvtitle.setText(this.data);
        super.getLayout(group);
        return layout;
    }
}

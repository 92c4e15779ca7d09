/*
 * Holds one row's name text and picture image, looked up once by id when the holder is built so
 * binding can reuse them.
 */
package com.fendanex.quiniela.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.quiniela.R;

public class MentionViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView picture;

    public MentionViewHolder(View v) {
        super(v);
        name = (TextView) v.findViewById(R.id.person_name);
        picture = (ImageView) v.findViewById(R.id.person_image);
    }
}

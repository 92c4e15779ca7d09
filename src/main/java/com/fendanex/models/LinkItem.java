/*
 * Binds a link_item row with a title, a numeric badge and a comments icon, taking linkType from
 * the uri argument.
 */
package com.fendanex.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanex.quiniela.R;

public class LinkItem extends ViewItem{
    int badgeCount;
    boolean showCommentsIcon;
    String title;


    public LinkItem(String title, int badge, boolean showCommentsIcon, String uri) {
        this.title = title;
        this.badgeCount = badge;
        this.showCommentsIcon = showCommentsIcon;
        this.linkType = uri;
        this.layoutId = R.layout.link_item;
    }

    @Override
    public View getLayout(ViewGroup group) {
        View layout = super.getLayout(group);
        TextView tvDate = (TextView) layout.findViewById(R.id.title);
        tvDate.setText(this.title);

        TextView tvBadge = (TextView) layout.findViewById(R.id.badge);
        // A count of zero or less hides the badge with GONE so it takes no space; a positive count
        // leaves the badge's visibility as the layout sets it.
        if (this.badgeCount > 0) {
            tvBadge.setText(String.valueOf(this.badgeCount));

        } else {
            tvBadge.setVisibility(View.GONE);
        }

        ImageView commentIcon = (ImageView) layout.findViewById(R.id.commentsIcon);
        // Both branches set the icon's visibility explicitly, so its state does not depend on the
        // layout default.
        if (this.showCommentsIcon) {
            commentIcon.setVisibility(View.VISIBLE);
        } else {
            commentIcon.setVisibility(View.GONE);
        }
        
        return layout;
    }
}

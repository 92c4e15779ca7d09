/* Stand-in for the material-intro library (not served): a ViewPager of simple slides with back/next buttons. */
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleSlide {
    private CharSequence title;
    private CharSequence description;
    private int image;
    private int background;
    private int backgroundDark;
    private CharSequence buttonCtaLabel;
    private View.OnClickListener buttonCtaClickListener;

    /** Builds this slide's page: image, title, description and, when given, the call-to-action button. */
    public View createView(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setPadding(32, 32, 32, 32);
        if (background != 0) page.setBackgroundColor(context.getColor(background));
        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            page.addView(imageView);
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(24);
        titleView.setTextColor(0xFFFFFFFF);
        page.addView(titleView);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextColor(0xFFFFFFFF);
        page.addView(descriptionView);
        if (buttonCtaLabel != null) {
            Button cta = new Button(context);
            cta.setText(buttonCtaLabel);
            cta.setOnClickListener(buttonCtaClickListener);
            page.addView(cta);
        }
        return page;
    }

    /**
     * The value is only stored and returned here, and no view built by this class uses it, whereas
     * the library colours the status bar with a slide's dark background.
     */
    public int getBackgroundDark() { return backgroundDark; }

    public static class Builder {
        private final SimpleSlide slide = new SimpleSlide();

        public Builder title(CharSequence title) { slide.title = title; return this; }

        public Builder description(CharSequence description) { slide.description = description; return this; }

        public Builder descriptionHtml(String html) { slide.description = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY); return this; }

        public Builder image(int image) { slide.image = image; return this; }

        public Builder background(int background) { slide.background = background; return this; }

        public Builder backgroundDark(int backgroundDark) { slide.backgroundDark = backgroundDark; return this; }

        public Builder buttonCtaLabel(CharSequence label) { slide.buttonCtaLabel = label; return this; }

        public Builder buttonCtaClickListener(View.OnClickListener listener) { slide.buttonCtaClickListener = listener; return this; }

        public SimpleSlide build() { return slide; }
    }
}

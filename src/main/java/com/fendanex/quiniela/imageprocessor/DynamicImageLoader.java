package com.fendanex.quiniela.imageprocessor;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Helper class to load dynamic images in our apps. Enable here the logic to
 * disable loading images that you don't want to load based on the URL.
 */
public class DynamicImageLoader {
    private static final String TAG = "DynamicImageLoader";

    /**
     * Does nothing for a null view or a URL that hasToLoad rejects. Exceptions thrown while
     * starting the load are only logged.
     */
    public static void load(String url, ImageView imageView) {
        if (imageView != null && hasToLoad(url)){
            try {
                Glide.with(imageView.getContext())
                        .load(url)
                        .into(imageView);
            } catch (Exception e){
                Log.i(TAG, "Cannot load image: " + url);
            }
        }
    }

    /* Put here all the conditions to load images */
    private static boolean hasToLoad(String url) {
        // A null URL is never loaded. URLs containing either host string anywhere, not only in the
        // host part, are skipped.
        return url != null && !url.contains("scontent.xx.fbcdn.net") && !url.contains("googleusercontent.com");
    }
}

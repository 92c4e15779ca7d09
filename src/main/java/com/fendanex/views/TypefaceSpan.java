/*
 * A span that draws text in a font loaded from the fonts/ folder of the app's assets. The
 * constructor checks a 12-entry LRU cache and on a miss asks Typefaces. Typefaces loads each asset
 * path once under a lock and never evicts it.
 */
package com.fendanex.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.collection.LruCache;

import java.util.Hashtable;

public class TypefaceSpan extends MetricAffectingSpan {
	
	public static String FLUID_BOLD  = "fluidbold.ttf";
    public static String OSWALD = "oswald.otf";
    public static String SANS_NARROW = "sans_narrow.ttf";
    public static String SANS_NARROW_BOLD = "sans_narrow_bold.ttf";
    
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> sTypefaceCache =
            new LruCache<String, Typeface>(12);

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        mTypeface = sTypefaceCache.get(typefaceName);
        
        if (mTypeface == null) {
            mTypeface = Typefaces.get(context, typefaceName);
            sTypefaceCache.put(typefaceName, mTypeface);
        }
    }

    /**
     * Measuring and drawing set the same typeface and subpixel flag, so measured widths match the
     * drawn text.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
    
    public static class Typefaces {
        private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

        /**
         * A missing entry is created and stored while the lock is held, so concurrent callers get
         * one Typeface per path.
         */
        public static Typeface get(Context c, String assetPath) {
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            String.format("fonts/%s", assetPath));
                    cache.put(assetPath, t);
                }
                return cache.get(assetPath);
            }
        }
    }
}

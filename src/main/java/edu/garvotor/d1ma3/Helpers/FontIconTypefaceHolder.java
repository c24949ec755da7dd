/*
 * Holds one process-wide typeface loaded from assets. init must run before getTypeface, which
 * throws IllegalStateException until then; a later init replaces the typeface.
 */
package edu.garvotor.d1ma3.Helpers;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontIconTypefaceHolder {
    private static Typeface sTypeface;

    public static Typeface getTypeface() {
        if (sTypeface == null) {
            throw new IllegalStateException();
        }
        return sTypeface;
    }

    public static void init(AssetManager assetManager, String fontPath) {
        sTypeface = Typeface.createFromAsset(assetManager, fontPath);
    }
}

package com.elritor.nightlight.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Static helpers that load a font from the assets "fonts/" folder and apply it, plus small
 * text-size conversions.
 */
public class UFont {

    private static final String ASSETS_FONT_FOLDER_PATH = "fonts/";

    /*============= Fonts =============*/
    public static final String FONT_CHALKBOARD_BOLD = "Chalkboard_Bold.ttf";
    /*============= !Fonts =============*/



    /*============= Fonts =============*/
    private static Typeface getTypefaceFromAssets(Context context, String fontFile) {
        AssetManager assetManager = context.getAssets();
        // The file name is appended to "fonts/", so callers pass only the bare name, e.g.
        // FONT_CHALKBOARD_BOLD becomes "fonts/Chalkboard_Bold.ttf". A new Typeface is built on
        // every call and nothing is cached.
        Typeface typeface = Typeface.createFromAsset(assetManager, ASSETS_FONT_FOLDER_PATH + fontFile);
        return typeface;
    }
    /**
     * assigns the passed font to all the passed TextViews
     * Note: the passed font file should pre exist in the assets' fonts folder.
     * @param context
     * @param fontFile This should be the name of the font file exactly, not full path.. just the name
     * @param textViews
     */
    public static final void assignFontFromAssets(Context context, String fontFile, TextView...textViews) {
        // Any null argument makes this a silent no-op; null entries inside the array are skipped
        // one by one below.
        if (context == null || textViews == null || fontFile == null) return;
        Typeface selectedTypeface = getTypefaceFromAssets(context, fontFile);
        if (selectedTypeface != null) {
            for (TextView textView:textViews) {
                if (textView != null) {
                    textView.setTypeface(selectedTypeface);
                }
            }
        }
    }
    /**
     * assigns the passed font to all the passed EditTexts
     * Note: the passed font file should pre exist in the assets' fonts folder.
     * @param context
     * @param fontFile This should be the name of the font file exactly, not full path.. just the name
     * @param editTexts
     */
    public static final void assignFontFromAssets(Context context, String fontFile, EditText...editTexts) {
        // Same as the TextView varargs overload; an EditText is a TextView, so the loop variable
        // can be typed as TextView.
        if (context == null || editTexts == null || fontFile == null) return;
        Typeface selectedTypeface = getTypefaceFromAssets(context, fontFile);
        if (selectedTypeface != null) {
            // Iterating as TextView is enough because only setTypeface is used.
            for (TextView textView:editTexts) {
                if (textView != null) {
                    textView.setTypeface(selectedTypeface);
                }
            }
        }
    }
    /**
     * assigns the passed font to the passed TextView
     * Note: the passed font file should pre exist in the assets' fonts folder.
     * @param context
     * @param textView
     * @param fontFile This should be the name of the font file exactly, not full path.. just the name
     */
    public static final void assignFontFromAssets(Context context, TextView textView, String fontFile) {
        // A null context, view or file name returns without touching the view.
        if (context == null || textView == null || fontFile == null) return;
        Typeface selectedTypeface = getTypefaceFromAssets(context, fontFile);
        if (selectedTypeface != null) {
            textView.setTypeface(selectedTypeface);
        }
    }
    /**
     * assigns the passed font and size to the passed TextView
     * Note: the passed font file should pre exist in the assets' fonts folder.
     * @param context
     * @param textView
     * @param fontFile This should be the name of the font file exactly, not full path.. just the name
     * @param fontSize the font size in SP, corrected by the screen density inside
     */
    public static final void assignFontFromAssets(Context context, TextView textView, String fontFile, float fontSize) {
        if (context == null || textView == null || fontFile == null) return;
        // If no typeface comes back the size below is still applied, unlike the other overloads,
        // which do nothing further.
        Typeface selectedTypeface = getTypefaceFromAssets(context, fontFile);
        if (selectedTypeface != null) {
            textView.setTypeface(selectedTypeface);
        }
        // The size is passed as SP after the density correction, e.g. 14 on a DENSITY_TV screen
        // becomes 12.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, correctFontByDensity(context, fontSize));
    }
    /**
     * assigns the passed font to the passed EditText
     * Note: the passed font file should pre exist in the assets' fonts folder.
     * @param context
     * @param editText
     * @param fontFile This should be the name of the font file exactly, not full path.. just the name
     */
    public static final void assignFontFromAssets(Context context, EditText editText, String fontFile) {
        if (context == null || editText == null || fontFile == null) return;
        Typeface selectedTypeface = getTypefaceFromAssets(context, fontFile);
        if (selectedTypeface != null) {
            editText.setTypeface(selectedTypeface);
        }
    }
    /**
     * assigns the passed font to the passed Button
     * Note: the passed font file should pre exist in the assets' fonts folder.
     * @param context
     * @param button
     * @param fontFile This should be the name of the font file exactly, not full path.. just the name
     */
    public static final void assignFontFromAssets(Context context, Button button, String fontFile) {
        if (context == null || button == null || fontFile == null) return;
        Typeface selectedTypeface = getTypefaceFromAssets(context, fontFile);
        if (selectedTypeface != null) {
            button.setTypeface(selectedTypeface);
        }
    }

    /**
     * converts the text size to SPs
     * @param context
     * @param resID - resource id of the dimen file element (lets say button_textSize of dimen file)
     * @return - float value of the text size in SP
     */
    public static float getTextSize(Context context, int resID) {
        return pixelsToSp(context, context.getResources().getDimension(resID));
    }

    /**
     * converts the passed pixels to SPs
     */
    public static float pixelsToSp(Context context, float px) {
        // Dividing by scaledDensity, not density, includes the user's font scale setting.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * correct the passed font size by the screen density
     * @param context
     * @param fontSize - shrunk by a seventh on tv density (213dpi) screens, unchanged otherwise
     * @return
     */
    public static float correctFontByDensity(Context context, float fontSize) {
        // The initial 0 is always overwritten by the next line.
        int value = 0;
        value = context.getResources().getDisplayMetrics().densityDpi;
        // Only an exact DENSITY_TV match is shrunk; every other density returns the size
        // unchanged.
        if (value == DisplayMetrics.DENSITY_TV) {
            // Removes one seventh, e.g. 21 becomes 18.
            return fontSize - (fontSize/7);
        }
        return fontSize;
    }
    /*============= !Fonts =============*/

}

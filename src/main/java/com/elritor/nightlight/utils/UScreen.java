package com.elritor.nightlight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Static helpers for screen size, unit conversion, view position and window flags.
 */
public class UScreen {

    /**
     * returns an integer array with screen width at index 0, and screen height at index 1
     * @param context
     * @return
     */
    public static int[] getScreenDimensions(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Reports the current orientation: width is index 0 and height is index 1, and they swap
        // when the device rotates.
        return new int[] {displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * get the screen width
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        int[] screenDimensions = getScreenDimensions(context);
        return screenDimensions[0];
    }

    /**
     * get the screen height
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        int[] screenDimensions = getScreenDimensions(context);
        return screenDimensions[1];
    }

    /**
     * get the screen width
     * @param context
     * @return
     */
    public static int getScreenWidthInPortrait(Context context) {
        int[] screenDimensions = getScreenDimensions(context);
        // The shorter side is the portrait width, e.g. {1920, 1080} gives 1080. Equal sides return
        // the second value.
        if (screenDimensions[0] < screenDimensions[1]) { // is already in portrait
            return screenDimensions[0];
        }
        return screenDimensions[1];
    }

    /**
     * get the screen height
     * @param context
     * @return
     */
    public static int getScreenHeightInPortrait(Context context) {
        int[] screenDimensions = getScreenDimensions(context);
        // The longer side is the portrait height, e.g. {1920, 1080} gives 1920.
        if (screenDimensions[0] < screenDimensions[1]) { // is already in portrait
            return screenDimensions[1];
        }
        return screenDimensions[0];
    }

    /**
     * get the screen aspect ratio as float, which equals to the screen width / screen height
     * @param context
     * @return
     */
    public static float getScreenAspectRatio(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Both values are cast to float to avoid integer division; 1080x1920 gives 0.5625.
        return (float) displayMetrics.widthPixels / (float) displayMetrics.heightPixels;
    }

    /**
     * get if the passed context is in portrait mode
     * @param context
     * @return
     */
    public static boolean isInPortraitMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     NOTE:
     Density-independent Pixel (dp) is equivalent to one physical pixel on a 160 dpi screen,
     which is the baseline density assumed by the system for a "medium" density screen.
     At runtime, the system transparently handles any scaling of the dp units,
     as necessary, based on the actual density of the screen in use.
     The conversion of dp units to screen pixels is simple: px = dp * (dpi / 160).
     For example, on a 240 dpi screen, 1 dp equals 1.5 physical pixels. You should always use dp units
     when defining your application's UI, to ensure proper display of your UI on screens with different densities.

     @Density-independent Pixels: to avoid However, when creating a cross-density application,
     you can choose whatever measurement units you are most comfortable with (such as pixels, inches, or millimeters),
     then convert your measurement to density-independent pixels at runtime.

     NOTE - SP = lets say default android font sizes are shown in SPs, while layout dimensions are measured in DPs,
     it may be safer NOT to scale SPs but only DPs
     */


    /**
     * Returns a new converted (displaysize) to: px = dp * (dpi / 160). (conversion is simple)
     * USe this for views' height, width, textsize
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses densityDpi / 160 as the scale. On a 480 dpi screen, 10dp becomes 30px. The 160f
        // literal forces float division.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Returns a new converted (pixels) to: dp = px / (dpi / 160). (conversion is simple)
     * USe this for views' height, width, textsize
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel, e.g. 30px on 480 dpi becomes 10dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Returns a new converted (displaysize) to: px = sp * scaledDensity. (conversion is simple)
     * USe this for fonts' size only
     */
    public static float convertSpToPixel(float sp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity includes the user's font scale, so 14sp on a density 3 screen with scale
        // 1.1 becomes about 46.2px.
        float px = sp * metrics.scaledDensity;
        return px;
    }
    /**
     * Returns a new converted (pixels) to: sp = px / scaledDensity. (conversion is simple)
     * USe this for fonts' size only
     */
    public static float convertPixelsToSp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float sp = px / metrics.scaledDensity;
        return sp;
    }


    /**
     * @param view
     * @param side - 0 for left, 2 for top, 3 for right, 4 for bottom
     * @return
     */
    public static int getPositionRelativeToRootView(View view, int side) {
        if (view == null) {
            return 0;
        }

        int position = 0;
        // The side codes are 0, 2, 3 and 4; value 1 and any other value leave position at 0.
        switch (side) {
            case 0: // left
                position = view.getLeft();
                break;
            case 2: // top
                position = view.getTop();
                break;
            case 3: // right
                position = view.getRight();
                break;
            case 4: // bottom
                position = view.getBottom();
                break;
        }

        // Recursion adds each parent's offset until the parent is the root view, so the result is
        // relative to the root. Scroll offsets are not included.
        if (view.getParent() == view.getRootView()) {
            return position;
        } else {
            return position + getPositionRelativeToRootView((View) view.getParent(), side);
        }
    }

    /**
     * must be called before {@link Activity#setContentView(View)}
     * remove title bar from any showing activity
     */
    public static void removeTitleBar(Activity activity){
        if (activity != null) {
            // Requesting a window feature has to happen before content is set, otherwise the
            // framework throws.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }
    /**
     * remove notification bar from any showing activity
     */
    public static void removeNotificationBar(Activity activity){
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    /**
     * makes the activity always awake screen
     */
    public static void keepScreenAlwaysOn(Activity activity){
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    public static boolean isScreenSmall(Resources res) {
        // The size bits are masked out of screenLayout before comparing, so other layout flags do
        // not interfere.
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
    public static boolean isScreenNormal(Resources res) {
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
    public static boolean isScreenLarge(Resources res) {
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public static boolean isScreenXLarge(Resources res) {
        return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * cehcks if the current device screen size is large or greater (ie. larger than normal)
     * @param res
     * @return
     */
    public static boolean isScreenLargeOrGrater(Resources res) {
        // Any size other than small or normal counts, including an undefined size.
        if (isScreenSmall(res) || isScreenNormal(res)) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * changes the color of the status bar
     * @param color
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (UMisc.isContextInvalid(activity)) return;
        // setStatusBarColor exists only from Lollipop, so on earlier versions nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(color);
        }
    }

}

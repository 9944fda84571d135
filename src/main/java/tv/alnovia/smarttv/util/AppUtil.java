/*
 * Static helpers for main-thread checks and screen-size measurement through the app context.
 */
package tv.alnovia.smarttv.util;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import tv.alnovia.smarttv.App;

public final class AppUtil {

    private static final double SEVEN_INCH = 6.75;

    private AppUtil() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Physical diagonal in inches, from pixel counts over dots per inch; 1280x800 at 160 dpi gives
     * sqrt(8*8 + 5*5), about 9.43.
     */
    private static double getDiagonal() {
        WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static boolean isLessThan7In() {
        return getDiagonal() < SEVEN_INCH;
    }

    public static int applyDipDimension(int dimension) {
        // Converts density-independent pixels to pixels, and the int cast drops the fraction; 10
        // dp at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, App.getAppResources().getDisplayMetrics());
    }
}

// Replacement for AndroidAutoSize's AutoSizeCompat (me.jessyan.autosize), written for this project
// from its callers; a stand-in, not the library. Sets a Resources' density so that the screen
// width (or height) in pixels equals the design size in dp.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeCompat {

    public static void autoConvertDensityBaseOnWidth(Resources resources, float designWidthInDp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        convert(metrics, metrics.widthPixels / designWidthInDp);
    }

    public static void autoConvertDensityBaseOnHeight(Resources resources, float designHeightInDp) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        convert(metrics, metrics.heightPixels / designHeightInDp);
    }

    private static void convert(DisplayMetrics metrics, float density) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        // Text keeps the user's font scale.
        float fontScale = system.scaledDensity / system.density;
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * fontScale;
    }
}

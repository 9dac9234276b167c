package quarino.protection.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import quarino.protection.PSApplication;

public class ViewUtils {

    public static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * A separate lock object for synchronizing posts to the
     * application's handler
     */
    private static final Object LOCK = new Object();

    public static LooperThread uiThread = new LooperThread("uiLooperThread");
    public static LooperThread scanThread = new LooperThread("scanLooperThread");

    /**
     * Posts are made while holding a shared lock, so callers on different threads hand runnables
     * to the application handler one at a time.
     */
    public static void postToUiThread(Runnable runnable) {
        synchronized(LOCK) {
            PSApplication.getHandler().post(runnable);
        }
    }

    /**
     * Hides the onscreen keyboard for the current view.
     * @param view the current View
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)PSApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Converts System Density-Independent Pixels (DPs) to Pixels (Pxs)
     * The result is rounded to a whole pixel value.
     * @param dp the System's Density-Independent Pixels value
     * @return the converted Pixels value
     */
    public static float dpToPx(float dp) {
        // Uses the system display metrics rather than a context's. 160 dpi is the baseline where
        // 1dp equals 1px, so at 480 dpi 10dp becomes 30px.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Capitalizes a given string v
     * @param v the string to be capitalized
     * @return the capitalized string
     */
    public static String capitalize(String v) {
        // Null or empty input yields an empty string. Only the first character changes, so "hELLO"
        // becomes "HELLO".
        return (v == null || v.length() == 0) ? "" : "" + Character.toUpperCase(v.charAt(0)) + v.substring(1);
    }
}

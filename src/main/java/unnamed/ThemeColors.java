package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class ThemeColors {
    public static final int cyanPrimary = R.color.cyanPrimary;
    public static final int defaultPrimary = R.color.defaultPrimary;
    public static final int greenPrimary = R.color.greenPrimary;
    public static final int indigoPrimary = R.color.indigoPrimary;
    public static final int monoPrimary = R.color.monoPrimary;
    public static final int orangePrimary = R.color.orangePrimary;
    public static final int pinkPrimary = R.color.pinkPrimary;
    public static final int purplePrimary = R.color.purplePrimary;
    public static final int yellowPrimary = R.color.yellowPrimary;

    /**
     * The color of a color resource, for the current theme.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

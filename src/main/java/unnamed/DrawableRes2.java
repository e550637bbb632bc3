package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class DrawableRes2 {
    public static final int divider = R.drawable.divider;
    public static final int patternIcon = R.drawable.pattern_icon;
    public static final int pinIcon = R.drawable.pin_icon;
}

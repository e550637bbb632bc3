package unnamed;

/**
 * Resource ids (attr, color), aliases of the generated R fields.
 */
public final class ColorResources {
    public static final int default_indicator_color = R.attr.default_indicator_color;
    public static final int lockScreenBackground = R.color.lockScreenBackground;
    public static final int strikeLine = R.color.strikeLine;
}

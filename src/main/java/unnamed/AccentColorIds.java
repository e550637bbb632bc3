/*
 * Gathers theme attribute and colour resource ids from the generated R class, each constant
 * holding the same id as the R field it names.
 */
package unnamed;

/**
 * Resource ids (attr, color), aliases of the generated R fields.
 */
public final class AccentColorIds {
    public static final int accent = R.attr.accent;
    public static final int accentColor = R.attr.accentColor;
    public static final int arrowColor = R.attr.arrowColor;
    public static final int b = R.attr.b;
    public static final int colorAccent = R.attr.colorAccent;
    /**
     * dotColor and PRIMARY come from R.color and name colour resources; the others are attr ids,
     * which are resolved through the current theme.
     */
    public static final int dotColor = R.color.dotColor;
    public static final int gradientBase = R.attr.gradientBase;
    public static final int iconBackground = R.attr.iconBackground;
    public static final int iconTint = R.attr.iconTint;
    public static final int lockBackground = R.attr.lockBackground;
    public static final int patternColor = R.attr.patternColor;
    public static final int PRIMARY = R.color.PRIMARY;
    public static final int primaryColor = R.attr.primaryColor;
    public static final int shimmerBackground = R.attr.shimmerBackground;
}

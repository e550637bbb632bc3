/*
 * Holds style ids under their resource names, sorted by lower-cased name. Theme's entries take
 * their style from the theme-named fields here (CYAN from themeCyan, for example), so a style
 * renamed in resources must be renamed both here and in Theme.
 */
package unnamed;

/**
 * Resource ids (style), aliases of the generated R fields.
 */
public final class ThemeResources {
    public static final int DARK = R.style.DARK;
    public static final int DARK_SLIDING = R.style.DARK_SLIDING;
    /**
     * dialog_theme and dialogTheme are two distinct style resources, so pick one by its exact
     * name.
     */
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int dialogTheme = R.style.dialogTheme;
    public static final int front_door = R.style.front_door;
    public static final int LIGHT = R.style.LIGHT;
    public static final int LIGHT_SLIDING = R.style.LIGHT_SLIDING;
    public static final int lockScreenTheme = R.style.lockScreenTheme;
    public static final int priceTextAppearance = R.style.priceTextAppearance;
    public static final int themeCyan = R.style.themeCyan;
    public static final int themeDefault = R.style.themeDefault;
    public static final int themeGreen = R.style.themeGreen;
    public static final int themeIndigo = R.style.themeIndigo;
    public static final int themeMono = R.style.themeMono;
    public static final int themeOrange = R.style.themeOrange;
    public static final int themePink = R.style.themePink;
    public static final int themePurple = R.style.themePurple;
    public static final int themeYellow = R.style.themeYellow;
    public static final int ViewerSubtitle = R.style.ViewerSubtitle;
    public static final int ViewerTitle = R.style.ViewerTitle;
}

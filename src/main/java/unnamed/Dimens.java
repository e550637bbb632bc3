package unnamed;

/**
 * Resource ids (dimen), aliases of the generated R fields.
 */
public final class Dimens {
    public static final int elevation_depends_on_appbar = R.dimen.elevation_depends_on_appbar;
    public static final int elevation_popup = R.dimen.elevation_popup;
    public static final int sheetCornerRadius = R.dimen.sheetCornerRadius;
}

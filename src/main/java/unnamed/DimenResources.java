package unnamed;

/**
 * Resource ids (dimen), aliases of the generated R fields.
 */
public final class DimenResources {
    public static final int appBarElevation = R.dimen.appBarElevation;
    public static final int default_indicator_size = R.dimen.default_indicator_size;
    public static final int gallery_grid_spacing = R.dimen.gallery_grid_spacing;
    public static final int upgrade_button_margin_bottom = R.dimen.upgrade_button_margin_bottom;
}

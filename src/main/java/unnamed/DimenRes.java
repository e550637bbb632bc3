package unnamed;

/**
 * Resource ids (dimen), aliases of the generated R fields.
 */
public final class DimenRes {
    public static final int grid_item_spacing = R.dimen.grid_item_spacing;
    public static final int import_list_bottom_spacing = R.dimen.import_list_bottom_spacing;
}

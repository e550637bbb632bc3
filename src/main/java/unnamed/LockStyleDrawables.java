package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class LockStyleDrawables {
    public static final int overlayIcon = R.drawable.overlay_icon;
    public static final int tileIcon = R.drawable.tile_icon;
}

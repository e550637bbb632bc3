package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class IconColors {
    public static final int CAN_SYNC_COLOR = R.color.CAN_SYNC_COLOR;
}

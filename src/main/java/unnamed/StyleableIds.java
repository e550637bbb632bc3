package unnamed;

/**
 * Resource ids (styleable), aliases of the generated R fields.
 */
public final class StyleableIds {
    public static final int[] SyncStateIcon = R.styleable.SyncStateIcon;
}

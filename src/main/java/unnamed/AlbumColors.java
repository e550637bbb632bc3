package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class AlbumColors {
    public static final int MYVAULT = R.color.MYVAULT;
}

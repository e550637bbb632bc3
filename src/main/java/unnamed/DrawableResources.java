package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class DrawableResources {
    public static final int ic_fingerprint = R.drawable.ic_fingerprint;
}

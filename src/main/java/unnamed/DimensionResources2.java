package unnamed;

/**
 * Resource ids (dimen), aliases of the generated R fields.
 */
public final class DimensionResources2 {
    public static final int w = R.dimen.w;
    public static final int x = R.dimen.x;
    public static final int z = R.dimen.z;
}

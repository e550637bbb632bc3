package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class Colors {
    public static final int divider = R.color.divider;
}

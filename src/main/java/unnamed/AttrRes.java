package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class AttrRes {
    public static final int colorAccent = R.color.colorAccent;
}

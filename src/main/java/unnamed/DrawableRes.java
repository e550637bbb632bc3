package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class DrawableRes {
    public static final int ic_arrow_left = R.drawable.ic_arrow_left;
    public static final int ic_backspace_black_10 = R.drawable.ic_backspace_black_10;
    public static final int ic_home_as_up = R.drawable.ic_home_as_up;
}

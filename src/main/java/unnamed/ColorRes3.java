package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class ColorRes3 {
    public static final int error_text = R.color.error_text;
}

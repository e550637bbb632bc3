package unnamed;

/**
 * Resource ids (anim), aliases of the generated R fields.
 */
public final class AnimRes {
    public static final int fade_to = R.anim.fade_to;
    public static final int inputError = R.anim.input_error;
    public static final int shake = R.anim.shake;
}

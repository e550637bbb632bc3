package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class RDrawable {
    public static final int add_email_verified_icon = R.drawable.add_email_verified_icon;
}

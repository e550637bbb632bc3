package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class ColorResIds {
    public static final int notificationColor = R.color.notificationColor;
    public static final int privacyDisabled = R.color.privacyDisabled;
    public static final int privacyEnabled = R.color.privacyEnabled;
}

package unnamed;

/**
 * Resource ids (plurals), aliases of the generated R fields.
 */
public final class PluralResources {
    public static final int patternComponent = R.plurals.patternComponent;
    public static final int pinComponent = R.plurals.pinComponent;
}

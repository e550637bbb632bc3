package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class ActionBarResIds {
    public static final int browserPrivacySettings = R.string.browserPrivacySettings;
}

/*
 * Holds the browser and channel string ids under their resource names, each the int R.string gives
 * that name. Like any R value, these are per-build numbers, not text, and become text only through
 * a Context or Resources.
 */
package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class StringResIds {
    public static final int browserDownloadNotificationTitle = R.string.browserDownloadNotificationTitle;
    public static final int browserPrivacyDisabled = R.string.browserPrivacyDisabled;
    public static final int browserPrivacyEnabled = R.string.browserPrivacyEnabled;
    public static final int browserPrivacyTipBody = R.string.browserPrivacyTipBody;
    public static final int browserPrivacyTipTitle = R.string.browserPrivacyTipTitle;
    public static final int channelDescription = R.string.channelDescription;
    public static final int channelNameFirst = R.string.channelNameFirst;
    public static final int channelNameSecond = R.string.channelNameSecond;
}

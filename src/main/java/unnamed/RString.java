/*
 * Exposes string resource ids as static fields of one class. Each equals the R.string field of the
 * same name. They cover the email-verified screen, lock and fingerprint messages, shared button
 * and error texts, loading text and a video album title format.
 */
package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class RString {
    /**
     * Each name matches its resource entry exactly, so a field here and its R.string counterpart
     * hold the same id.
     */
    public static final int add_email_verified_button = R.string.add_email_verified_button;
    public static final int add_email_verified_subtitle = R.string.add_email_verified_subtitle;
    public static final int add_email_verified_title = R.string.add_email_verified_title;
    public static final int finger_message_wrong = R.string.finger_message_wrong;
    public static final int lock_message_forced_fallback = R.string.lock_message_forced_fallback;
    public static final int resource_button_cancel = R.string.resource_button_cancel;
    public static final int resource_button_retry = R.string.resource_button_retry;
    public static final int resource_dialog_title_unknown_error = R.string.resource_dialog_title_unknown_error;
    public static final int resource_errors_connect = R.string.resource_errors_connect;
    public static final int resource_errors_unknown = R.string.resource_errors_unknown;
    public static final int resource_lock_enter_pin = R.string.resource_lock_enter_pin;
    public static final int resource_progress_loading = R.string.resource_progress_loading;
    public static final int validation_error_wrong_fake = R.string.validation_error_wrong_fake;
    public static final int video_album_title_format = R.string.video_album_title_format;
}

/*
 * Copies layout id constants into one class so other code can reach those views through these
 * fields. Each field equals the R.id value of the same name.
 */
package unnamed;

/**
 * Ids of the lock screen pad and its parts.
 */
public final class ButtonIds {
    /**
     * Each field just repeats R.id under the same name. Renaming an id in the layout needs the
     * matching field changed here too, or this class stops compiling.
     */
    public static final int activity_password_container = R.id.activity_password_container;
    public static final int activity_password_pin_pad_switcher = R.id.activity_password_pin_pad_switcher;
    public static final int digit0 = R.id.digit0;
    public static final int digit1 = R.id.digit1;
    public static final int digit2 = R.id.digit2;
    public static final int digit3 = R.id.digit3;
    public static final int digit4 = R.id.digit4;
    public static final int digit5 = R.id.digit5;
    public static final int digit6 = R.id.digit6;
    public static final int digit7 = R.id.digit7;
    public static final int digit8 = R.id.digit8;
    public static final int digit9 = R.id.digit9;
    public static final int enter = R.id.enter;
    public static final int lockout_message = R.id.lockout_message;
    public static final int lockout_progress = R.id.lockout_progress;
    public static final int lockout_stub = R.id.lockout_stub;
    public static final int progress_bar = R.id.progress_bar;
}

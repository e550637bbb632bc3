/*
 * Holds twenty-four resource ids as int constants. All are colors except notification_accent,
 * which is a theme attribute. Each constant equals the field it names, so values match everywhere
 * those fields are used directly.
 */
package unnamed;

/**
 * Resource ids (attr, color), aliases of the generated R fields.
 */
public final class ColorRes {
    /**
     * Color entries like this one can be passed straight to getColor or ContextCompat.getColor.
     */
    public static final int accent = R.color.accent;
    public static final int action_mode_status_bar = R.color.action_mode_status_bar;
    public static final int backup_decoy = R.color.backup_decoy;
    public static final int backup_error = R.color.backup_error;
    public static final int backup_neutral = R.color.backup_neutral;
    public static final int backup_pending = R.color.backup_pending;
    public static final int backup_real = R.color.backup_real;
    public static final int backup_tint_normal = R.color.backup_tint_normal;
    public static final int backup_tint_off = R.color.backup_tint_off;
    public static final int backup_tint_warning = R.color.backup_tint_warning;
    public static final int backup_trash = R.color.backup_trash;
    public static final int backup_warning = R.color.backup_warning;
    public static final int C_00ac8c = R.color.C_00ac8c;
    public static final int chat_bubble_background = R.color.chat_bubble_background;
    public static final int control = R.color.control;
    public static final int destructive = R.color.destructive;
    public static final int import_background = R.color.import_background;
    public static final int import_background_empty = R.color.import_background_empty;
    public static final int import_background_progress = R.color.import_background_progress;
    /**
     * Unlike every other entry here, this is an attr id. It has to be looked up through a theme,
     * for example with obtainStyledAttributes. Passing it where a color resource is expected
     * throws Resources.NotFoundException.
     */
    public static final int notification_accent = R.attr.notification_accent;
    public static final int onPrimary = R.color.onPrimary;
    public static final int primary = R.color.primary;
    public static final int secondary = R.color.secondary;
    public static final int space_saver_dialog_color = R.color.space_saver_dialog_color;
}

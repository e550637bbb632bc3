/*
 * Collects seventeen color and theme attribute ids as int constants under names callers can
 * import. Each constant holds the same int as the field it names.
 */
package unnamed;

/**
 * Resource ids (attr, color), aliases of the generated R fields.
 */
public final class ColorIds {
    /**
     * Color entries such as this one can go straight to getColor or ContextCompat.getColor.
     */
    public static final int Alert = R.color.Alert;
    public static final int card_background = R.color.card_background;
    /**
     * This and the other attr entries name theme attributes, not colors. Resolve them against a
     * theme first, since passing one to getColor throws Resources.NotFoundException.
     */
    public static final int colorControlActivated = R.attr.colorControlActivated;
    public static final int defaultText = R.attr.defaultText;
    public static final int icon_color_normal = R.attr.icon_color_normal;
    public static final int icon_color_selected = R.attr.icon_color_selected;
    public static final int lock_screen_accent = R.color.lock_screen_accent;
    public static final int photo_vault_album_blurred_overlay = R.color.photo_vault_album_blurred_overlay;
    public static final int placeholderBackground = R.attr.placeholderBackground;
    public static final int pure_white = R.color.pure_white;
    public static final int TextDay = R.color.TextDay;
    public static final int TextNight = R.color.TextNight;
    public static final int title_text_normal = R.attr.title_text_normal;
    public static final int title_text_selected = R.attr.title_text_selected;
    public static final int toolbar_text_normal = R.attr.toolbar_text_normal;
    public static final int toolbar_text_selected = R.attr.toolbar_text_selected;
    public static final int updatedText = R.attr.updatedText;
}

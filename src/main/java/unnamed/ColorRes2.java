/*
 * Gives code a second name for colour resource ids, so it can use these int fields instead of the
 * generated R class. Each field is set from an R.color field and holds the same id. The class only
 * copies ids; it does not read or change any colour. Other alias classes (ColorRes3, ColorResIds,
 * ColorResources, Colors) follow the same pattern for other sets of ids. Two of the ids here also
 * appear in those classes.
 */
package unnamed;

/**
 * Resource ids (color), aliases of the generated R fields.
 */
public final class ColorRes2 {
    /**
     * Fields run in alphabetical order of their names, ignoring case, so a new alias belongs at
     * its sorted place.
     */
    public static final int accent = R.color.accent;
    public static final int alert = R.color.alert;
    public static final int badgeHighlight = R.color.badgeHighlight;
    public static final int badgeText = R.color.badgeText;
    public static final int bannerColor = R.color.bannerColor;
    public static final int buttonColor = R.color.buttonColor;
    public static final int coverDocuments = R.color.coverDocuments;
    public static final int coverFinancial = R.color.coverFinancial;
    public static final int coverGifts = R.color.coverGifts;
    public static final int coverHealth = R.color.coverHealth;
    public static final int coverPerson = R.color.coverPerson;
    public static final int coverPhotos = R.color.coverPhotos;
    public static final int coverReceipts = R.color.coverReceipts;
    public static final int date_header_accent = R.color.date_header_accent;
    public static final int date_header_text = R.color.date_header_text;
    public static final int defaultScrim = R.color.defaultScrim;
    public static final int delete_email_button_color = R.color.delete_email_button_color;
    public static final int dialog_button_color = R.color.dialog_button_color;
    /**
     * Colors.divider is read from the same R.color.divider, so both aliases give one id and either
     * can be used.
     */
    public static final int divider = R.color.divider;
    public static final int email_highlight = R.color.email_highlight;
    public static final int errorColor = R.color.errorColor;
    public static final int fab_pressed_active = R.color.fab_pressed_active;
    public static final int gray_300 = R.color.gray_300;
    public static final int icon_tint = R.color.icon_tint;
    public static final int lockScrim = R.color.lockScrim;
    public static final int material_green = R.color.material_green;
    public static final int material_red_text = R.color.material_red_text;
    /**
     * ColorResIds.notificationColor is also assigned from R.color.notificationColor, so the two
     * fields always hold equal ids.
     */
    public static final int notificationColor = R.color.notificationColor;
    public static final int popoverOverlay = R.color.popoverOverlay;
    public static final int premiumTint = R.color.premiumTint;
    public static final int progressFill = R.color.progressFill;
    public static final int progressStroke = R.color.progressStroke;
    public static final int progressSuccess = R.color.progressSuccess;
    public static final int r = R.color.r;
    public static final int sheet_overlay = R.color.sheet_overlay;
    public static final int showcaseColor = R.color.showcaseColor;
    public static final int snackbar_color = R.color.snackbar_color;
    public static final int splash_background = R.color.splash_background;
    public static final int statusActive = R.color.statusActive;
    public static final int statusBar = R.color.statusBar;
    public static final int statusComplete = R.color.statusComplete;
    public static final int statusInactive = R.color.statusInactive;
    /**
     * This is the only alias here whose field name differs from its resource name. The field is
     * tabIconTint and the resource is tab_icon_tint, so a search by the resource name will not
     * find this field.
     */
    public static final int tabIconTint = R.color.tab_icon_tint;
    public static final int text_default = R.color.text_default;
    public static final int text_night = R.color.text_night;
    public static final int tooltip_background = R.color.tooltip_background;
}

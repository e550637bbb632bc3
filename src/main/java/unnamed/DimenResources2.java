/*
 * Holds dimension resource ids under Java field names, so code can reach these sizes through this
 * class instead of R.dimen. Each field copies the R.dimen field of the same name when the class is
 * initialised. The values are resource ids, not sizes: pixel values come from a Resources lookup
 * against the current configuration.
 */
package unnamed;

/**
 * Resource ids (dimen), aliases of the generated R fields.
 */
public final class DimenResources2 {
    public static final int albumGridSpacing = R.dimen.albumGridSpacing;
    public static final int android_changes_bottom_sheet_height = R.dimen.android_changes_bottom_sheet_height;
    public static final int bannerAdHeight = R.dimen.bannerAdHeight;
    public static final int bottomBackgroundPadding = R.dimen.bottomBackgroundPadding;
    public static final int bottomBarSpacing = R.dimen.bottomBarSpacing;
    public static final int card_margin_xl = R.dimen.card_margin_xl;
    public static final int date_header_date_text_size = R.dimen.date_header_date_text_size;
    public static final int date_header_label_offset = R.dimen.date_header_label_offset;
    public static final int date_header_line_stroke_width = R.dimen.date_header_line_stroke_width;
    public static final int date_header_line_y = R.dimen.date_header_line_y;
    public static final int date_header_padding_start = R.dimen.date_header_padding_start;
    public static final int date_header_text_size = R.dimen.date_header_text_size;
    public static final int date_header_top_padding = R.dimen.date_header_top_padding;
    public static final int e = R.dimen.e;
    public static final int f = R.dimen.f;
    /**
     * grid_spacing, gridItemSpacing and gridSpacing read three different R.dimen fields, so they
     * name separate resources; changing the value of one in the resource files leaves the other
     * two as they were.
     */
    public static final int grid_spacing = R.dimen.grid_spacing;
    public static final int gridItemSpacing = R.dimen.gridItemSpacing;
    public static final int gridSpacing = R.dimen.gridSpacing;
    public static final int J = R.dimen.J;
    public static final int login_bottom_padding = R.dimen.login_bottom_padding;
    public static final int paywall_feature_vertical_padding = R.dimen.paywall_feature_vertical_padding;
    public static final int photoCornerRadius = R.dimen.photoCornerRadius;
    /**
     * premium_badge_offset and premiumBadgeOffset are likewise two separate resources, not one id
     * under two names.
     */
    public static final int premium_badge_offset = R.dimen.premium_badge_offset;
    public static final int premiumBadgeOffset = R.dimen.premiumBadgeOffset;
    public static final int pvTransparentStatusBar = R.dimen.pvTransparentStatusBar;
    public static final int recyclerBottomPadding = R.dimen.recyclerBottomPadding;
    public static final int storageInfoSlideDistance = R.dimen.storageInfoSlideDistance;
    public static final int upgradeButtonMargin = R.dimen.upgradeButtonMargin;
}

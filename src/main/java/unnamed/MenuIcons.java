/*
 * Aliases drawable resource ids under names code can use in place of R; each constant holds the
 * same id as its R.drawable field. Six kinds of file (archive, audio, document, plain file, PDF,
 * spreadsheet) each have a Large and a Small drawable, so a caller picks the size by choosing the
 * field.
 */
package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class MenuIcons {
    public static final int archiveLarge = R.drawable.archive_large;
    public static final int archiveSmall = R.drawable.archive_small;
    public static final int audioLarge = R.drawable.audio_large;
    public static final int audioSmall = R.drawable.audio_small;
    public static final int backArrow = R.drawable.back_arrow;
    public static final int defaultFavicon = R.drawable.default_favicon;
    public static final int defaultThumbnail = R.drawable.default_thumbnail;
    public static final int documentLarge = R.drawable.document_large;
    public static final int documentSmall = R.drawable.document_small;
    public static final int fileLarge = R.drawable.file_large;
    public static final int fileSmall = R.drawable.file_small;
    public static final int ic_home_up = R.drawable.ic_home_up;
    public static final int ic_menu_add_album = R.drawable.ic_menu_add_album;
    public static final int ic_menu_move_to_album = R.drawable.ic_menu_move_to_album;
    public static final int ic_menu_share_album = R.drawable.ic_menu_share_album;
    /**
     * These three file icons cover generic, image and video files and have no Large or Small
     * variant.
     */
    public static final int icFileGeneric = R.drawable.ic_file_generic;
    public static final int icFileImage = R.drawable.ic_file_image;
    public static final int icFileVideo = R.drawable.ic_file_video;
    /**
     * The default and alternate lock backgrounds are separate drawables, so a caller chooses one
     * by picking the field.
     */
    public static final int lock_background_alternate = R.drawable.lock_background_alternate;
    public static final int lock_background_default = R.drawable.lock_background_default;
    public static final int lock_screen_logo = R.drawable.lock_screen_logo;
    public static final int pdfLarge = R.drawable.pdf_large;
    public static final int pdfSmall = R.drawable.pdf_small;
    /**
     * photoPlaceholder and defaultThumbnail are distinct ids, so each caller gets the image named
     * by the field it uses.
     */
    public static final int photoPlaceholder = R.drawable.photo_placeholder;
    public static final int selectedIndicator = R.drawable.selected_indicator;
    public static final int spreadsheetLarge = R.drawable.spreadsheet_large;
    public static final int spreadsheetSmall = R.drawable.spreadsheet_small;
    public static final int toolbarIcon = R.drawable.toolbar_icon;
    public static final int upsell_image = R.drawable.upsell_image;
}

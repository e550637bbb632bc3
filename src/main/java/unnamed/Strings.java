/*
 * Collects string ids under their resource names, in whatever case the resource uses (camelCase,
 * snake_case, or upper case such as QUESTION_1), because each field name must match R.string
 * exactly. A field holds only an int id: getString or getText on a Context turns it into text for
 * the current locale, and the number itself may differ between builds.
 */
package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class Strings {
    /**
     * Entries are sorted by lower-cased resource name, so ANSWER_1 follows albumPickerTitle and
     * QUESTION_1 follows passwordPromptDetail. Insert new entries at their sorted place.
     */
    public static final int albumPickerTitle = R.string.albumPickerTitle;
    public static final int ANSWER_1 = R.string.ANSWER_1;
    public static final int ANSWER_2 = R.string.ANSWER_2;
    public static final int ANSWER_3 = R.string.ANSWER_3;
    public static final int be_studio_enter_version_label = R.string.be_studio_enter_version_label;
    public static final int cancel = R.string.cancel;
    public static final int confirm = R.string.confirm;
    public static final int confirm_delete_message = R.string.confirm_delete_message;
    public static final int confirm_destructive_action = R.string.confirm_destructive_action;
    /**
     * confirmPrompt and confirm_delete_message are separate resources despite their similar names;
     * the lower-cased sort puts the underscore forms first.
     */
    public static final int confirmPrompt = R.string.confirmPrompt;
    public static final int confirmPromptDetail = R.string.confirmPromptDetail;
    public static final int could_not_move_directory = R.string.could_not_move_directory;
    public static final int could_not_move_message = R.string.could_not_move_message;
    public static final int delete = R.string.delete;
    public static final int emptyAlbumsMessage = R.string.emptyAlbumsMessage;
    public static final int inputDialogConfirm = R.string.inputDialogConfirm;
    public static final int limitedAccessMessage = R.string.limitedAccessMessage;
    public static final int login_link_pattern = R.string.login_link_pattern;
    public static final int media_metadata_text = R.string.media_metadata_text;
    public static final int media_viewed_single = R.string.media_viewed_single;
    public static final int menu_add_album = R.string.menu_add_album;
    public static final int menu_move = R.string.menu_move;
    public static final int menu_share = R.string.menu_share;
    public static final int passwordPrompt = R.string.passwordPrompt;
    public static final int passwordPromptDetail = R.string.passwordPromptDetail;
    public static final int QUESTION_1 = R.string.QUESTION_1;
    public static final int QUESTION_2 = R.string.QUESTION_2;
    public static final int QUESTION_3 = R.string.QUESTION_3;
    public static final int shared_album_type_summary = R.string.shared_album_type_summary;
    public static final int sharing_experience_tip_summary = R.string.sharing_experience_tip_summary;
    public static final int sharing_experience_tip_title = R.string.sharing_experience_tip_title;
    public static final int storageSettingsLink = R.string.storageSettingsLink;
}

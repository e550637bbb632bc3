/*
 * Exposes plurals resource ids as class fields, each copied from the matching R.plurals field when
 * the class is initialized. A caller passes one of these ids with a count to a quantity lookup
 * such as Resources.getQuantityString, which picks the grammatical form for that count. The class
 * holds no other state and has no methods.
 */
package unnamed;

/**
 * Resource ids (plurals), aliases of the generated R fields.
 */
public final class PluralRes {
    /**
     * Every field is an int id, not text; the words are resolved only at lookup time, per locale
     * and per count. For example, getQuantityString(alert_count, 1, 1) and
     * getQuantityString(alert_count, 5, 5) can return different forms of the same resource.
     */
    public static final int action_importSharedPhotos_confirm_body = R.plurals.action_importSharedPhotos_confirm_body;
    public static final int alert_count = R.plurals.alert_count;
    public static final int attemptsCount = R.plurals.attemptsCount;
    public static final int audioCount = R.plurals.audioCount;
    /**
     * The backup_ fields that follow are separate resources, each with its own field, so changing
     * the wording of one leaves the others as they are.
     */
    public static final int backup_downloading_items = R.plurals.backup_downloading_items;
    public static final int backup_item_count = R.plurals.backup_item_count;
    public static final int backup_non_movable_items = R.plurals.backup_non_movable_items;
    public static final int backup_paused_items = R.plurals.backup_paused_items;
    public static final int backup_status_on_with_warnings = R.plurals.backup_status_on_with_warnings;
    public static final int backup_status_paused = R.plurals.backup_status_paused;
    public static final int backup_status_syncing_active = R.plurals.backup_status_syncing_active;
    public static final int backup_status_syncing_total = R.plurals.backup_status_syncing_total;
    public static final int backup_uploading_items = R.plurals.backup_uploading_items;
    public static final int backup_warning = R.plurals.backup_warning;
    public static final int backup_warning_items = R.plurals.backup_warning_items;
    public static final int downloadingCount = R.plurals.downloadingCount;
    public static final int empty_trash_description = R.plurals.empty_trash_description;
    public static final int F = R.plurals.F;
    public static final int favoritedText = R.plurals.favoritedText;
    public static final int favoritedTitle = R.plurals.favoritedTitle;
    public static final int filterResultCount = R.plurals.filterResultCount;
    public static final int free_premium_days_left = R.plurals.free_premium_days_left;
    public static final int free_premium_days_remaining = R.plurals.free_premium_days_remaining;
    public static final int gif_moved = R.plurals.gif_moved;
    public static final int hub_trial_days_remaining = R.plurals.hub_trial_days_remaining;
    /**
     * item_count, itemCount and itemsCount look alike, but each reads its own R.plurals field and
     * can hold different wording. The same holds for photo_count and photoCount.
     */
    public static final int item_count = R.plurals.item_count;
    public static final int item_moved = R.plurals.item_moved;
    public static final int itemCount = R.plurals.itemCount;
    public static final int items_imported = R.plurals.items_imported;
    public static final int items_remaining = R.plurals.items_remaining;
    public static final int itemsCount = R.plurals.itemsCount;
    public static final int itemsDeleted = R.plurals.itemsDeleted;
    public static final int k = R.plurals.k;
    public static final int l0 = R.plurals.l0;
    public static final int m = R.plurals.m;
    public static final int monthlyCycles = R.plurals.monthlyCycles;
    public static final int newFileText = R.plurals.newFileText;
    public static final int newFileTitle = R.plurals.newFileTitle;
    public static final int newMemberText = R.plurals.newMemberText;
    public static final int newMemberTitle = R.plurals.newMemberTitle;
    /**
     * notice_removal_one is still a plurals id, so the form returned is chosen by the count passed
     * with it, not by its name.
     */
    public static final int notice_removal_one = R.plurals.notice_removal_one;
    public static final int p0 = R.plurals.p0;
    public static final int pausedCount = R.plurals.pausedCount;
    public static final int photo_count = R.plurals.photo_count;
    public static final int photo_moved = R.plurals.photo_moved;
    public static final int photoCount = R.plurals.photoCount;
    public static final int premium_days_remaining = R.plurals.premium_days_remaining;
    public static final int queued_count = R.plurals.queued_count;
    public static final int relative_time_days = R.plurals.relative_time_days;
    public static final int relative_time_hours = R.plurals.relative_time_hours;
    public static final int relative_time_minutes = R.plurals.relative_time_minutes;
    public static final int shared_album_updates = R.plurals.shared_album_updates;
    public static final int uploadingCount = R.plurals.uploadingCount;
    public static final int video_moved = R.plurals.video_moved;
    public static final int videoCount = R.plurals.videoCount;
    public static final int viewer_count_message = R.plurals.viewer_count_message;
    public static final int warning_count = R.plurals.warning_count;
    public static final int yearlyCycles = R.plurals.yearlyCycles;
}

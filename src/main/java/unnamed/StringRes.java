/*
 * Gives Java and Kotlin callers string resource ids under fixed field names, each field holding
 * the int that R.string assigns to the resource of the same name. A field holds an id, not text: a
 * Context or Resources turns it into the string for the current locale and configuration. The
 * build assigns these numbers, and they can change from one build to the next, so persist a
 * resource name or your own key rather than one of these values.
 */
package unnamed;

/**
 * Resource ids (string), aliases of the generated R fields.
 */
public final class StringRes {
    /**
     * Fields run in order of the lower-cased resource name, and each field name equals its
     * resource name exactly. Removing or renaming a resource makes this line fail to compile
     * rather than fail at runtime.
     */
    public static final int action_cancel = R.string.action_cancel;
    public static final int action_importSharedPhotos_confirm_title = R.string.action_importSharedPhotos_confirm_title;
    public static final int appName = R.string.appName;
    public static final int button_removeFromShared = R.string.button_removeFromShared;
    public static final int filtersCleared = R.string.filtersCleared;
    public static final int headline = R.string.headline;
    public static final int import_items_message = R.string.import_items_message;
    /**
     * The paywall_ and pv_ entries keep their resource names unchanged, so a search for a resource
     * name also finds its alias here.
     */
    public static final int paywall_action_checkout_google_play = R.string.paywall_action_checkout_google_play;
    public static final int paywall_action_discounted = R.string.paywall_action_discounted;
    public static final int paywall_action_regular = R.string.paywall_action_regular;
    public static final int paywall_action_trial = R.string.paywall_action_trial;
    public static final int paywall_subtitle_discounted = R.string.paywall_subtitle_discounted;
    public static final int paywall_subtitle_one_time = R.string.paywall_subtitle_one_time;
    public static final int paywall_trial_call_to_action = R.string.paywall_trial_call_to_action;
    public static final int periods_count = R.string.periods_count;
    public static final int pv_paywall_price_label = R.string.pv_paywall_price_label;
    public static final int pv_paywall_price_permonth = R.string.pv_paywall_price_permonth;
    public static final int pv_plan_discountpercent = R.string.pv_plan_discountpercent;
    public static final int pv_plan_getfreedays = R.string.pv_plan_getfreedays;
    public static final int pv_plan_popular = R.string.pv_plan_popular;
    public static final int rename_icon_both_changed = R.string.rename_icon_both_changed;
    public static final int rename_icon_icon_changed = R.string.rename_icon_icon_changed;
    public static final int rename_icon_name_changed = R.string.rename_icon_name_changed;
    public static final int rename_icon_secret_door_cancel = R.string.rename_icon_secret_door_cancel;
    public static final int rename_icon_secret_door_confirm = R.string.rename_icon_secret_door_confirm;
    public static final int rename_icon_secret_door_message = R.string.rename_icon_secret_door_message;
    public static final int rewrite_migration_channel_description = R.string.rewrite_migration_channel_description;
    public static final int rewrite_migration_channel_name = R.string.rewrite_migration_channel_name;
    public static final int rewrite_migration_notification_title = R.string.rewrite_migration_notification_title;
    public static final int selected_count = R.string.selected_count;
    public static final int subhead = R.string.subhead;
}

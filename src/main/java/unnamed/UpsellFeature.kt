/*
 * Lists the features shown on the upsell page. Each entry pairs an icon, title and body string
 * resources, a hasInfo flag and a hyphenated tracking key.
 */
package unnamed

import androidx.annotation.StringRes

enum class UpsellFeature(@StringRes val icon: Int, val title: Int, val description: Int, val hasInfo: Boolean, val trackKey: String) {
    USE_EVERY_FEATURE(DrawableIds.ic_use_every_feature, R.string.upsell_page_feature_1_header, R.string.upsell_page_feature_1_body, true, "use-every-feature"),
    BIGGER_PRIVATE_CLOUD(DrawableIds.ic_bigger_private_cloud, R.string.upsell_page_feature_2_header, R.string.upsell_page_feature_2_body, true, "bigger-private-cloud"),
    SPACE_SAVER(DrawableIds.ic_space_saver, R.string.upsell_page_feature_3_header, R.string.upsell_page_feature_3_body, true, "space-saver"),
    TRASH_RECOVERY(DrawableIds.ic_trash_recovery, R.string.upsell_page_feature_4_header, R.string.upsell_page_feature_4_body, true, "trash-recovery"),
    /**
     * The only entry with hasInfo set to false.
     */
    NO_ADS(DrawableIds.ic_no_ads, R.string.upsell_page_feature_5_header, R.string.upsell_page_feature_5_body, false, "no-ads"),
}

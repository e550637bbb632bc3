/*
 * Lists premium features. Each has icon, title and description resources, an optional info layout,
 * a flag for that layout and the key sent to analytics.
 */
package unnamed

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

/**
 * In every entry hasInfo is true exactly when infoRes is non-null. A new entry should keep the two
 * in step.
 */
enum class PremiumFeature(
        @StringRes val iconRes: Int,
        @LayoutRes val titleRes: Int,
        val descriptionRes: Int,
        val infoRes: Int?,
        val hasInfo: Boolean,
        val trackKey: String
) {
    /**
     * Each trackKey is the entry name lowercased with hyphens for underscores, so SPACE_SAVER
     * gives space-saver.
     */
    LOCK_STYLES(
            DrawableIds.lockStylesIcon,
            ResourceIds.lockStylesTitle,
            ResourceIds.lockStylesDescription,
            LayoutIds.lockStylesInfo,
            true,
            "lock-styles"
    ),
    CALCULATOR(
            DrawableIds.calculatorIcon,
            ResourceIds.calculatorTitle,
            ResourceIds.calculatorDescription,
            LayoutIds.calculatorInfo,
            true,
            "calculator"
    ),
    USE_EVERY_FEATURE(
            DrawableIds.useEveryFeatureIcon,
            ResourceIds.useEveryFeatureTitle,
            ResourceIds.useEveryFeatureDescription,
            LayoutIds.useEveryFeatureInfo,
            true,
            "use-every-feature"
    ),
    BIGGER_PRIVATE_CLOUD(
            DrawableIds.biggerPrivateCloudIcon,
            ResourceIds.biggerPrivateCloudTitle,
            ResourceIds.biggerPrivateCloudDescription,
            LayoutIds.biggerPrivateCloudInfo,
            true,
            "bigger-private-cloud"
    ),
    SPACE_SAVER(
            DrawableIds.spaceSaverIcon,
            ResourceIds.spaceSaverTitle,
            ResourceIds.spaceSaverDescription,
            LayoutIds.spaceSaverInfo,
            true,
            "space-saver"
    ),
    TRASH_RECOVERY(
            DrawableIds.trashRecoveryIcon,
            ResourceIds.trashRecoveryTitle,
            ResourceIds.trashRecoveryDescription,
            LayoutIds.trashRecoveryInfo,
            true,
            "trash-recovery"
    ),
    /**
     * The last entry, and the only one with no info layout.
     */
    NO_ADS(
        DrawableIds.noAdsIcon,
        ResourceIds.noAdsTitle,
        ResourceIds.noAdsDescription,
        null,
            false,
        "no-ads"
    )
}

package unnamed

/**
 * Per-app settings of each app variant.
 */
@Suppress("WeakerAccess")
enum class AppFlavor {
    /**
     * Both flavors share plan IDs, special albums, manifest defaults, shared albums, and premium
     * and ad settings. They differ in product IDs, name, package, hub, FAQ and endpoint type.
     */
    PHOTOS {
        override val monthlyProductId = "example_premium_2022_monthly_12.99"
        override val annualProductId = "example_premium_2022_annual_35.99"
        override val lifetimeProductId = "example_premium_lifetime_149.99"

        // The plan IDs are shaped like ISO 8601 periods: one month and one year.
        override val monthlyPlanId = "p1m"
        override val annualPlanId = "p1y"

        // The order of this array is the order callers receive the special albums in.
        override fun specialAlbums(): Array<FolderType> =
            arrayOf(FolderType.MAIN,
                    FolderType.TRASH,
                    FolderType.CARDS,
                    FolderType.SIGNIFICANT_OTHER,
                    FolderType.VIDEOS)

        override fun appLogo(): Int = DrawableIds.appLogo

        override fun appName(): String = "Photo Vault"

        // Default manifest ID from ManifestId.PRIMARY; its name comes from primaryManifestName.
        override fun defaultManifestId(): String = ManifestId.PRIMARY.id

        override fun primaryManifestName(): String = "primary"

        override fun productionPackageName(): String = "com.example.vault"

        // The market URL id must match productionPackageName.
        override fun marketUrl(): String = "market://details?id=com.example.vault"

        override fun hasHub(): Boolean = true

        override fun hasFaq(): Boolean = true

        override fun hasSharedAlbums(): Boolean = true

        override fun hasStaticManifests(): Boolean = true

        // Each flavor sends its own value, 1 here and 2 for MORPHEUS, so the two must stay
        // distinct.
        override fun endpointAppType(): Int = 1

        override fun canBuyPremium(): Boolean = true

        override fun canSeeAds(): Boolean = true

        // Returns true for every feature in both flavors. The TRASH gate in TrashPresenter instead
        // checks canBuyPremium and the manifest's features.
        override fun canUseFeature(feature: PremiumFeature2): Boolean = true
    },
    /**
     * Unlike PHOTOS, this flavor has no hub and no FAQ.
     */
    MORPHEUS {
        override val monthlyProductId = "calculator_premium_2022_monthly_12.99"
        override val annualProductId = "calculator_premium_2022_annual_35.99"
        override val lifetimeProductId = "calculator_premium_lifetime_149.99"

        override val monthlyPlanId = "p1m"
        override val annualPlanId = "p1y"

        override fun specialAlbums(): Array<FolderType> =
            arrayOf(FolderType.MAIN,
                    FolderType.TRASH,
                    FolderType.CARDS,
                    FolderType.SIGNIFICANT_OTHER,
                    FolderType.VIDEOS)

        override fun appLogo(): Int = DrawableIds.appLogo

        override fun appName(): String = "Kalculator"

        override fun defaultManifestId(): String = ManifestId.PRIMARY.id

        override fun primaryManifestName(): String = "primary"

        override fun productionPackageName(): String = "com.example.calc"

        override fun marketUrl(): String = "market://details?id=com.example.calc"

        override fun hasHub(): Boolean = false

        override fun hasFaq(): Boolean = false

        override fun hasSharedAlbums(): Boolean = true

        override fun hasStaticManifests(): Boolean = true

        override fun endpointAppType(): Int = 2

        override fun canBuyPremium(): Boolean = true

        override fun canSeeAds(): Boolean = true

        override fun canUseFeature(feature: PremiumFeature2): Boolean = true
    };

    /** The default product ID for the monthly subscription SKU. */
    abstract val monthlyProductId: String
    /** The default product ID for the annual subscription SKU. */
    abstract val annualProductId: String
    /** The default product ID for the lifetime SKU. */
    abstract val lifetimeProductId: String

    /** The default plan ID for the monthly plan. */
    abstract val monthlyPlanId: String
    /** The default plan ID for the annual plan. */
    abstract val annualPlanId: String

    // Invariant app values.
    /** The special albums related to this brand. */
    abstract fun specialAlbums(): Array<FolderType>
    /** The drawable resource ID of the app logo. */
    abstract fun appLogo(): Int
    /** The human-readable name of this app. */
    abstract fun appName(): String
    /** The manifest ID by default. Compare to [primaryManifestName]. */
    abstract fun defaultManifestId(): String
    /** The name of the default manifest. Compare to [defaultManifestId]. */
    abstract fun primaryManifestName(): String
    /** The defined package name of any production installation. */
    abstract fun productionPackageName(): String
    /** Returns the market URL for this app. */
    abstract fun marketUrl(): String
    /** Does this app have a Hub? */
    abstract fun hasHub(): Boolean
    /** Does this app have a FAQ? */
    abstract fun hasFaq(): Boolean
    /** Does this app allow shared albums? */
    abstract fun hasSharedAlbums(): Boolean
    /** Does this app have other manifests, besides primary? */
    abstract fun hasStaticManifests(): Boolean
    /** The app type as sent to the endpoint. */
    abstract fun endpointAppType(): Int

    /** Can this app buy premium? */
    abstract fun canBuyPremium(): Boolean
    /** Can this app see ads? */
    abstract fun canSeeAds(): Boolean
    /** Can this app use a particular feature? */
    abstract fun canUseFeature(feature: PremiumFeature2): Boolean

    companion object {
        /** The brand this build is: the morpheus app (its package name says so). */
        @JvmStatic
        val brand: AppFlavor = MORPHEUS

        val current: AppFlavor get() = brand

        @JvmName("brandNow")
        fun getBrand() = brand

        fun get() = brand

        fun getInstance() = brand

        fun brand() = brand
    }
}

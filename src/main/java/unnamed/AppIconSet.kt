/*
 * Groups app icons into sets, each with an optional label string resource and a variable number of
 * icons.
 */
package unnamed

enum class AppIconSet(
        val labelRes: Int?,
        vararg val appIcons: AppIcon
) {
    /**
     * BASE has no label and holds only the default icon.
     */
    BASE(null,
            AppIcon.DEFAULT),

    ALTERNATES(R.string.app_icon_set_alternates,
            AppIcon.CASTLE,
            AppIcon.DECO,
            AppIcon.K,
            AppIcon.KEYWAY,
            AppIcon.CASTLE_DARK,
            AppIcon.DECO_DARK,
            AppIcon.K_DARK,
            AppIcon.KEYWAY_DARK),

    CLASSICS(R.string.app_icon_set_classics,
            AppIcon.CASTLE_CLASSIC)
}

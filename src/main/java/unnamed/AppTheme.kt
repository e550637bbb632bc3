/*
 * Maps each app theme to its primary color resource, style resource and display title, and
 * converts themes to and from the integer ids they are persisted as.
 */
package unnamed

import android.content.Context
import androidx.core.content.res.ResourcesCompat

enum class AppTheme(private val colorPrimaryRes: Int, val style: Int, val title: String) {
    DEFAULT(ThemeColors.defaultPrimary, ThemeResources.themeDefault, "Default"),
    CYAN(ThemeColors.cyanPrimary, ThemeResources.themeCyan, "Cyan"),
    GREEN(ThemeColors.greenPrimary, ThemeResources.themeGreen, "Green"),
    YELLOW(ThemeColors.yellowPrimary, ThemeResources.themeYellow, "Yellow"),
    ORANGE(ThemeColors.orangePrimary, ThemeResources.themeOrange, "Orange"),
    PINK(ThemeColors.pinkPrimary, ThemeResources.themePink, "Pink"),
    PURPLE(ThemeColors.purplePrimary, ThemeResources.themePurple, "Purple"),
    INDIGO(ThemeColors.indigoPrimary, ThemeResources.themeIndigo, "Indigo"),
    MONO(ThemeColors.monoPrimary, ThemeResources.themeMono, "Mono");

    /**
     * Passing a null theme resolves the color against the resources alone, without theme
     * attributes.
     */
    fun getPrimaryColor(context: Context): Int {
        return ResourcesCompat.getColor(context.resources, colorPrimaryRes, null)
    }

    companion object {
        /**
         * Several ids share a theme, such as 2 and 4 for MONO, 6 and 9 for GREEN, 5 and 10 for
         * PINK, and 0 and 11 for CYAN; any unknown id, such as -1 or 12, gives DEFAULT.
         */
        fun fromId(id: Int): AppTheme {
            return when (id) {
                0 -> CYAN
                1 -> ORANGE
                2 -> MONO
                3 -> DEFAULT
                4 -> MONO
                5 -> PINK
                6 -> GREEN
                7 -> INDIGO
                8 -> PURPLE
                9 -> GREEN
                10 -> PINK
                11 -> CYAN
                else -> DEFAULT
            }
        }

        /**
         * YELLOW has no branch and gets 3, which fromId reads back as DEFAULT; PINK goes to 10,
         * and 10 reads back as PINK.
         */
        fun getThemeId(theme: AppTheme): Int {
            return when (theme) {
                DEFAULT -> 3
                CYAN -> 0
                INDIGO -> 7
                MONO -> 2
                PURPLE -> 8
                PINK -> 10
                ORANGE -> 1
                GREEN -> 6
                else -> 3
            }
        }
    }
}

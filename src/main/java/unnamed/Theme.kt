package unnamed

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/** The legacy PIN themes: the app's style and the lock screen's colours; stored by [id], AppTheme's ids. */
enum class Theme(val id: Int, @ColorRes val mainColor: Int, @StyleRes val style: Int, val title: String) {
    DEFAULT(3, ThemeColors.defaultPrimary, ThemeResources.themeDefault, "Default"),
    CYAN(0, ThemeColors.cyanPrimary, ThemeResources.themeCyan, "Cyan"),
    GREEN(6, ThemeColors.greenPrimary, ThemeResources.themeGreen, "Green"),
    ORANGE(1, ThemeColors.orangePrimary, ThemeResources.themeOrange, "Orange"),
    PINK(10, ThemeColors.pinkPrimary, ThemeResources.themePink, "Pink"),
    PURPLE(8, ThemeColors.purplePrimary, ThemeResources.themePurple, "Purple"),
    INDIGO(7, ThemeColors.indigoPrimary, ThemeResources.themeIndigo, "Indigo"),
    MONO(2, ThemeColors.monoPrimary, ThemeResources.themeMono, "Mono");

    /** The lock screen's top-to-bottom gradient: the main colour, then a darker shade of it. */
    fun colorGradient(context: Context): IntArray {
        val color = ContextCompat.getColor(context, mainColor)
        return intArrayOf(color, ColorUtils.blendARGB(color, Color.BLACK, 0.4f))
    }

    companion object {
        /** Unknown ids give [DEFAULT]. */
        fun fromId(id: Int): Theme = entries.firstOrNull { it.id == id } ?: DEFAULT
    }
}

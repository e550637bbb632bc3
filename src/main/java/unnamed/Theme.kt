package unnamed

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

/** The legacy PIN themes: the app's style and the lock screen's colours; stored by [id]. */
enum class Theme(val id: Int, @ColorRes val mainColor: Int, @StyleRes val style: Int, val title: String) {
    DEFAULT(0, ThemeColors.defaultPrimary, ThemeResources.themeDefault, "Default"),
    CYAN(1, ThemeColors.cyanPrimary, ThemeResources.themeCyan, "Cyan"),
    GREEN(2, ThemeColors.greenPrimary, ThemeResources.themeGreen, "Green"),
    ORANGE(3, ThemeColors.orangePrimary, ThemeResources.themeOrange, "Orange"),
    PINK(4, ThemeColors.pinkPrimary, ThemeResources.themePink, "Pink"),
    PURPLE(5, ThemeColors.purplePrimary, ThemeResources.themePurple, "Purple"),
    INDIGO(6, ThemeColors.indigoPrimary, ThemeResources.themeIndigo, "Indigo"),
    MONO(7, ThemeColors.monoPrimary, ThemeResources.themeMono, "Mono");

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

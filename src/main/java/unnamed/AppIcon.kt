package unnamed

import android.content.ComponentName
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The launcher icons the app can show (AppIconSet groups them). Each is an activity alias of the
 * launcher; AppearanceSettings enables the chosen one and disables the others.
 */
enum class AppIcon(
    private val alias: String,
    @DrawableRes val iconRes: Int,
    @StringRes private val labelRes: Int,
    /** The kind of the icon, as analytics reports it. */
    val variant: String,
    /** The name under the icon; null keeps the app's own name. */
    @StringRes val appLabelRes: Int? = null
) {
    DEFAULT("NormalLaunchAlias", R.drawable.app_logo, R.string.app_icon_default, "default"),
    CASTLE("IconCastle", R.drawable.app_logo, R.string.app_icon_castle, "default"),
    DECO("IconDeco", R.drawable.app_logo, R.string.app_icon_deco, "default"),
    K("IconK", R.drawable.app_logo, R.string.app_icon_k, "default"),
    KEYWAY("IconKeyway", R.drawable.app_logo, R.string.app_icon_keyway, "default"),
    CASTLE_DARK("IconCastleDark", R.drawable.app_logo, R.string.app_icon_castle, "dark"),
    DECO_DARK("IconDecoDark", R.drawable.app_logo, R.string.app_icon_deco, "dark"),
    K_DARK("IconKDark", R.drawable.app_logo, R.string.app_icon_k, "dark"),
    KEYWAY_DARK("IconKeywayDark", R.drawable.app_logo, R.string.app_icon_keyway, "dark"),
    CASTLE_CLASSIC("IconCastleClassic", R.drawable.app_logo, R.string.app_icon_castle, "classic"),
    CALCULATOR("SecretDoorCalculator", R.drawable.ic_launcher_alias_calculator, R.string.launcher_alias_calculator, "default"),
    CALCULATOR_NAMED("SecretDoorCalculator", R.drawable.ic_launcher_alias_calculator, R.string.launcher_alias_calculator, "named", R.string.launcher_alias_calculator);

    val componentName: ComponentName
        get() = ComponentName("com.getkeepsafe.morpheus", "com.getkeepsafe.morpheus.$alias")

    fun label(context: Context): String = context.getString(labelRes)

    fun appName(context: Context): String = context.getString(appLabelRes ?: R.string.app_name)
}

/*
 * Lists the launcher aliases the app can appear under. Each pairs an id, a title string, an icon
 * drawable, an alias component name and a launcher name.
 */
package unnamed

import androidx.annotation.DrawableRes

enum class LauncherAlias(
        @DrawableRes val id: Int,
        val title: Int,
        val icon: Int,
        val alias: String,
        val launcherName: String
) {
    SCANNER(0, R.string.launcher_alias_scanner, R.drawable.ic_launcher_alias_scanner, "com.getkeepsafe.morpheus.SecretDoorVirusScan", "K-Scanner"),

    CALCULATOR(1, R.string.launcher_alias_calculator, R.drawable.ic_launcher_alias_calculator, "com.getkeepsafe.morpheus.SecretDoorCalculator", "Kalculator");
}

/*
 * Enumerates two secret door entries, each tying a SecretDoorType to a drawable icon, a label
 * string resource and an alias name string.
 */
package unnamed

import androidx.annotation.StringRes

enum class SecretDoor(@StringRes val secretDoorType: SecretDoorType, val iconRes: Int, val labelRes: Int, val alias: String) {
    KSCANNER(SecretDoorType.SCANNER, R.drawable.ic_blueprint_white_24dp, R.string.secret_door_blueprint_label, "com.getkeepsafe.morpheus.SecretDoorVirusScan"),
    KALCULATOR(SecretDoorType.CALCULATOR, R.drawable.ic_calculator_variant_white_24dp, R.string.secret_door_calculator_label, "com.getkeepsafe.morpheus.SecretDoorCalculator"),
}

/*
 * Gson fills hexEncodedKey from the JSON "key" property, leaving null if absent.
 */
package unnamed

import com.google.gson.annotations.SerializedName

@Suppress("MemberVisibilityCanBePrivate")
data class LegacyKeyFile(@SerializedName("key") var hexEncodedKey: String? = null)

package unnamed

import android.os.Bundle

/** Reserve [bytesToAdd] from the [bytesUsed] counter; returns false if [maxBytes] exceeded. */
fun reserveBytes(bytesUsed: IntArray, bytesToAdd: Int, maxBytes: Int): Boolean {
    val newTotal = bytesUsed[0] + bytesToAdd
    if (newTotal > maxBytes) return false
    // The counter only moves on success, so a refused reservation leaves bytesUsed unchanged.
    bytesUsed[0] = newTotal
    return true
}

/** Compute base64 encoded length for the given byte count. */
fun base64EncodedLength(byteCount: Int): Int = ((byteCount + 2) / 3) * 4

/** Estimate byte size for a List, counting only String/Number/Boolean values. */
fun estimateListSize(list: List<*>): Int {
    // Strings count one unit per char, numbers 8 and booleans 1; other elements add nothing.
    var size = 0
    for (e in list) {
        size += when (e) {
            is String -> e.length
            is Number -> 8
            is Boolean -> 1
            else -> 0
        }
    }
    return size
}

/**
 * Converts map->Bundle with a size guard: aborts (returns null) as soon as the running
 * size estimate in [bytesUsed] would exceed [maxBytes].
 *
 * @param bytesUsed Mutable counter to thread through recursive calls. Caller passes `IntArray(1)`.
 * @return null if [maxBytes] was exceeded or a base64 value failed to decode, otherwise the built [Bundle].
 */
fun mapToBundle(map: Map<String, Any>, maxBytes: Int, bytesUsed: IntArray): Bundle? {
    val bundle = Bundle()
    for ((key, value) in map) {
        // Values of any type not listed below are skipped without being charged.
        when (value) {
            is String -> {
                if (value.startsWith("base64:")) {
                    // The charge is the encoded text length including the prefix, not the decoded
                    // byte count.
                    if (!reserveBytes(bytesUsed, value.length, maxBytes)) return null
                    val base64Data = value.substring("base64:".length)
                    // Malformed base64 makes decode throw; runCatching turns that into a null
                    // result for the whole conversion.
                    val bytes = runCatching {
                        android.util.Base64.decode(base64Data, android.util.Base64.NO_WRAP)
                    }.getOrNull() ?: return null
                    bundle.putByteArray(key, bytes)
                } else {
                    if (!reserveBytes(bytesUsed, value.length, maxBytes)) return null
                    bundle.putString(key, value)
                }
            }
            is Number -> {
                // Every number is charged 8 whatever its width; other Number types, such as Short,
                // are narrowed by toInt.
                if (!reserveBytes(bytesUsed, 8, maxBytes)) return null
                when (value) {
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    else -> bundle.putInt(key, value.toInt())
                }
            }
            is Boolean -> {
                if (!reserveBytes(bytesUsed, 1, maxBytes)) return null
                bundle.putBoolean(key, value)
            }
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val nestedBundle = mapToBundle(value as Map<String, Any>, maxBytes, bytesUsed) ?: return null
                bundle.putBundle(key, nestedBundle)
            }
            is List<*> -> {
                // Lists holding any non-String element are dropped without reserving bytes.
                if (value.all { it is String }) {
                    val estimatedSize = estimateListSize(value)
                    if (!reserveBytes(bytesUsed, estimatedSize, maxBytes)) return null
                    @Suppress("UNCHECKED_CAST")
                    bundle.putStringArrayList(key, ArrayList(value as List<String>))
                }
            }
        }
    }
    return bundle
}

/**
 * Bundle->map with optional size guard. See [mapToBundle] for parameter semantics.
 *
 * @param bytesUsed Mutable counter to thread through recursive calls. Caller passes `IntArray(1)`.
 * @return null if [maxBytes] was exceeded, otherwise the built Map.
 */
fun bundleToMap(bundle: Bundle, maxBytes: Int, bytesUsed: IntArray): Map<String, Any>? {
    val map = mutableMapOf<String, Any>()
    for (key in bundle.keySet()) {
        // Keys mapped to null are skipped.
        val value = bundle.get(key) ?: continue
        when (value) {
            is String -> {
                if (!reserveBytes(bytesUsed, value.length, maxBytes)) return null
                map[key] = value
            }
            is Int -> {
                // Ints and Floats are charged 4 here but 8 in mapToBundle, so the two directions
                // count sizes differently.
                if (!reserveBytes(bytesUsed, 4, maxBytes)) return null
                map[key] = value
            }
            is Long -> {
                if (!reserveBytes(bytesUsed, 8, maxBytes)) return null
                map[key] = value
            }
            is Double -> {
                if (!reserveBytes(bytesUsed, 8, maxBytes)) return null
                map[key] = value
            }
            is Float -> {
                if (!reserveBytes(bytesUsed, 4, maxBytes)) return null
                map[key] = value
            }
            is Boolean -> {
                if (!reserveBytes(bytesUsed, 1, maxBytes)) return null
                map[key] = value
            }
            is Bundle -> {
                map[key] = bundleToMap(value, maxBytes, bytesUsed) ?: return null
            }
            is ArrayList<*> -> {
                // Mixed lists of strings, numbers and booleans are kept here, while mapToBundle
                // keeps only all-String lists.
                if (value.all { it is String || it is Number || it is Boolean }) {
                    val size = estimateListSize(value)
                    if (!reserveBytes(bytesUsed, size, maxBytes)) return null
                    map[key] = value
                }
            }
            is ByteArray -> {
                // 7 is the length of the "base64:" prefix
                val size = base64EncodedLength(value.size) + 7
                // For 4 bytes: ((4 + 2) / 3) * 4 = 8 base64 chars plus 7 for the prefix, so 15 is
                // reserved.
                if (!reserveBytes(bytesUsed, size, maxBytes)) return null
                map[key] = "base64:" + android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP)
            }
            is java.io.Serializable -> {
                val str = value.toString()
                if (!reserveBytes(bytesUsed, str.length, maxBytes)) return null
                map[key] = str
            }
        }
    }
    return map
}

/** map->Bundle with unlimited size (no guard). Always returns non-null. */
fun Map<String, Any>.mapToBundleUnlimited(): Bundle {
    val bundle = Bundle()
    for ((key, value) in this) {
        when (value) {
            is String -> {
                if (value.startsWith("base64:")) {
                    // 7 strips the "base64:" prefix.
                    val base64Data = value.substring(7)
                    // Malformed base64 throws from here, because nothing catches the decode on
                    // this path.
                    bundle.putByteArray(key, android.util.Base64.decode(base64Data, android.util.Base64.NO_WRAP))
                } else {
                    bundle.putString(key, value)
                }
            }
            is Number -> when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                else -> bundle.putInt(key, value.toInt())
            }
            is Boolean -> bundle.putBoolean(key, value)
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                bundle.putBundle(key, (value as Map<String, Any>).mapToBundleUnlimited())
            }
            is List<*> -> {
                if (value.all { it is String }) {
                    @Suppress("UNCHECKED_CAST")
                    bundle.putStringArrayList(key, ArrayList(value as List<String>))
                }
            }
            else -> { /* skip other types */ }
        }
    }
    return bundle
}

/** map->Bundle with a fresh size counter. Returns null if [maxBytes] exceeded. */
fun Map<String, Any>.mapToBundleOrNull(maxBytes: Int): Bundle? =
    mapToBundle(this, maxBytes, IntArray(1))

/** Bundle->map with a fresh size counter. Returns null if [maxBytes] exceeded. */
fun Bundle.bundleToMapOrNull(maxBytes: Int): Map<String, Any>? =
    bundleToMap(this, maxBytes, IntArray(1))

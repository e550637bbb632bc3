/*
 * Holds a debug switch fixed at false, read through isDebugEnabled.
 */
package unnamed

import java.text.DecimalFormat

@JvmField internal val debugEnabled = false

private val decimalFormatters = Array(4) { ThreadLocal<DecimalFormat>() }

val isDebugEnabled: Boolean
    get() = debugEnabled

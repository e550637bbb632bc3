/*
 * contextReceiverName(2) builds the identifier $context_receiver_2. sanitizeName replaces each
 * non-letter, non-digit character with an underscore, so "a-b c" becomes "a_b_c".
 */
package unnamed

object ContextReceiverNames {
    @JvmField
    val NON_ALPHANUMERIC_REGEX = "[^\\p{L}\\p{Digit}]".toRegex()
    const val CONTEXT_RECEIVER_PREFIX = "\$context_receiver"

    @JvmStatic
    fun contextReceiverName(i: Int): Name = Name.identifier("${CONTEXT_RECEIVER_PREFIX}_$i")

    @JvmStatic
    fun sanitizeName(name: String) = name.replace(NON_ALPHANUMERIC_REGEX, "_")
}

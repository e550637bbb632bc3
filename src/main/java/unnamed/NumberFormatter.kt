/*
 * Rewrites the numbers inside a text with comma thousands separators. Existing commas are
 * stripped, numeric tokens are found by regex, and each integer part is regrouped in place. For
 * example, "1234567.5 and 12000" becomes "1,234,567.5 and 12,000".
 */
package unnamed

object NumberFormatter {
    object NumberFormatterPattern {
        private const val BIGDECIMAL = """(\d+\.\d+)"""
        private const val BIGDECIMAL_STARTS_WITH_DOT = """(\d+\.)"""
        private const val BIGDECIMAL_ENDS_WITH_DOT = """(\.\d+)"""
        private const val DECIMALPOINT = """(\.)"""
        private const val INT = """(\d+)"""

        /**
         * Regex alternatives are tried left to right, so "12.50" matches whole as a decimal
         * instead of as "12" followed by ".50".
         */
        const val REGEX =
            BIGDECIMAL +
                "|" +
                BIGDECIMAL_STARTS_WITH_DOT +
                "|" +
                BIGDECIMAL_ENDS_WITH_DOT +
                "|" +
                DECIMALPOINT +
                "|" +
                INT
    }

    fun formatNumbers(text: String): String {
        var result = text
        result = result.removeComma()
        val numbers = result.findNumbers()
        numbers.forEach {
            val formatted = if (it.hasDecimalPoint()) {
                // A token ending in a dot, such as "1234.", is left ungrouped.
                if (it.lastIsPeriod()) {
                    it
                } else {
                    // Only the integer part is grouped: "12345.6789" becomes "12,345.6789", and
                    // ".5" stays ".5" because its integer part is empty.
                    it.substringBefore(".").groupByThousands() + "." + it.substringAfter(".")
                }
            } else {
                it.groupByThousands()
            }
            result = result.replaceFirst(it, formatted)
        }

        return result
    }

    private fun String.findNumbers(): List<String> {
        val regex = Regex(NumberFormatterPattern.REGEX)
        return regex.findAll(this).toList().map {
            it.value
        }
    }

    private fun String.hasDecimalPoint(): Boolean {
        return this.contains(".")
    }

    private fun String.removeComma(): String {
        return replace(",", "")
    }

    private fun String.lastIsPeriod(): Boolean {
        return this.last() == '.'
    }

    private fun String.groupByThousands(): String {
        // Reversing makes the chunks start from the right: "1234567" becomes "7654321", chunks
        // into "765,432,1" and reverses to "1,234,567".
        return reversed().chunked(3).joinToString(",").reversed()
    }
}

/*
 * Rounds floating-point values to whole numbers with Math.round and rejects NaN with
 * IllegalArgumentException; only the double-to-int path clamps out-of-range input to the Int
 * limits itself.
 */
package unnamed

open class NumberRounding {

    companion object {
        @JvmStatic
        fun roundDoubleToInt(value: Double): Int {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            } else if (value > Integer.MAX_VALUE.toDouble()) {
                return Integer.MAX_VALUE
            } else {
                return if (value < Integer.MIN_VALUE.toDouble()) {
                    Integer.MIN_VALUE
                } else {
                    Math.round(value).toInt()
                }
            }
        }

        @JvmStatic
        fun roundFloatToInt(value: Float): Int {
            return if (java.lang.Float.isNaN(value)) {
                throw IllegalArgumentException("Cannot round NaN value.")
            } else {
                Math.round(value)
            }
        }

        @JvmStatic
        fun roundDoubleToLong(value: Double): Long {
            return if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            } else {
                Math.round(value)
            }
        }
    }
}

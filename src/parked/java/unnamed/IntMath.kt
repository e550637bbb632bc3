package unnamed

open class IntMath  : ComparatorUtils() {
    companion object {
        /**
         * Returns the maximum of the given values
         *
         * @param a The first value to test
         * @param other Additional values to test
         * @return The maximum of a and other
         */
        @JvmStatic
        fun maxOf(a: Int, vararg other: Int): Int {
            // Starts from a, so with no other values a is returned; maxOf(3, 7, 5) gives 7.
            var result = a
            for (x in other) {
                result = Math.max(result, x)
            }
            return result
        }
    }
}

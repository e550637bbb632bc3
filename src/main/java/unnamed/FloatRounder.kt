package unnamed

/**
 *  Returns this number rounded to [number] digits after the decimal separator.
 */
fun Float.round(number: Int): Float {
    return roundToDecimals(this, number)
}

/**
 * Rounds the given float to [decimalCount] digits after the decimal separator, half to even.
 */
private fun roundToDecimals(num: Float, decimalCount: Int): Float {
    // decimals becomes 10^decimalCount; a negative count repeats zero times and rounds to whole
    // numbers. Example: 3.14159f with 2 gives 314.159, rint gives 314, and the result is 3.14.
    var decimals = 1f
    repeat(decimalCount) { decimals *= 10f }

    return Math.rint((num * decimals).toDouble()).toFloat() / decimals
}

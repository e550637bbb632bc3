package unnamed

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Returns the number of whole days that have passed since this date.
 *
 * The difference is taken from epoch milliseconds, so local calendar days in
 * different time zones are not taken into account.
 */
fun Date.daysSince(): Int {
  val millis = Date().time - this.time
  // Division truncates toward zero: 47 hours gives 1, and a future date gives zero or less.
  return (millis / TimeUnit.DAYS.toMillis(1)).toInt()
}

/*
 * Fixed set of aspect ratios, each holding an android Rational.
 */
package unnamed

import android.util.Rational

enum class AspectRatio(val rational: Rational) {
    RATIO_16_9(Rational(9, 16)),
    RATIO_4_3(Rational(3, 4)),
    RATIO_1_1(Rational(1, 1))
}

/*
 * Provides shared numeric constants and rounded BigInteger division.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class BigIntegerMath {
    public static final double LN_2;

    public static final BigInteger SEED_CONSTANT =
            new BigInteger("16a09e667f3bcc908b2fb1366ea957d3e3adec17512775099da2f590b0667322a", 16);

    public static final double LN_10 = Math.log(10.0);

    static {
        LN_2 = Math.log(2.0);
    }

    /*** Returns {@code num / denom} rounded according to the specified rounding mode. */
    public static BigInteger divideRounded(
            BigInteger num,
            BigInteger denom,
            RoundingMode roundingMode) {
            // Dividing at scale 0 already gives a whole number, so toBigIntegerExact cannot fail
            // here; e.g. 7 and 2 give 4 under HALF_UP and 3 under FLOOR, while UNNECESSARY on an
            // inexact quotient or a zero denominator throws ArithmeticException.
            return new BigDecimal(num).divide(
                    new BigDecimal(denom), 0, roundingMode).toBigIntegerExact();
    }
}

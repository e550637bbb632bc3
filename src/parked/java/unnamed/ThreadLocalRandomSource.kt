/*
 * A RandomSource that draws every value from the calling thread's ThreadLocalRandom, so threads
 * never share one generator. Upper bounds are exclusive, and a bound that is not positive, or an
 * until not above from, throws IllegalArgumentException.
 */
package unnamed

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

public class ThreadLocalRandomSource : RandomSource() {

    override fun nextDouble(until: Double): Double =
        ThreadLocalRandom.current().nextDouble(until)

    override fun nextInt(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(until: Long): Long =
        ThreadLocalRandom.current().nextLong(until)

    override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    /**
     * Returns the current thread's generator, which is meant to be used on that thread only.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()

}

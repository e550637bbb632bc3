package unnamed

import kotlin.random.Random

/** Seeded random sources; the same seed gives the same sequence. */
object RandomSourceFactory {
    fun create(seed: Long): RandomGenerator = Random(seed)

    fun getSource(seed: Long): RandomGenerator = create(seed)

    fun default(seed: Long): RandomGenerator = create(seed)
}

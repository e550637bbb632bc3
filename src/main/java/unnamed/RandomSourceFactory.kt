package unnamed

import kotlin.random.Random

/** Seeded random sources; the same seed gives the same sequence. */
object RandomSourceFactory {
    fun create(seed: Long): Random = Random(seed)

    fun getSource(seed: Long): Random = create(seed)

    fun default(seed: Long): Random = create(seed)
}

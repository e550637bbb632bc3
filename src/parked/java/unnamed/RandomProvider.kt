package unnamed

import java.util.Random

class RandomProvider : RandomSource() {
    // Gives each thread its own Random instance
    private class RandomThreadLocal : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    private val randomHolder = RandomThreadLocal()

    override fun random(): Random = randomHolder.get()
}

package unnamed

/**
 * Turns the count of collectors into a flow of sharing actions.
 */
interface SubscriptionCounter {
    fun observeSubscriptions(subscriptionCount: ValueHolder<Int>): Flow3<SharingAction>

    companion object {
        // eager is exposed as a property; the lazy counter is reachable only through getLazy.
        val eager: SubscriptionCounter = EagerCounter()
        private val lazy: SubscriptionCounter = LazyCounter()

        fun getLazy(): SubscriptionCounter {
            return lazy
        }
    }
}

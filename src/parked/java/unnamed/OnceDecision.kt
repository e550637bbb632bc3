package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * An operation whose outcome is decided at most once; once a decision is recorded,
 * every later call completes with that same decision.
 */
abstract public class OnceDecision<T: Any> : TransformationFun() {
    /**
     * The field must be volatile because an AtomicReferenceFieldUpdater reads and swaps it, and
     * newUpdater rejects non-volatile fields.
     */
    @Volatile
    private var _consensus: Any? = DecisionSentinels.UNDECIDED

    /**
     * Computes a decision for the affected object while none has been recorded yet.
     */
    public abstract fun computeDecision(affected: T): Any?

    /**
     * Completes the operation on the affected object with the recorded decision.
     */
    public abstract fun complete(affected: T, failure: Any?)

    @Suppress("UNCHECKED_CAST")
    final override fun transform(affected: Any?): Any? {
        var consensus = CONSENSUS_UPDATER.get(this)
        // Several threads may run computeDecision at once. decide keeps only the first stored
        // value, and every caller completes with that value.
        if (consensus === DecisionSentinels.UNDECIDED) decide(computeDecision(affected as T)).let { consensus = it }
        complete(affected as T, consensus)
        return consensus
    }

    fun decide(decision: Any?): Any? {
        val current = CONSENSUS_UPDATER.get(this)
        if (current !== DecisionSentinels.UNDECIDED) return current
        // If the swap fails, another thread decided in between, so its value is returned instead
        // of ours.
        if (CONSENSUS_UPDATER.compareAndSet(this, DecisionSentinels.UNDECIDED, decision))
            return decision
        return CONSENSUS_UPDATER.get(this)
    }

    companion object {
        @JvmField
        val CONSENSUS_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
                OnceDecision::class.java, Any::class.java, "_consensus")
    }
}

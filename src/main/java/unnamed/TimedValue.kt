package unnamed

import kotlin.time.Duration

/**
 * Pairs a [value] with a [duration].
 */
public data class TimedValue<T>(
    public val value: T,
    public val duration: Duration
)

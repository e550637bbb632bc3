package unnamed

/**
 * [BenchmarkEntry] represents a snapshot of performance data for an event.
 *
 * @property event: The name of event
 * @property subEvent: An optional sub-event name that may be associated to the event
 * @property time: Time recorded for the event.
 */
data class BenchmarkEntry(val event: String,
                          val subEvent: String?,
                          val time: Long)

/*
 * Times named events and keeps samples for a debug summary. startTrack stores a start time,
 * endTrack turns it into elapsed milliseconds, saves it in durations and queues a sample through
 * recordEvent, and logSummary groups the queued samples by event and sub-event. startTimes and
 * durations are guarded by the startTimes lock, and samples by the pendingEvents lock. endTrack
 * takes the second lock while holding the first.
 */
package unnamed

object EventTimer {
  private val startTimes = HashMap<String, Long>()
  val durations = mutableMapOf<String, Long>()
  private val pendingEvents = ArrayList<BenchmarkEntry>()

  fun startTrack(event: String) {
    synchronized(startTimes) {
      // Calling this again for the same event before endTrack overwrites the earlier start.
      startTimes[event] = System.currentTimeMillis()
      if (DebugFlags.isEnabled()) {
        Logger2.ErrorLogger.log("Start track event $event")
      }
    }
  }

  /**
   * Samples are kept only while debug flags are enabled, so logSummary has nothing to show
   * otherwise.
   */
  fun recordEvent(event: String, subEvent: String?, time: Long) {
    if (DebugFlags.isEnabled()) {
      synchronized(pendingEvents) {
        pendingEvents.add(BenchmarkEntry(event, subEvent, time))
      }
    }
  }

  fun endTrack(event: String): Long {
    synchronized(startTimes) {
      // Returns -1 when no start is stored, such as endTrack without startTrack or a second
      // endTrack, since the start is removed below.
      val startTime = startTimes[event] ?: return -1

      val duration = System.currentTimeMillis() - startTime
      startTimes.remove(event)
      recordEvent(event, null, duration)
      if (DebugFlags.isEnabled()) {
        Logger2.ErrorLogger.log("End track event $event, duration: $duration ms")
      }
      durations[event] = duration

      return duration
    }
  }

  fun getDuration(event: String): Long? {
    val duration = synchronized(startTimes) { durations[event] } ?: return null
    // A duration of 0 ms, where start and end fall in the same millisecond, is reported as null,
    // the same as an untracked event.
    return if (duration > 0) {
      duration
    } else {
      null
    }
  }

  fun logSummary() {
    synchronized(pendingEvents) {

      val eventMap = LinkedHashMap<String, MutableList<BenchmarkEntry>>()
      for (entry in pendingEvents) {
        eventMap.getOrPut(entry.event) { ArrayList<BenchmarkEntry>() }.add(entry)
      }
      for ((event, subEventMap) in eventMap) {
        Logger2.ErrorLogger.log("##########  EVENT $event  #########")
        val otherTasks = LinkedHashMap<String?, MutableList<BenchmarkEntry>>()
        for (entry in subEventMap) {
          otherTasks.getOrPut(entry.subEvent) { ArrayList<BenchmarkEntry>() }.add(entry)
        }
        // Averages are printed only when the event has samples with a null sub-event. An event
        // with only sub-event samples logs just its header.
        if (otherTasks.containsKey(null)) {
          val mainEvent = otherTasks.getValue(null)
          val mainTime = mainEvent.map { it.time }.average()
          Logger2.ErrorLogger.log("Average time: ${mainTime.toInt()} ms for ${mainEvent.size} entries")
          for (key in otherTasks.keys.filterNotNull()) {
            val otherTime = otherTasks.getValue(key).map { it.time }.average()
            // Example: a main average of 200 ms and a sub-event average of 50 ms gives 25.
            val percentage = (otherTime / mainTime * 100).toInt()
            Logger2.ErrorLogger.log(" $key average time: ${otherTime.toInt()} ($percentage%) for ${otherTasks.getValue(key).size} entries")
          }
        }
      }
    }
  }
}

package unnamed

import android.os.Trace
import java.util.HashMap
import java.util.Stack

/**
 * TraceSection is the implementation which adds trace events to beginSection and endSection
 */
object TraceSection {
    /**
     * Per-thread stacks of open section names, keyed by thread id.
     */
    private val sectionStacks = HashMap<Long, Stack<String>>()

    /**
     * Caller can use this method to add a start trace event.
     * This should be a canonical section name e.g. "image download" now beginSection supports nested
     * section. If beginSection was called more than once, endSection has to be called
     * matching number of times(each end matching a begin e.g. same order)
     */
    @JvmStatic
    @JvmName("beginSection")
    fun beginSection(name: String) {
      if (DebugFlags.isTracingEnabled()) {
          Trace.beginSection(name)
          val stack = synchronized(sectionStacks) {
              sectionStacks.getOrPut(Thread.currentThread().id) { Stack() }
          }
          stack.push(name)
      }
    }

  /**
   * Caller can use this method to add a end trace event.
   */
    @JvmStatic
    @JvmName("endSection")
    fun endSection(name: String) {
        if (DebugFlags.isTracingEnabled()) {
            val stack = synchronized(sectionStacks) { sectionStacks[Thread.currentThread().id] }
            // If this thread never opened a section while tracing was enabled, there is no stack
            // and it is treated like an empty one.
            if (stack == null || stack.isEmpty()) {
                if (Logger2.loggerCount() > 0) {
                    Logger2.log(null, "Stack endSection called for $name on an empty stack")
                }
                throw IllegalStateException("No matching beginSection tag `$name` on" +
                    "thread ${Thread.currentThread().name} (id=${Thread.currentThread().id})." +
                    "Please ensure that your endSection call for a given tag is on the same" +
                    "thread as your beginSection call")
            }

            // Sections must close in reverse order of opening; a mismatched name throws before
            // Trace.endSection, leaving the stack as it was.
            if (stack.peek() != name) {
                if (Logger2.loggerCount() > 0) {
                    Logger2.log(null, "Stack endSection name $name does not match any beginSection name")
                }

                throw IllegalStateException("The endSection name `$name` does not match the section " +
                    "on the top of the stack `${stack.peek()}`")
            }

            // The system section is ended only after both checks pass, and then the matching name
            // is popped.
            Trace.endSection()
            stack.pop()
        }
    }
}

/** The trace sections under the name crash reporting opens them by. */
typealias Tracer = TraceSection

/*
 * Three shared schedulers; the IO one is built from computeScheduler.
 */
package unnamed

object DispatcherHolder {
    val defaultScheduler = SchedulerFactory.c()
    val computeScheduler = SchedulerFactory.c()
    val ioScheduler = SchedulerFactory.b(computeScheduler)
}

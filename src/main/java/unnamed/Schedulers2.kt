package unnamed

/** The schedulers under another name (see SchedulerProvider). */
typealias Schedulers2 = SchedulerProvider

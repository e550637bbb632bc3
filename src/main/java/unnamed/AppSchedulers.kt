package unnamed

/** The app schedulers under another name (see SchedulerProvider). */
typealias AppSchedulers = SchedulerProvider

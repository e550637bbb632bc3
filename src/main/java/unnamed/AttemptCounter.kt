package unnamed

/** A count that local code and the worker runner change in place. */
class AttemptCounter(var count: Int = 0)

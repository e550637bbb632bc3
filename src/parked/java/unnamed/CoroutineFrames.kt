package unnamed

/** No-op. */
fun assertFrameCreated(frame: TF<*>) {}

/** No-op. */
fun assertFrameResumed(frame: TF<*>) {}

/** Returns the given frame as is. */
fun <T> asFrame(completion: TF<T>): TF<T> = completion

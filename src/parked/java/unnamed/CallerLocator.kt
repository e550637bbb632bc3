package unnamed

class CallerLocator {
    /**
     * Returns a stack trace element named after [FrameMarker].
     */
    fun getCallerStackTrace(): StackTraceElement =
        Exception().createCoroutineFrame(FrameMarker::class.java.simpleName)
}

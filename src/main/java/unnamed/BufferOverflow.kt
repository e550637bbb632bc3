package unnamed

/**
 * What to do when a buffer is full.
 */
public enum class BufferOverflow {
    SUSPEND,

    DROP_OLDEST,

    DROP_LATEST
}

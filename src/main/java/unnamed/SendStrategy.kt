package unnamed

/**
 * Ordinals follow declaration order, so reordering changes ordinal() values.
 */
enum class SendStrategy {
    STORE_ONLY,         // store only
    STORE_AND_FLUSH,    // store and flush
    STORE_AND_SEND,     // store and send
    SEND_IMMEDIATELY    // send immediately
}

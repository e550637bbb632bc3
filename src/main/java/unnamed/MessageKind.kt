package unnamed

/**
 * UNKNOWN covers kinds that are neither a message nor a reaction.
 */
enum class MessageKind {
    MESSAGE,
    REACTION,
    UNKNOWN
}

package unnamed

/** Whether comments can be written: the album's chat is on and the device is online. */
sealed class CommentState {
    object Enabled : CommentState()
    object Disabled : CommentState()
    object NoConnection : CommentState()
}

/*
 * Dialog configuration carrying an optional origin, a pin, and unlock and back callbacks.
 */
package unnamed

class LockscreenActions(val from: String?, val pin: String = "",
    val onUnlock: () -> Unit = { },
    onBack: () -> Unit = { }) : DialogConfig(false, true,
        onBack,
        { })

/*
 * Maps server chat mode codes to ENABLED (0) and DISABLED (1). A null code gives null, and any
 * other code gives UNKNOWN, the one value that isRecognized rejects.
 */
package unnamed

enum class ChatMode(val serverChatModeCode: Int) {
    ENABLED(0),
    DISABLED(1),
    UNKNOWN(-1);

    val isRecognized: Boolean get() = this != UNKNOWN

    companion object {
        fun fromServerChatModeCode(serverChatModeCode: Int?): ChatMode? {
            if (serverChatModeCode == null) return null
            if (serverChatModeCode == 0) return ENABLED
            if (serverChatModeCode == 1) return DISABLED
            return UNKNOWN
        }
    }
}

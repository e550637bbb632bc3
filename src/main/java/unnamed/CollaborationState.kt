/*
 * Maps the server's integer collaboration code to an enum, keeping a null code distinct from an
 * unrecognized one.
 */
package unnamed

enum class CollaborationState(val serverCollaborationCode: Int) {
    OPEN(0),
    OWNER_ONLY(1),
    UNKNOWN(-1);

    companion object {
        fun fromServerCode(serverCollaborationCode: Int?): CollaborationState? {
            return if (serverCollaborationCode == null) {
                null
            } else {
                // Any non-null code other than 0 or 1, for example 7, becomes UNKNOWN.
                when (serverCollaborationCode) {
                    0 -> OPEN
                    1 -> OWNER_ONLY
                    else -> UNKNOWN
                }
            }
        }
    }

    fun isRecognized() = this != UNKNOWN
}

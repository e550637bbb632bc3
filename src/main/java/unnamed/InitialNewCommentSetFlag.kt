/*
 * A singleton KeyHolder for the key "initial_new_comment_set", equal only to instances of its own
 * type and printed under a different label.
 */
package unnamed

internal object InitialNewCommentSetFlag : KeyHolder("initial_new_comment_set") {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is InitialNewCommentSetFlag) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A fixed constant is consistent with equals because every equal instance is this one
        // object.
        return 1807352763
    }

    override fun toString(): String {
        return "SharingFlagInitialNewCommentSet"
    }
}

package unnamed

import java.util.Comparator

/**
 * Compares two comments by their created timestamp, used to sort them.
 */
class ItemTimeComparator : Comparator<CommentModel> {

    /**
     * Ascending by createdAt, so the earliest comment sorts first.
     */
    override fun compare(commentEntity: CommentModel, commentEntity2: CommentModel): Int {
        return compareValues(commentEntity.createdAt, commentEntity2.createdAt)
    }
}

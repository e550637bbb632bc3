package unnamed

/** The comments sheet of a shared album's file. */
interface CommentsView : BaseView3 {
    fun showReasonDialog(item: BubbleItem, onReasonSelected: (ReportReason) -> Unit)
    fun clearInput()
    fun showEmptyState()
    fun showComments(comments: List<Identifiable>, hasPostedNewComment: Boolean)
    fun confirmAction(onConfirm: () -> Unit)
    fun renderState(state: CommentState)
}

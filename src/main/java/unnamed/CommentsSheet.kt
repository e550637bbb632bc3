/*
 * Builds and shows a bottom sheet that lists a media item's comments and has a text field for
 * posting new ones. showCommentsSheet inflates the layout and registers two row types on a
 * MultiTypeAdapter. It then wires the input, layout, scroll and data listeners, loads the existing
 * comments once, and afterwards inserts each comment from the live stream in createdAt order.
 * CommentActions holds the view, activity, presenter and adapter, so the popup built by
 * CommentLongClickListener can copy a comment or open the confirmation dialog. One autoScroll
 * flag, captured by several listeners, decides whether the list jumps to its last row after layout
 * or data changes.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtetor.app.App

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

object CommentsSheet{

    /** The header row above the comments. */
    private object HeaderItem

    /**
     * Long-click handler for one comment row; it consumes the click and shows a popup anchored on
     * the row.
     */
    class CommentLongClickListener(private val anchor: View, private val comment: Comment, private val actions: CommentActions) : View.OnLongClickListener {

        /**
         * Sends popup choices to the shared CommentActions. It returns true for every item, so ids
         * it does not match also count as handled.
         */
        class CommentMenuItemClickListener(private val actions: CommentActions, private val comment: Comment) : PopupMenu.OnMenuItemClickListener {

            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                val id = menuItem.itemId
                if (id == R.id.comment_menu_copy) {
                    this.actions.copyComment(this.comment)
                } else if (id == R.id.comment_menu_delete) {
                    this.actions.showDeleteDialog(this.comment)
                }
                return true
            }
        }

        override fun onLongClick(v: View): Boolean {
            val menu = PopupMenu(this.anchor.context, this.anchor)
            menu.menuInflater.inflate(R.menu.comment_menu, menu.menu)
            val deleteItem = menu.menu.findItem(R.id.comment_menu_delete)
            if (deleteItem != null) {
                // The delete entry stays visible but is disabled for comments whose isMe is false.
                deleteItem.isEnabled = this.comment.isMe
            }
            menu.setOnMenuItemClickListener(CommentMenuItemClickListener(this.actions, this.comment))
            menu.show()
            return true
        }
    }

    /**
     * Actions reached from the popup; adapter is the same instance that showCommentsSheet attaches
     * to the list.
     */
    class CommentActions(private val view: View, private val activity: Activity, private val commentsPresenter: MediaComments, private val adapter: MultiTypeAdapter<Any>) {

        fun copyComment(comment: Comment) {
            val context = this.view.context
            val cm = ContextUtils.getClipboardManager(context)
            // The clip carries only the message text, with a null label.
            cm.setPrimaryClip(android.content.ClipData.newPlainText(null, comment.message))
            Toast.makeText(context, R.string.comment_copied, Toast.LENGTH_SHORT).show()
        }

        fun showDeleteDialog(comment: Comment) {
            // Only the author of a comment may delete it
            if (comment.owner.id == App.accountStore.getUserId()) {
                // If createOkCancelDialogRes returns null, nothing more happens and no
                // confirmation is shown.
                val dialog = AlertDialogs.createOkCancelDialogRes(this.activity, R.string.delete_comment)
                if (dialog != null) {
                    val commentsPresenter = this.commentsPresenter
                    val multiTypeAdapter = this.adapter
                    // -1 is the positive button of an AlertDialog. Setting its listener directly
                    // replaces the default dismiss, so the dialog stays open until dismiss runs
                    // after the presenter call and the removal.
                    dialog.getButton(-1).setOnClickListener {
                        commentsPresenter.postComment(comment)
                        multiTypeAdapter.items.remove(comment)
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    @JvmStatic
    fun showCommentsSheet(activity: Activity, commentsPresenter: MediaComments, media: Media2, markCommentsViewed: Boolean): BottomSheetDialog? {
        val rootView = ContextUtils.inflateLayout(activity, R.layout.full_screen_comments, null, false)
        val adapter = MultiTypeAdapter<Any>()
        val actions = CommentActions(rootView, activity, commentsPresenter, adapter)
        adapter.register(HeaderItem::class.java, R.layout.comments_header, 1, 0, 0, null) { _, _, _ -> }
        adapter.register(Comment::class.java, R.layout.comment_list_item, 1, 0, 0, null) { item, view, _ ->
            val c = item as Comment
            c.bindTo(CommentItemViews.getAuthorBadge(view), CommentItemViews.getAuthorView(view), CommentItemViews.getDate(view), CommentItemViews.getCommentText(view))
            // A new listener is attached on each bind, so a recycled row always acts on the
            // comment it currently shows.
            view.setOnLongClickListener(CommentLongClickListener(view, c, actions))
        }
        // Shared by the editor, layout, scroll and data listeners below; it starts true so the
        // first load lands on the newest comments.
        var autoScroll = true
        val commentsList = ViewFinder.recyclerView(rootView)
        val lm = LinearLayoutManager(commentsList.context)
        // Stacking from the end keeps a short list pinned to the bottom, next to the input.
        lm.stackFromEnd = true
        commentsList.layoutManager = lm
        commentsList.adapter = adapter
        commentsList.isVerticalFadingEdgeEnabled = true
        commentsList.setFadingEdgeLength(ContextUtils.dpToPx(commentsList.context, 64.0f).toInt())
        val identicon = ViewFinder.identicon(rootView)
        identicon.renderIdentity(App.accountStore.getUserId())
        val input = ViewFinder.commentInput(rootView)
        input.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 6 = IME action "done", 66 = enter key
                if (actionId != 6 && (event == null || event.keyCode != 66)) {
                    return false
                }
                val text = ViewUtils.text(input)
                // Blank input returns false, which leaves the key to its default handling and
                // posts nothing.
                if (text.isBlank()) {
                    return false
                }
                // Posting turns autoScroll back on, so the user's own comment is followed even if
                // they had scrolled up.
                autoScroll = true
                commentsPresenter.addComment(media, text)
                input.setText("")
                return true
            }
        })
        // The header is the only row until the initial load calls setItems with the loaded
        // comments, which replaces this list.
        adapter.setItems(listOf(HeaderItem))
        val sheet = BottomSheetDialog(activity)
        sheet.setContentView(rootView)
        if (DialogUtils.showSafely(sheet) == null) {
            return null
        }
        // 3 is the expanded state of BottomSheetBehavior.
        sheet.behavior.state = 3
        if (markCommentsViewed) {
            media.pause()
        }
        rootView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val w = sheet.window
            val windowHeight = w?.decorView?.height ?: 0
            // Example: a 2000 px dialog window, an 1800 px activity and 100 dp = 300 px at density
            // 3 give a sheet height of 1500; a 150 px header and 1 dp = 3 px then give a card
            // limit of 1347.
            val sheetHeight = Math.min(windowHeight, activity.window.decorView.height) - ContextUtils.dpToPx(activity, 100.0f).toInt()
            val maxCardHeight = sheetHeight - ViewFinder.header(rootView).height - ContextUtils.dpToPx(activity, 1.0f).toInt()
            sheet.behavior.peekHeight = sheetHeight
            val layout = ViewFinder.sheetLayout(rootView)
            // Touching maxHeight only when it changes keeps the requestLayout below from repeating
            // on every layout pass.
            if (layout.maxHeight != maxCardHeight) {
                layout.maxHeight = maxCardHeight
                layout.requestLayout()
                if (autoScroll) {
                    // The scroll is posted so it runs after the pending layout has applied the new
                    // height.
                    ViewFinder.recyclerView(rootView).post {
                        ViewFinder.recyclerView(rootView).scrollToPosition(adapter.itemCount - 1)
                    }
                }
            }
        }
        ViewFinder.recyclerView(rootView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                // Keep following new comments only while the last item is visible
                autoScroll = manager.findLastVisibleItemPosition() == adapter.itemCount - 1
            }
        })
        // Resets, inserts and removals all lead to onChanged; other notices, such as item changes
        // or moves, do not scroll.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                if (autoScroll) {
                    ViewFinder.recyclerView(rootView).post {
                        ViewFinder.recyclerView(rootView).scrollToPosition(adapter.itemCount - 1)
                    }
                }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onChanged()
            }
        })
        // toList collects the initial stream into one list, loaded on the io scheduler and
        // delivered on the main thread.
        val comments = commentsPresenter.getComments(media).toList().subscribeOn(Schedulers2.io()).observeOn(AndroidSchedulers.mainThread())
        RxUtils.untilDetached(comments, rootView).subscribeBy(
            onError = { throwable ->
                if (Logger2.loggerCount() > 0) {
                    Logger2.logError(throwable, "Couldn't load comments")
                }
            },
            onSuccess = { loaded ->
                if (loaded.isEmpty()) {
                    ViewFinder.commentInput(rootView).requestFocusAndShowKeyboard()
                }
                if (markCommentsViewed) {
                    media.pause()
                }
                adapter.setItems(loaded)
                val comments2 = commentsPresenter.observeComments(media).subscribeOn(Schedulers2.io()).observeOn(AndroidSchedulers.mainThread())
                RxUtils.untilDetached(comments2, rootView).subscribeBy(
                    onError = { throwable ->
                        if (Logger2.loggerCount() > 0) {
                            Logger2.logError(throwable, "Couldn't load comments")
                        }
                    },
                    onNext = { comment ->
                        if (markCommentsViewed) {
                            media.pause()
                        }
                        val items = adapter.items
                        val iterator = items.listIterator(items.size)
                        // Insert right after the last comment older than the new one
                        var index = -1
                        while (iterator.hasPrevious()) {
                            val item = iterator.previous()
                            if (item is Comment && item.createdAt < comment.createdAt) {
                                // After previous(), nextIndex() is the position of the item just
                                // returned.
                                index = iterator.nextIndex()
                                break
                            }
                        }
                        val index2 = Math.max(index + 1, 0)
                        if (index2 > items.lastIndex) {
                            items.add(comment)
                        } else {
                            items.add(index2, comment)
                        }
                    }
                )
            }
        )
        return sheet
    }
}

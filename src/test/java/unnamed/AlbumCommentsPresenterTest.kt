/*
 * Builds a presenter for one file id and album id on the app's repositories and attaches it to a
 * view that records each comments list shown and counts input clears. A posted comment must appear
 * as the only bubble and clear the input once; a blank one must do neither.
 */
package unnamed

import com.galtetor.app.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Comments on a shared file, through the comments presenter on the app's own album repository. */
@RunWith(RobolectricTestRunner::class)
class AlbumCommentsPresenterTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Initialised before presenter, since Kotlin runs property initialisers in declaration order.
     */
    private val install = SignedUpInstall(context, email = "cat@example.com")
    private val shown = mutableListOf<List<Identifiable>>()
    private var cleared = 0
    private val comments = object : CommentsView {
        override fun showReasonDialog(item: BubbleItem, onReasonSelected: (ReportReason) -> Unit) {}
        override fun clearInput() { cleared++ }
        override fun showEmptyState() {}
        override fun showComments(comments: List<Identifiable>, hasPostedNewComment: Boolean) { shown += comments }
        override fun confirmAction(onConfirm: () -> Unit) {}
        override fun renderState(state: CommentState) {}
    }
    private val presenter = AlbumCommentsPresenter("file-1", "album-1", App.settings.albumRepository,
        App.settings.sharingRepository, App.settings.networkMonitor, App.appConfig).apply { attachView(comments) }

    @After
    fun stop() = install.close()

    @Test
    fun aPostedCommentIsSavedAndListedUnderTheFile() {
        presenter.postComment("Nice shot")
        // Waits until the latest list shown is non-empty.
        waitFor(5) { shown.lastOrNull().orEmpty().isNotEmpty() }

        assertEquals(listOf("Nice shot"), shown.last().map { (it as BubbleItem).message })
        assertEquals(1, cleared)
    }

    @Test
    fun aBlankCommentIsNotPosted() {
        presenter.postComment("  ")
        // The condition is never true, so this waits as long as waitFor allows, giving a blank
        // post time to act before the checks.
        waitFor(1) { false }
        assertEquals(0, cleared)
        // Passes if nothing was shown or if every list shown was empty.
        assertTrue(shown.all { it.isEmpty() })
    }
}

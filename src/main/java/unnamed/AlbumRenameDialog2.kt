/*
 * Shows a text input dialog prefilled with an album label and passes the entered text to the
 * presenter's createAlbum. The album id, shared flag and label travel in the fragment arguments.
 * newInstance writes those arguments, and the lazy properties read them back on first access. The
 * presenter calls back through the Releasable4 methods: close dismisses the dialog, and release
 * puts an error message under the input field.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.galtetor.app.App

class AlbumRenameDialog2 : BaseMvpDialogFragment<Releasable4, CreateAlbumPresenter>(), Releasable4 {

    /**
     * Read from the arguments on first access; it falls back to an empty string when there are no
     * arguments or the key is missing.
     */
    private val albumIdLazy = LazyFactory.createSynchronizedLazy { readAlbumId(this) }
    private val albumId by albumIdLazy

    /**
     * Typed Boolean?: null when the fragment has no arguments, and false when the arguments lack
     * the key, since Bundle.getBoolean defaults to false.
     */
    private val albumSharedLazy = LazyFactory.createSynchronizedLazy { readAlbumShared(this) }
    private val albumShared by albumSharedLazy

    private val albumNameLazy = LazyFactory.createSynchronizedLazy { readAlbumName(this) }
    private val albumName by albumNameLazy

    /**
     * Assigned only in onCreateDialog, so calling release before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inputDialog: InputDialog

    /**
     * Touches albumId and albumShared, so the arguments must already be set, as newInstance does,
     * when the presenter is created.
     */
    override fun newPresenter() = CreateAlbumPresenter(albumId, albumShared, App.settings.albumRepository, App.appConfig)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragment = this
        inputDialog = InputDialog.Builder(requireContext())
                .setTitle(ResourceIds.albumNameDialogTitle)
                .setInputHint(ResourceIds.albumNameHint)
                .setNegativeText(ResourceIds.negativeButtonLabel)
                .setPositiveButton(ResourceIds.positiveButtonLabel) { submitName(fragment, it) }
                .setMandatory(true)
                .setInputValidator { isNotBlank(it) }
                .setInputValue(albumName)
                .build()
        return inputDialog.dialog
    }

    override fun close() {
        dismiss()
    }

    override fun release() {
        inputDialog.showInputError(getString(ResourceIds.albumNameError))
    }

    companion object Factory {
        internal fun newInstance(context: Context, album: Album2) =
                AlbumRenameDialog2().apply {
                    val args = Bundle().apply {
                        putString("KEY_ALBUM_ID", album.id)
                        // Stores the context-dependent display label rather than a raw name, so
                        // the field is prefilled with the text the user sees.
                        putString("KEY_ALBUM_NAME", album.getDisplayLabel(context))
                        putBoolean("KEY_ALBUM_IS_SHARED", album.isShared)
                    }
                    arguments = args
                }

        internal fun readAlbumId(fragment: AlbumRenameDialog2) =
                fragment.arguments?.getString("KEY_ALBUM_ID") ?: ""

        internal fun readAlbumShared(fragment: AlbumRenameDialog2) =
                fragment.arguments?.getBoolean("KEY_ALBUM_IS_SHARED")

        internal fun readAlbumName(fragment: AlbumRenameDialog2) =
                fragment.arguments?.getString("KEY_ALBUM_NAME") ?: ""

        internal fun submitName(fragment: AlbumRenameDialog2, input: String) {
            fragment.presenter.createAlbum(input)
        }

        /**
         * Trims whitespace before checking, so "  " fails and " a " passes.
         */
        internal fun isNotBlank(value: String): Boolean = value.trim().isNotEmpty()

    }
}

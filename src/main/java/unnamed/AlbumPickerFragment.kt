/*
 * Lists the device's media albums so the user can pick one to import from, and forwards the chosen
 * album to ImportMediaFragment. Its routing arguments live in a Bundle built by either constructor
 * and are read back through routerArgument delegates under the same three keys. AlbumsPresenter
 * drives the screen by calling the AlbumListView methods, which mostly swap the single adapter's
 * rows or open dialogs, while taps on rows and buttons are routed back to the presenter. onAttach
 * emits ATTACH into the lifecycle subject before asking the presenter to refresh the storage
 * permission and load albums, and onDetach emits DETACH, which bind() uses to end streams.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.galtetor.app.App
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle

class AlbumPickerFragment(arguments: Bundle) : PresenterFragment<AlbumListView, AlbumsPresenter>(arguments), AlbumListView {
    /**
     * Read lazily from the Bundle keys written by the constructors; a key stored with a null value
     * yields null here.
     */
    private val fromPublicGallery by routerArgument<Boolean>("from-pub-gallery")
    private val destinationManifestId by routerArgument<String>("dest-manifest-id")
    private val destinationAlbumId by routerArgument<String>("dest-album-id")
    /**
     * One adapter serves every state: albums, placeholder, permission-needed and empty rows are
     * all items of the same list, so each setItems call replaces the whole screen content.
     */
    private val albumAdapter: ItemTypeAdapter<Any> = ItemTypeAdapter()

    /**
     * A null fromPublicGallery is stored as false, while null ids are stored as null values under
     * their keys.
     */
    constructor(destinationManifestId: String?, destinationAlbumId: String?, fromPublicGallery: Boolean?) : this(Bundle().apply {
        putString("dest-manifest-id", destinationManifestId)
        putString("dest-album-id", destinationAlbumId)
        putBoolean("from-pub-gallery", fromPublicGallery == true)
    })

    /**
     * The three marker types render fixed layouts with no-op binders except EmptyAlbumsState,
     * whose text embeds the storage-settings link string into the empty-albums message. Album3
     * rows show the title, the child count as a number (an album with 12 children shows "12"), the
     * thumbnail, and report taps to the presenter.
     */
    @SuppressLint("SetTextI18n")
    private fun registerItemTypes() {
        albumAdapter.run {
            register(PlaceholderItem::class.java, LayoutIds.placeholderItem, 1, 0, 0, null, { _, _, _ -> })
            register(EmptyImportItem::class.java, LayoutIds.permissionNeededItem, 1, 0, 0, null, { _, _, _ -> })
            register(EmptyAlbumsState::class.java, LayoutIds.emptyAlbumsItem, 1, 0, 0, null) { item, view, _ ->
                val manageStorageLink = view.context.getStringRes(Strings.storageSettingsLink)
                val link = view.context.getStringFormatted(Strings.emptyAlbumsMessage, manageStorageLink)
                view.requireViewById<TextView>(ViewIds.permissionEmptyStateText).text = link
            }
            register<Album3>(LayoutIds.albumItem) { item, view, _ ->
                view.albumTitle.text = item.title
                view.albumStats.text = item.children.size.toString()
                item.loadIcon(view.albumThumb)
                view.setOnClickListener { presenter.onAlbumClicked(item) }
            }
        }
    }

    /**
     * Writes the same three keys as the nullable constructor, so both end up with identical
     * routerArgument reads.
     */
    constructor(
            destinationManifestId: String,
            destinationAlbumId: String,
            fromPublicGallery: Boolean
    ) : this(Bundle().apply {
        putBoolean("from-pub-gallery", fromPublicGallery)
        putString("dest-manifest-id", destinationManifestId)
        putString("dest-album-id", destinationAlbumId)
    })

    /**
     * Does nothing when the fragment has no activity; otherwise the listener receives the entered
     * text, the password EditText and the dialog when the confirm button is pressed.
     */
    override fun setTextInputListener(
        listener: (text: String, password: EditText, di: DialogInterface) -> Unit
    ) {
        val activity = activity ?: return
        DialogUtils.createAndShowSafely(
            TextInputDialogBuilder(activity)
                .makePassword()
                .addPositiveButton(Strings.inputDialogConfirm, listener)
                .addNegativeButton(Strings.cancel)
                .setTitle(Strings.passwordPrompt)
                .setMessage(Strings.passwordPromptDetail)
        )
    }

    override fun showAlbums(albums: List<Any>) {
        albumAdapter.setItems(albums)
    }

    /**
     * The three routing arguments are passed through unchanged, and HorizontalChangeHandler
     * animates both the push and the later pop.
     */
    override fun showAlbumOptions(album: Album3) {
        router.pushController(
            RouterTransaction.with(
                ImportMediaFragment.newInstance(
                    album,
                    fromPublicGallery,
                    destinationManifestId,
                    destinationAlbumId
                )
            )
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler())
        )
    }

    /**
     * Replaces every row with the single EmptyImportItem, which uses the permission-needed layout.
     */
    override fun showLoading() {
        albumAdapter.setItems(listOf(EmptyImportItem))
    }

    override fun createPresenter() = AlbumsPresenter(fromPublicGallery, App.accountStore.storagePermission(), App.config)

    /**
     * Shows a confirmation dialog rather than touching the list; only the positive button reaches
     * the presenter, and cancel just dismisses.
     */
    override fun hideLoading() {
        val activity = activity ?: return
        DialogUtils.showSafely(
                AlertDialog.Builder(activity)
                        .setTitle(Strings.confirmPrompt)
                        .setMessage(Strings.confirmPromptDetail)
                        .setNegativeButton(Strings.cancel, null)
                        .setPositiveButton(Strings.confirm) { _, _ -> presenter.onCreateAlbumClicked() }
                        .create()
        )
    }

    /**
     * Permission state is refreshed here as well as in onAttach, so it is current again once the
     * view exists.
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        presenter.refreshStoragePermission()
    }

    /**
     * When isUpsideDownCake() is false nothing is requested; otherwise the three media permissions
     * are requested together with request code 0.
     */
    override fun showEmpty() {
        if (isUpsideDownCake()) {
            val permissions = listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            )
            activity?.requestPermissions(permissions.toTypedArray(), 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(LayoutIds.albumPicker, container, false)
        // The item types are registered before any setItems call can arrive, because the presenter
        // only starts loading in onAttach.
        view.findRecyclerView().apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = albumAdapter
            registerItemTypes()
        }
        setupToolbar(view.getCachedToolbar(), MenuIcons.toolbarIcon)
        view.getCachedToolbar().setTitle(Strings.albumPickerTitle)
        // When no activity is attached, the fallback empty string is never used, because the
        // formatted message itself is null.
        val allowedCount = activity?.getStringRes(Strings.storageSettingsLink)
        view.manage_storage_message.text =
                activity?.getStringFormatted(Strings.limitedAccessMessage, allowedCount ?: "")

        view.manage_storage_allow_more.setOnClickListener {
            presenter.onSettingsClicked()
        }

        view.manage_storage_allow_all.setOnClickListener {
            presenter.onAddAlbumClicked()
        }
        return view
    }

    /** Streams bound here end when the picker leaves the screen. */
    private val lifecycleEvents = io.reactivex.subjects.BehaviorSubject.create<FragmentLifecycleEvent>()

    override fun <T> bind(): LifecycleTransformer<T> = RxLifecycle.bind(lifecycleEvents, FragmentLifecycleEvent.LIFECYCLE)

    override fun onDetach(view: View) {
        super.onDetach(view)
        lifecycleEvents.onNext(FragmentLifecycleEvent.DETACH)
    }

    /**
     * ATTACH is emitted before the presenter is called, so streams bound during loadAlbums see
     * ATTACH as their starting event.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        lifecycleEvents.onNext(FragmentLifecycleEvent.ATTACH)
        presenter.refreshStoragePermission()
        presenter.loadAlbums()
    }

    /**
     * The banner can only be shown when isUpsideDownCake() is true, isVisible is true and the
     * picker was opened from the public gallery; in every other case it is hidden or set to GONE.
     */
    override fun setFabVisible(isVisible: Boolean) {
        if (isUpsideDownCake()) {
            view?.manage_selected_permission_banner
                 ?.setVisible(isVisible && fromPublicGallery)
        } else {
            view?.manage_selected_permission_banner?.visibility = View.GONE
        }
    }

    private object PlaceholderItem

    /**
     * Opens the system app-details settings screen for the package named in the URI instead of
     * reloading the list.
     */
    override fun refreshAlbums() {
        val uri = Uri.parse("package:com.example.app")
        startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }

    /**
     * message is a string resource id; the toast is skipped when detached.
     */
    override fun showMessage(message: Int) {
        activity?.let {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun showPlaceholder() {
        albumAdapter.setItems(listOf(PlaceholderItem))
    }

    companion object
}

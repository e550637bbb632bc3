/*
 * Steps of the signup flow, with every layout built in code through the base class's helpers
 * rather than inflated. Each step reports to its host either by casting the activity to
 * SignupStepListener or AlbumPickerListener, or through the presenter set by attachPresenter. The
 * album list and the Done button of the sync step use the presenter. Subscriptions go into the
 * base class's CompositeDisposable, which is cleared when the view is destroyed, so loads stop
 * with the views they fill.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** A step of the legacy signup flow; the steps that drive the flow get its presenter attached. */
abstract class SignupStepFragment : Fragment(), FlowStep {
    /**
     * Stays null until attachPresenter is called on this instance. Until then, taps routed through
     * it do nothing.
     */
    protected var presenter: SignupFlowPresenter? = null
    /**
     * Cleared rather than disposed in onDestroyView, so the same container still accepts
     * subscriptions when the view is created again.
     */
    protected val disposables = CompositeDisposable()

    /**
     * false by default, so a step keeps the back press only if it overrides this, as
     * ImportFragment does.
     */
    override val isShowing: Boolean get() = false

    fun attachPresenter(presenter: SignupFlowPresenter) {
        this.presenter = presenter
    }

    /**
     * Children are stacked in argument order, each at full width and wrapped height, inside 24dp
     * of padding converted to pixels.
     */
    protected fun column(context: Context, vararg views: View): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = context.dpToPx(24f).toInt()
        setPadding(padding, padding, padding, padding)
        views.forEach { addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) }
    }

    protected fun text(context: Context, textRes: Int): TextView = TextView(context).apply {
        setText(textRes)
        gravity = Gravity.CENTER
    }

    protected fun button(context: Context, textRes: Int, onClick: () -> Unit): Button = Button(context).apply {
        setText(textRes)
        setOnClickListener { onClick() }
    }

    /**
     * spanCount above 1 gives a grid, as in the three-column item picker. 1 or less gives a
     * vertical list.
     */
    protected fun list(context: Context, spanCount: Int = 1): RecyclerView = RecyclerView(context).apply {
        layoutManager = if (spanCount > 1) GridLayoutManager(context, spanCount) else LinearLayoutManager(context)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
    }

    /**
     * Cleared before super so no subscription goes on writing to views that are being torn down.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }
}

/** Asks for access to the device's photos and videos; the flow goes on once it is answered. */
open class PermissionFragment : SignupStepFragment() {
    /**
     * Registered in a property initializer so it exists before the fragment is created, as the
     * activity-result API requires. The callback ignores the grant results, so the flow goes on
     * whether access was granted or denied.
     */
    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        (activity as? SignupStepListener)?.onPermissionResult()
    }

    protected fun requestMediaAccess() {
        // From API 33, images and video are requested as two separate permissions; earlier
        // versions use the single storage permission.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // If any permission in the set is missing, the whole set is requested. If all are granted,
        // no dialog shows and the step is reported at once.
        val missing = permissions.any { ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED }
        if (missing) permissionRequest.launch(permissions) else (activity as? SignupStepListener)?.onPermissionResult()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        column(requireContext(), text(requireContext(), R.string.app_name),
            button(requireContext(), R.string.continue_msg) { requestMediaAccess() })
}

/** The first step: the app's name and a button that asks for media access (when [ARG_ASK]). */
class WelcomeFragment : PermissionFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        column(requireContext(), text(requireContext(), R.string.app_name),
            button(requireContext(), R.string.continue_msg) {
                // A null arguments gives null, which is not false, so it asks. Arguments without
                // the key give false, so it skips the request. newInstance always sets the key.
                if (arguments?.getBoolean(ARG_ASK) != false) requestMediaAccess()
                else (activity as? SignupStepListener)?.onPermissionResult()
            })

    companion object {
        private const val ARG_ASK = "ask_permission"

        fun newInstance(askPermission: Boolean) = WelcomeFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_ASK, askPermission) }
        }
    }
}

/** The device's albums; a tap opens the album's items. */
class ChooseFileFragment : SignupStepFragment(), AlbumListener2 {
    /**
     * Set in onCreateView and first used in onViewCreated, which runs after it, so it is
     * initialised by then.
     */
    private lateinit var adapter: ImportAlbumsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = ImportAlbumsAdapter(requireContext(), this)
        return list(requireContext()).also { it.adapter = adapter }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The load is added to disposables, so it stops when the view is destroyed.
        adapter.loadDeviceAlbums(requireContext(), disposables)
    }

    /**
     * Goes through the presenter, not the activity, so nothing happens without an attached
     * presenter.
     */
    override fun onAlbumSelected(album: ImportAlbum) {
        presenter?.onDeviceAlbumSelected(album)
    }

    companion object {
        fun newInstance() = ChooseFileFragment()
    }
}

/** The items of one device album; the selected ones go to the import step. */
class AlbumPhotoFragment : SignupStepFragment(), ImportItemsAdapter.Listener {
    private lateinit var adapter: ImportItemsAdapter
    private lateinit var importButton: Button
    /**
     * Read once per fragment instance. Without an argument, the gallery album is used.
     */
    private val albumName: String by lazy { arguments?.getString(ARG_ALBUM) ?: MediaStoreItemRepository.ALBUM_GALLERY }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val recycler = list(context, 3)
        adapter = ImportItemsAdapter(context, this, recycler)
        recycler.adapter = adapter
        // Starts disabled; onSelectionChanged enables it once at least one item is picked.
        importButton = button(context, ResourceIds.importAction) {
            // Each selected item's uri, path, size and mime type become an ImportFile.
            // ImportFile's other parameters keep their defaults.
            val files = adapter.selectedItems.map {
                ImportFile(it.importItem.uri, it.importItem.filePath, it.importItem.size, mimeType = it.importItem.mimeType)
            }
            (activity as? SignupStepListener)?.onImportFilesSelected(files)
        }.apply { isEnabled = false }
        return column(context, recycler, importButton)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.loadAlbumItems(requireContext(), albumName, disposables)
    }

    /**
     * isInSelectionMode is not used. An empty selection disables the button again.
     */
    override fun onSelectionChanged(selected: List<PvGalleryImportItem>, isInSelectionMode: Boolean) {
        importButton.isEnabled = selected.isNotEmpty()
    }

    companion object {
        private const val ARG_ALBUM = "album"

        fun newInstance(album: ImportAlbum) = AlbumPhotoFragment().apply {
            arguments = Bundle().apply { putString(ARG_ALBUM, album.name) }
        }
    }
}

/** Shows progress while the presenter imports the picked items; back stays here until it is done. */
class ImportFragment : SignupStepFragment() {
    /**
     * True only between onViewCreated and onDestroyView, so isShowing follows the view's lifetime,
     * not the import's own progress.
     */
    private var importing = false

    override val isShowing: Boolean get() = importing

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        column(requireContext(), text(requireContext(), R.string.importing_title), ProgressBar(requireContext()))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        importing = true
    }

    override fun onDestroyView() {
        importing = false
        super.onDestroyView()
    }
}

/** The import is done: the vault's albums (a tap shows one) and the way on to the app. */
class SyncFragment : SignupStepFragment() {
    /**
     * Holds Album2 objects despite the name; each emission replaces the whole list.
     */
    private val albumNames = mutableListOf<Album2>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val albums = list(context)
        // Each row is a TextView with 16dp padding. A tap passes the bound album to the activity
        // as an AlbumPickerListener.
        albums.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = albumNames.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                    val padding = parent.context.dpToPx(16f).toInt()
                    setPadding(padding, padding, padding, padding)
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val album = albumNames[position]
                (holder.itemView as TextView).text = album.name
                holder.itemView.setOnClickListener { (activity as? AlbumPickerListener)?.onAlbumSelected(album) }
            }
        }
        // Switched to the main thread because the emission mutates albumNames and notifies the
        // adapter. An error is logged and leaves the list as it was.
        App.settings.albumRepository.observeVaultAlbums(DecoyMode.REAL)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                albumNames.clear()
                albumNames.addAll(it)
                albums.adapter?.notifyDataSetChanged()
            }, { ErrorLogger.error(it, "Couldn't list the vault's albums") })
            .addTo(disposables)
        // Done goes to the presenter, whose onFinish shows the signup dialog.
        return column(context, text(context, R.string.import_done), albums,
            button(context, R.string.done) { presenter?.onFinish() })
    }

    companion object {
        fun newInstance() = SyncFragment()
    }
}

/** One vault album (opened from the last step's list): its name; in the signup flow, a way back to the list. */
class AlbumFragment : SignupStepFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val title = TextView(context).apply { gravity = Gravity.CENTER }
        val albumId = arguments?.getString(ARG_ALBUM_ID) ?: ""
        // The title stays blank until the album loads; a failure only logs.
        App.settings.albumRepository.getAlbum(albumId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ title.text = it.name }, { ErrorLogger.error(it, "Couldn't load album $albumId") })
            .addTo(disposables)
        // The button acts as the back button of the activity.
        val done = button(context, R.string.done) { activity?.onBackPressed() }
        // Shown only when the signup argument is true; missing arguments give false.
        done.setVisible(arguments?.getBoolean(ARG_SIGNUP) == true)
        return column(context, title, done)
    }

    companion object {
        private const val ARG_ALBUM_ID = "album_id"
        private const val ARG_SIGNUP = "signup"

        fun newInstance(isSignup: Boolean, albumId: String) = AlbumFragment().apply {
            arguments = Bundle().apply {
                putBoolean(ARG_SIGNUP, isSignup)
                putString(ARG_ALBUM_ID, albumId)
            }
        }
    }
}

package unnamed

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.FileMetadata
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * An install (rewrite, or [legacy] storage) signed up through the app's own signup call against the server stand-ins and started as the front
 * door starts a signed-up user (onSignup, then the front door's splash and login check), with the permissions granted at install and
 * the device's shared storage.
 */
class SignedUpInstall(private val context: Context, legacy: Boolean = false, email: String = "me@example.com") : AutoCloseable {
    val servers = LocalServers(context)
    val albums get() = App.settings.albumRepository
    /** The PIN that opens this install's lock. */
    val pin = "1234"

    init {
        ShadowEnvironment.addExternalDir("emulated/0")
        // The device's storage has room (8 GB free).
        ShadowStatFs.registerStats(File("/"), 4_000_000, 2_000_000, 2_000_000)
        DeviceCamera.install()
        val body = AccountAuthService(App.httpClient, false, App.settings.core.accountManifests.manifestV2,
            "com.getkeepsafe.morpheus", context, App.apiClient).signup(email, null, "US", 2, legacy).blockingGet().body()!!
        App.instance.rewriteManager.onSignup(body, null, email, false).blockingAwait()
        App.instance.rewriteManager.splashThenCheckLogin().blockingAwait()
        grantPermissions()
    }

    /** Unlocks the app, as the lock screen leaves it after the right PIN. */
    fun unlock() = App.settings.appLockManager.scheduleLock()

    /** Saves [pin] with the account and on this install, as the app's PIN setup saves it. */
    fun setPin(pin: String) {
        val saved = App.settings.accountPinSync.updatePin(pin, LockType.PIN).test()
        waitUntil { saved.isTerminated }
        saved.assertComplete()
    }

    /** Runs the services the app started, as the activity manager would. */
    fun runStartedServices() = unnamed.runStartedServices()

    /** A small picture (of one [color]) as a camera or a web page gives it. */
    fun jpeg(color: Int = Color.TRANSPARENT, width: Int = 8, height: Int = 8): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /**
     * The home screen, as a user reaches it: the app, left earlier, is launched from its LAUNCHER entry, the front door opens the
     * home screen under the lock, and the install's [pin] (saved by the app's PIN setup) opens the lock.
     */
    fun home(): PvMainActivity {
        setPin(pin)
        App.settings.appLockManager.onBackground()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val door = context.packageManager.getActivityInfo(launch.component!!, 0).let { it.targetActivity ?: it.name }
        val next = Screens.next(Screens.open(Class.forName(door).asSubclass(Activity::class.java), launch))!!
        val home = Screens.open(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next) as PvMainActivity
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val lock = ShadowDialog.getLatestDialog()
        lock.findViewById<ViewGroup>(R.id.secretDoorContainer).findViewById<View>(R.id.icon).performLongClick()
        // The lock opens as the right PIN is typed.
        Screens.tap(lock.window!!.decorView, *pin.map { "$it" }.toTypedArray())
        waitUntil { !lock.isShowing }
        return home
    }

    /** Taps the album named [name] on the [home] screen and returns the album screen it opens. */
    fun openAlbum(name: String, home: PvMainActivity = home()): PvGalleryActivity {
        val list = home.findViewById<RecyclerView>(R.id.recyclerAlbums)
        waitUntil { name in texts(list) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { name in texts(it) }.findViewById<View>(R.id.albumCover).performClick()
        return Screens.open(PvGalleryActivity::class.java, Screens.next(home)!!)
    }

    /** Taps the row labelled [label] of the bottom sheet on screen, once it shows. */
    fun tapSheetRow(label: String) {
        var row: View? = null
        waitUntil { row = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { sheet ->
            Screens.find(sheet) { it is TextView && it.text.toString() == label } }; row != null }
        while (row!!.findViewById<View>(R.id.clickArea) == null) row = row!!.parent as View
        row!!.findViewById<View>(R.id.clickArea).performClick()
        // The sheet acts a moment after the tap.
        waitFor(1) { false }
    }

    /** Draws [activity]'s screen once, as the display does each frame (the host draws none). */
    fun draw(activity: Activity) = activity.window.decorView.let { screen ->
        screen.draw(Canvas(Bitmap.createBitmap(maxOf(screen.width, 1), maxOf(screen.height, 1), Bitmap.Config.ARGB_8888)))
    }

    /** Stores a picture in a new album of the legacy vault as the app's legacy import task does; returns the album's id. */
    fun importLegacy(album: String, bytes: ByteArray = jpeg()): String {
        val manifest = App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet()
        val folder = manifest.createFolder(album)!!
        val file = File(context.cacheDir, "$album.jpg").apply { writeBytes(bytes) }
        // The import service runs its tasks off the main thread.
        Completable.fromAction { ImportStorageFileTask(ManifestId.PRIMARY.id, folder.id, file, false).execute(Single.just(manifest), null) }
            .subscribeOn(Schedulers.io()).blockingAwait()
        return folder.id
    }

    /** Imports a picture (or any bytes under [name]) into the album as the camera does, and returns its file. */
    fun import(albumId: String, name: String = "photo.jpg", bytes: ByteArray? = null, id: String = DocumentStore.randomId(),
               takenAt: Long? = null): MediaFile {
        val file = File(context.cacheDir, name)
        if (bytes != null) file.writeBytes(bytes) else file.outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        takenAt?.let { file.setLastModified(it) }
        // A new album reaches the repository's album list a moment after its document is saved.
        waitUntil { runCatching { albums.getAlbum(albumId).blockingGet() }.isSuccess }
        val before = albums.observeAllFiles().blockingFirst().map { it.id }.toSet()
        App.settings.importExportController.importItemAt(ImportSource.CAMERA,
            ImportFile(Uri.fromFile(file).toString(), file.absolutePath, file.length(), id, FileMetadata(name, file.lastModified())),
            albumId, DecoyMode.REAL).subscribeOn(SchedulerProvider.io()).test().also { import -> waitUntil { import.isTerminated } }
        val imported = albums.observeAllFiles().blockingFirst().first { it.id !in before }
        // App.settings outlives this test's Application (one process runs every test): its files are mirrored to where
        // this test's screens look for them, and to where Glide (started in an earlier test, it outlives one too) reads them.
        val from = MediaFileCache.getFilesIdDir(App.settings.context, imported.id)
        listOf(context, Glide.get(context).context).map { MediaFileCache.getFilesIdDir(it, imported.id) }.distinct()
            .filter { it != from }.forEach { from.copyRecursively(it, true) }
        return imported
    }

    /**
     * Imports a video that the platform's media retriever describes as [width]x[height], [millis] long; with [preview], also with a
     * frame in its middle (where the platform's thumbnailer reads one), so the import gives it a thumbnail and a preview.
     */
    fun importVideo(albumId: String, width: Int = 320, height: Int = 240, millis: Long = 4000, preview: Boolean = false): MediaFile {
        val id = DocumentStore.randomId()
        // The import files it under the rewrite module's context, screens look under their own: App.settings lives as
        // long as the process, which here runs several tests, each with its own files dir.
        val files = listOf(App.settings.context, context, Glide.get(context).context).map { MediaFileCache.getMediaFile(it, id, MediaType2.VIDEO) }
        for (source in files.flatMap { listOf(DataSource.toDataSource(context, Uri.fromFile(it)), DataSource.toDataSource(it.absolutePath)) }) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "$width")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "$height")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "$millis")
            if (preview) ShadowMediaMetadataRetriever.addFrame(source, millis * 1000 / 2, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) })
        }
        return import(albumId, "clip.mp4", ByteArray(256), id)
    }

    /** The texts a screen shows under [view]. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] that shows [text], scrolled into view. */
    fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        waitUntil {
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in texts(it) }
            if (found == null) list.scrollBy(0, list.height / 2)
            found != null
        }
        return found!!
    }

    override fun close() = servers.close()
}

/** Grants the install its runtime permissions, as `adb install -g` does ([storage]: on a device with its shared storage volume). */
fun grantPermissions(storage: Boolean = false) {
    val app = RuntimeEnvironment.getApplication()
    if (storage) ShadowEnvironment.addExternalDir("emulated/0")
    shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
}

/** Runs the services the app started, as the activity manager would (an install made by the app's own screens has no [SignedUpInstall]). */
fun runStartedServices() {
    while (true) {
        val intent = shadowOf(App.instance).nextStartedService ?: return
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)
    }
}

/** Removes what the app keeps on the device (its files, settings and databases, and storage) but its debug server settings. */
fun uninstall() {
    val app = RuntimeEnvironment.getApplication()
    File(app.applicationInfo.dataDir, "shared_prefs").list()!!.map { it.removeSuffix(".xml") }
        .filter { it != "com.kii.galtetor.debug" }.forEach { app.deleteSharedPreferences(it) }
    app.databaseList().forEach { app.deleteDatabase(it) }
    listOf(app.filesDir, app.cacheDir, app.noBackupFilesDir, app.getExternalFilesDir(null)!!.parentFile!!, Environment.getExternalStorageDirectory())
        .forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
}

/** Presses [view] as a finger does (a switch that reacts to the touch itself, not to a click). */
fun press(view: View) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
}

/** Taps where [view] shows, as a finger lands: down and up at its centre, dispatched through its window (whatever lies over it gets the touch). */
fun tap(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val now = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
}

/** Lets the main looper and the app's io threads run until [check] holds or [seconds] pass; true if it holds. */
fun waitFor(seconds: Int = 20, check: () -> Boolean): Boolean {
    val until = System.currentTimeMillis() + seconds * 1000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (check()) return true
        Thread.sleep(20)
    } while (System.currentTimeMillis() < until)
    return false
}

/** Lets the main looper and the app's io threads run until [check] holds. */
fun waitUntil(check: () -> Boolean) = assertTrue(waitFor(check = check))

/** Runs the start the front door runs (FrontDoorRouter): the splash, then the logged-in start when an account is there. */
fun startApp() {
    val start = App.rewrite.splashThenCheckLogin().subscribeOn(SchedulerProvider.io()).test()
    waitUntil { start.isTerminated }
    start.errors().forEach { it.printStackTrace() }
}

/**
 * The device is on a validated, unmetered network (Wi-Fi): it reports so to every network callback the app registered, and
 * the connectivity service answers so to those that ask later.
 */
fun connectNetwork() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance().also { caps ->
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_METERED).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    }
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities) }
}

/**
 * Starts the app's process anew, as Android does once the app ended its own: a new App on the files and settings the
 * last one left, with a WorkManager of its own (as [NewProcess] gives each test). The earlier App's objects stay idle.
 */
fun restartProcess(): App {
    NewProcess().onSetupApplicationState()
    val base = RuntimeEnvironment.getApplication().baseContext
    val app = App()
    shadowOf(app).callAttach(base)
    ReflectionHelpers.callInstanceMethod<Any>(base, "setOuterContext", ClassParameter.from(Context::class.java, app))
    ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(base, "mPackageInfo"), "mApplication", app)
    ReflectionHelpers.setField(ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.ActivityThread"), "currentActivityThread"), "mInitialApplication", app)
    RuntimeEnvironment.application = app
    app.onCreate()
    grantPermissions()
    return app
}

/*
 * Receives content shared into the app by SEND, SEND_MULTIPLE or VIEW intents and imports it into
 * the vault while showing progress. Launch is a chain: the migration check, then the update status
 * check, then proceedLaunch, which either hosts an ImportProgressFragment or, once the splash
 * completes and an account is signed in, parses the intent itself. That intent path runs one of
 * two imports. The older one queues ImportExportService tasks and watches its status stream; the
 * newer one copies files through mediaImportSource and then watches ImportExportController tasks.
 * Both end in a success animation whose listener asks for deletion of the sources. Every
 * subscription goes into disposables, and leaveAllowed decides whether back asks for confirmation.
 */
package com.galtetor.app.importexport.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.force.PvBlockingMigrationActivity
import com.galtetor.app.rewrite.redesign.update.PvForcedUpdateActivity
import com.galtetor.app.service.ImportExportService
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.ImportExportController
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import unnamed.Album2
import unnamed.AlbumKey
import unnamed.AlbumListener
import unnamed.AnalyticsEvents
import unnamed.AppLog
import unnamed.AppSchedulers
import unnamed.AppSelectionPresenter
import unnamed.ColorRes
import unnamed.DecoyMode
import unnamed.FileImportTask
import unnamed.ImportFileCopier
import unnamed.ImportProgressFragment
import unnamed.ImportUriTask
import unnamed.LayoutIds
import unnamed.ManifestId
import unnamed.PluralRes
import unnamed.Refreshable
import unnamed.ResourceIds
import unnamed.StyleIds
import unnamed.SystemShareSource
import unnamed.ThemeMode
import unnamed.ThemeResources
import unnamed.AppTheme
import unnamed.UiHandler
import unnamed.UpdateStatus
import unnamed.VaultAlbumsFragment
import unnamed.ViewIds
import unnamed.ViewUtils
import unnamed.getTopContainer
import unnamed.getImportCloseButton
import unnamed.fadeIn
import unnamed.getOkButton
import unnamed.getFinishedMessage
import unnamed.getFlipper
import unnamed.getFragmentContainer
import unnamed.gone
import unnamed.subscribeTracked
import unnamed.getProgressBar
import unnamed.getProgressMessage
import unnamed.getProgressTitle
import unnamed.showSafely
import unnamed.subscribeCompletable
import unnamed.subscribeSingleTracked
import unnamed.visible
import unnamed.getWarningIcon

/**
 * Refreshable opens the vault album picker, unlocking first if needed. AlbumListener forwards the
 * chosen album to the hosted import fragment.
 */
class ImportContentUriProcessingActivity : AppCompatActivity(), Refreshable, AlbumListener {

    /**
     * Set by importUris or importFiles. Both animation listeners dereference it with !!, so the
     * success animation may only start after one of those methods ran.
     */
    private var backgroundTransition: TransitionDrawable? = null
    /**
     * Stays false while an import runs, so back asks for confirmation. It turns true once deletion
     * is not needed or a delete result has come back.
     */
    private var leaveAllowed: Boolean = false
    /**
     * Last name sent by the failed-deletion stream. When it is set, the finish screen shows the
     * source label, and ImportAnimationListener does not auto-finish.
     */
    private var sourceName: String? = null
    /**
     * Set only by proceedLaunch. While non-null, the back confirmation is skipped and
     * onActivityResult does not schedule finish.
     */
    private var importFragment: ImportProgressFragment? = null
    /**
     * Set together with vaultType by onVaultSelected, so later refresh calls skip the unlock
     * prompt.
     */
    private var vaultPicked: Boolean = false
    private var vaultType: DecoyMode? = null

    /**
     * First read in onCreate before super. It chooses both the theme and which of the two launch
     * paths runs.
     */
    val shareImportEnabled: Boolean by lazy {
        App.instance.rewriteManager.shouldUseRewrite("share import screen")
    }
    val themeMode: ThemeMode by lazy { App.settings.themeSettings().themeMode() }
    val themeStyle: AppTheme by lazy { App.settings.themeSettings().currentTheme() }
    private var disposables: CompositeDisposable = CompositeDisposable()
    private val vaultUnlocker: AppSelectionPresenter by lazy {
        AppSelectionPresenter(this, App.settings.lockPreferences)
    }

    /**
     * Night mode and theme are applied before super.onCreate and setContentView, so the inflated
     * views already use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (shareImportEnabled) {
            delegate.localNightMode = when (themeMode) {
                ThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                ThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
            setTheme(StyleIds.Theme_ShareImport)
        } else {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        }
        // dark(0) gives a transparent scrim behind a dark-style navigation bar.
        enableEdgeToEdge(navigationBarStyle = SystemBarStyle.dark(0))
        super.onCreate(savedInstanceState)

        setContentView(LayoutIds.activity_import_content_uri_processing)

        // The result goes to onMigrationChecked. Because the subscription is tracked in
        // disposables, destroying the activity stops the chain.
        Single.fromCallable { loadMigrationRequired() }
            .subscribeSingleTracked(disposables) { onMigrationChecked(it) }
    }

    override fun onPause() {
        super.onPause()
        // Zero resources turn off the window animation when the activity is paused or left.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        // clear() rather than dispose() keeps the container usable. Any running progress and
        // launch subscriptions stop here, when the activity is destroyed.
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Reached from onSplashFinished only when signed in. For example, VIEW with data and no extras
     * gives [data]. SEND whose EXTRA_STREAM is one Uri gives [stream]. SEND with extras but no
     * stream, plus data, falls back to [data].
     */
    fun handleIntent() {
        val action = intent.action
        val extras = intent.extras
        val data = intent.data
        if (extras == null && data == null) {
            finish()
            return
        }
        // ignoreCase is true, so action strings are matched case-insensitively.
        if (action != null && (action.equals(Intent.ACTION_SEND, true) ||
                    action.equals(Intent.ACTION_SEND_MULTIPLE, true) ||
                    action.equals(Intent.ACTION_VIEW, true))
        ) {
            val uris = ArrayList<Uri>()
            // The bare intent data is used when no extras came with it, or when the extras hold
            // no EXTRA_STREAM.
            if (data != null && extras == null) {
                uris.add(data)
            }
            // Reading the extra can throw while unparcelling. In that case the activity finishes
            // when no URI has been collected yet.
            val value = try {
                extras?.get(Intent.EXTRA_STREAM)
            } catch (e: RuntimeException) {
                AppLog.e(e, "Failed to unparcel")
                if (uris.isEmpty()) {
                    finish()
                    return
                }
                null
            }
            // A null or unrecognised stream is tolerated only if the list holds the data URI; a
            // null stream adds the data URI first when the list is still empty.
            when (value) {
                is Uri -> uris.add(value)
                is Collection<*> -> uris.addAll(value.filterNotNull().filterIsInstance<Uri>())
                else -> {
                    if (uris.isEmpty() && value == null && data != null) uris.add(data)
                    if (uris.isEmpty()) {
                        AppLog.d("Unknown import stream type %s", value)
                        finish()
                        return
                    }
                }
            }
            // Flipper child 0 is the progress view; the success animation switches to child 1.
            getImportCloseButton().setOnClickListener(::onCloseClick)
            getFlipper().displayedChild = 0
            getFlipper().setFlipInterval(500)
            if (shareImportEnabled) {
                // Only the URI string is carried over into each ImportFile.
                val importedItems = uris.map { ImportFile(it.toString(), null, 0L) }
                importItems(importedItems)
            } else {
                importUris(uris)
            }
        } else {
            finish()
        }
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }

    @SuppressLint("CheckResult")
    fun importUris(uris: Collection<Uri>?) {
        if (uris == null || uris.isEmpty()) {
            finish()
            return
        }
        App.appConfig.track(AnalyticsEvents.IMPORT_STARTED, "source" to "outside", "from" to "outside")
        // Reset here so that a back press during the import shows the cancel dialog.
        leaveAllowed = false

        // Spawn import service and queue up tasks/monitor its completion
        val tasks = ArrayList<ImportUriTask>(uris.size)
        uris.mapTo(tasks) {
            // Every shared URI is aimed at the PRIMARY manifest id and the MAIN album id.
            ImportUriTask(ManifestId.PRIMARY.id, AlbumKey.MAIN.id, it)
        }
        ImportExportService.enqueueTasks(tasks)
        val message = resources.getQuantityString(PluralRes.items_remaining, uris.size, uris.size)
        getProgressTitle().setText(ResourceIds.importing_title)
        getProgressMessage().text = message
        // Called after enqueueTasks, so the service already has the tasks it must process.
        ImportExportService.startProcessing(this)
        ViewUtils.setKeepScreenOn(this, true)
        backgroundTransition = TransitionDrawable(arrayOf<Drawable>(
            ColorDrawable(ContextCompat.getColor(this, ColorRes.import_background)),
            ColorDrawable(ContextCompat.getColor(this, ColorRes.import_background_progress))
        ))
        getTopContainer().background = backgroundTransition
        // Each emitted name replaces the previous one. The status handler later reads it to pick
        // the finished text.
        disposables.add(
            ImportExportService.getFailedDeletionSources().observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = AppLog.Companion::d,
                onNext = { sourceName = it }
            )
        )
        // For example, with 4 tasks and importCount 1, progress is (4 - 1) / 4 * 100 = 75.
        disposables.add(
            ImportExportService.getStatusFlowable().subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = AppLog.Companion::d,
                    onNext = {
                        val total = tasks.size.toDouble()
                        getProgressBar().animateToProgress((((total - it.importCount) / total) * 100).toFloat())
                        if (it.importCount > 0) {
                            val progressText =
                                resources.getQuantityString(PluralRes.items_remaining, it.importCount, it.importCount)
                            getProgressMessage().text = progressText
                        } else {
                            val messageText =
                                resources.getQuantityString(PluralRes.items_imported, tasks.size, tasks.size)
                            val currentSource = sourceName
                            if (currentSource != null) {
                                // A failed-deletion source replaces the imported-count text with
                                // the source label.
                                showSourceLabel(currentSource)
                            } else {
                                getFinishedMessage().text = messageText
                            }
                            // When the animation ends, ImportAnimationListener asks for deletion
                            // of the originals.
                            getProgressBar().startSuccessAnimation(ImportAnimationListener(uris))
                        }
                    }
                )
        )
    }

    /**
     * When a vault is already chosen, it goes straight to that vault's albums, falling back to
     * REAL. Otherwise it asks for an unlock first.
     */
    override fun refresh() {
        val vaultType = vaultType
        if (vaultPicked) {
            val vaultFragment = VaultAlbumsFragment.newInstance(vaultType ?: DecoyMode.REAL)
            supportFragmentManager.beginTransaction()
                .replace(ViewIds.fragment_container, vaultFragment)
                .addToBackStack(null)
                .commit()
        } else {
            // On success onVaultSelected runs; the second callback dismisses the unlock UI.
            vaultUnlocker.requestUnlock(::onVaultSelected, {
                this.vaultUnlocker.dismiss()
            }, { }, true)
        }
    }

    private fun onVaultSelected(@Suppress("UNUSED_PARAMETER") key: String, vaultType: DecoyMode) {
        vaultPicked = true
        this.vaultType = vaultType
        // Registered before the transaction so that the new fragment's resume dismisses the unlock
        // UI. The callback removes itself on the first resumed fragment.
        supportFragmentManager.registerFragmentLifecycleCallbacks(ImportFragmentCallbacks(this), false)
        val vaultFragment = VaultAlbumsFragment.newInstance(vaultType)
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragment_container, vaultFragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Request code 1001 is the one ImportAnimationListener passes to requestDeletion. Because of
     * short-circuiting, handleDeleteResult is consulted only for other codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1001 || App.settings.mediaImportSource.handleDeleteResult(requestCode, resultCode)) {
            leaveAllowed = true
            if (importFragment == null) {
                // Delayed by 2 seconds so the finished screen stays visible before closing.
                UiHandler.postDelayed({ finish() }, 2000L)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The confirmation shows only during an activity-driven import. When the fragment is
        // hosted, or leaving is already allowed, back acts normally.
        if (!leaveAllowed && importFragment == null) {
            AlertDialog.Builder(this)
                .setTitle(ResourceIds.import_cancel_title)
                .setMessage(ResourceIds.import_cancel_message)
                .setPositiveButton(ResourceIds.import_cancel_confirm) { _, _ -> super.onBackPressed() }
                .setNegativeButton(ResourceIds.cancel) { dialog, _ ->
                    if (isDestroyed && !isFinishing) {
                        return@setNegativeButton
                    }
                    dialog.dismiss()
                }
                .create()
                .showSafely()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shown when copyFiles reports failure. It swaps the progress bar for the OK button and fades
     * the background toward the empty colour.
     */
    fun showEmptyState() {
        getOkButton().setOnClickListener {
            finish()
        }

        val transition = TransitionDrawable(arrayOf<Drawable>(
            ColorDrawable(ContextCompat.getColor(this, ColorRes.import_background)),
            ColorDrawable(ContextCompat.getColor(this, ColorRes.import_background_empty))
        ))
        getTopContainer().background = transition
        getWarningIcon().fadeIn(500L)
        getProgressBar().clearAnimation()
        getProgressBar().gone()
        getOkButton().visible()
        getProgressTitle().setText(ResourceIds.import_nothing_title)
        getProgressMessage().setText(ResourceIds.import_nothing_message)
        transition.startTransition(500)
    }

    /**
     * The copy step runs first. Only a first value of exactly true goes on to importFiles;
     * anything else shows the empty state.
     */
    fun importItems(items: List<ImportFile>?) {
        if (items == null || items.isEmpty()) {
            finish()
            return
        }
        App.settings.mediaImportSource.copyFiles(items)
            .subscribeSingleTracked(disposables) { result ->
                if (result.first == true) {
                    importFiles(items)
                } else {
                    showEmptyState()
                }
            }
    }

    /**
     * This is the controller path. It starts the import on SystemShareSource with REAL as the
     * fallback vault type, and watches tasks once the completable finishes.
     */
    fun importFiles(files: Collection<ImportFile>) {
        val importRepository: ImportExportController = App.settings.importExportController
        App.appConfig.track(AnalyticsEvents.IMPORT_STARTED, "source" to "outside", "from" to "outside")
        leaveAllowed = false
        val message = resources.getQuantityString(PluralRes.items_remaining, files.size, files.size)
        getProgressTitle().setText(ResourceIds.importing_title)
        getProgressMessage().text = message
        ViewUtils.setKeepScreenOn(this, true)
        backgroundTransition = TransitionDrawable(arrayOf<Drawable>(
            ColorDrawable(ContextCompat.getColor(this, ColorRes.import_background)),
            ColorDrawable(ContextCompat.getColor(this, ColorRes.import_background_progress))))
        getTopContainer().background = backgroundTransition
        // Progress is tracked by URI string. Duplicate URIs collapse, so later counts can be lower
        // than the files.size shown at first.
        val imports =
            files.map { it.uri }
                .toSet()

        importRepository.importItems(SystemShareSource, files, fallbackVaultType = DecoyMode.REAL)
            .subscribeCompletable { observeImportTasks(importRepository, imports) }
    }

    /**
     * Pops the fragment pushed by refresh or onVaultSelected.
     */
    override fun onDismiss() {
        supportFragmentManager.popBackStack()
    }

    override fun onAlbumSelected(album: Album2) {
        importFragment?.onAlbumSelected(album)
    }

    /**
     * When no account is signed in, this is handled as a splash error and the activity closes.
     */
    private fun onSplashFinished() {
        if (App.accountStore.accountState().isSignedIn()) {
            handleIntent()
        } else {
            onSplashError()
        }
    }

    /**
     * It logs the throwable if there is one, shows a toast, finishes and records the splash
     * failure event.
     */
    private fun onSplashError(splashResult: Throwable? = null) {
        if (splashResult != null) {
            AppLog.e(splashResult)
        }
        Toast.makeText(this, ResourceIds.generic_error, Toast.LENGTH_SHORT).show()
        finish()
        App.appConfig.trackEvent(AnalyticsEvents.IMPORT_SPLASH_FAILED)
    }

    /**
     * "ks-sdcard" and null both give the plain done text. Any other name is placed into the
     * source-specific message, and the close button becomes visible.
     */
    private fun showSourceLabel(sourceName: String?) {
        getImportCloseButton().visibility = View.VISIBLE
        getFinishedMessage().text = when (sourceName) {
            "ks-sdcard", null -> getString(ResourceIds.import_done)
            else -> getString(ResourceIds.import_done_from_source, sourceName)
        }
    }

    /**
     * Each emission counts FileImportTask entries whose URI is still in the set as pending. For
     * example, 3 imports with 1 pending give (3 - 1) / 3 * 100 ≈ 66.7; 0 pending starts the
     * success animation.
     */
    private fun observeImportTasks(
        importRepository: ImportExportController,
        imports: Set<String>
    ) {
        importRepository.observeTasks().subscribeTracked(disposables) { tasks ->
            val importPaths = tasks
                .filterIsInstance<FileImportTask>()
                .filter { imports.contains(it.importFile.uri) }

            val importCount = importPaths.size
            val progress = ((imports.size - importCount).toDouble() / imports.size.toDouble()) * 100
            getProgressBar().animateToProgress(progress.toFloat())
            if (importCount > 0) {
                val progressText =
                    resources.getQuantityString(PluralRes.items_remaining, importCount, importCount)
                getProgressMessage().text = progressText
            } else {
                val messageText =
                    resources.getQuantityString(PluralRes.items_imported, imports.size, imports.size)
                getFinishedMessage().text = messageText
                getProgressBar().startSuccessAnimation(UriSetAnimationListener(imports))
            }
        }
    }

    /**
     * Only the first URI is used. Its authority is resolved to a content provider, and that
     * provider's application label is returned. It returns null when there is no URI, no authority
     * or no matching provider.
     */
    private fun resolveProviderLabel(uris: Collection<Uri>): String? {
        val uri = uris.firstOrNull()?.toString()?.replace("content://0@media",
            "content://media")?.let { Uri.parse(it) }
        val manager = App.instance.packageManager
        val provider = uri?.authority?.let { manager.resolveContentProvider(it, 0) }
        val label =
            provider?.applicationInfo?.loadLabel(manager)
        return label?.toString()
    }

    /**
     * Completes the service path. When the animation starts it reveals the finished view; when it
     * ends it starts the source-deletion request.
     */
    private inner class ImportAnimationListener(
        private val uris: Collection<Uri>
    ) : Animation.AnimationListener {

        override fun onAnimationRepeat(animation: Animation) { }
        override fun onAnimationStart(animation: Animation) {
            backgroundTransition!!.startTransition(500)
            getFlipper().displayedChild = 1
        }

        override fun onAnimationEnd(animation: Animation) {
            // NOT_REQUIRED allows leaving and closes after 2 seconds unless a source name is
            // shown. ERROR shows the provider's label. Any other result waits for onActivityResult
            // with code 1001.
            when (ImportExportService.requestDeletion(this@ImportContentUriProcessingActivity, 1001)) {
                ImportExportService.DeleteResult.NOT_REQUIRED -> {
                    leaveAllowed = true
                    if (sourceName == null) {
                        UiHandler.postDelayed({ finish() }, 2000L)
                    }
                }

                ImportExportService.DeleteResult.ERROR -> {
                    val sourceLabel = resolveProviderLabel(uris)
                    showSourceLabel(sourceLabel)
                }

                else -> { }
            }
        }
    }

    /**
     * Same role for the controller path, but deletion goes through mediaImportSource. NOT_REQUIRED
     * always closes after 2 seconds, and the label is looked up from the string set.
     */
    private inner class UriSetAnimationListener(
        private val set: Set<String>
    ) : Animation.AnimationListener {

        override fun onAnimationRepeat(animation: Animation) { }
        override fun onAnimationStart(animation: Animation) {
            backgroundTransition!!.startTransition(500)
            getFlipper().displayedChild = 1
        }

        override fun onAnimationEnd(animation: Animation) {
            when (App.settings.mediaImportSource.requestDeletePermission(this@ImportContentUriProcessingActivity)) {
                ImportFileCopier.CopyResult.NOT_REQUIRED -> {
                    leaveAllowed = true
                    UiHandler.postDelayed({ finish() }, 2000L)
                }

                ImportFileCopier.CopyResult.ERROR -> {
                    val sourceLabel =
                        resolveProviderLabel(set.map { Uri.parse(it) })
                    showSourceLabel(sourceLabel)
                }

                else -> { }
            }
        }
    }

    /**
     * One-shot: on the first fragment resume, the unlock UI is dismissed if that fragment is the
     * album list, and the callback is then unregistered.
     */
    private inner class ImportFragmentCallbacks(private val activity: ImportContentUriProcessingActivity) :
        FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f is VaultAlbumsFragment) {
                activity.vaultUnlocker.dismiss()
            }
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
        }
    }

    /**
     * Only the controller's answer is passed on. onCreate wraps this call in Single.fromCallable.
     */
    private fun loadMigrationRequired(): Boolean =
        App.session.rewriteMigrationController.shouldBlockMigration()

    /**
     * A blocking migration moves to the migration screen and closes this one. Otherwise the update
     * status is checked next.
     */
    private fun onMigrationChecked(pvMigrationRequired: Boolean) {
        when (pvMigrationRequired) {
            true -> {
                startActivity(PvBlockingMigrationActivity.createIntent(this))
                finish()
            }
            else -> {
                App.accountStore.updateManager().checkUpdateStatus()
                    .subscribeSingleTracked(disposables, ::onUpdateStatus)
            }
        }
    }

    /**
     * A forced update or a blocked app leads to the update screen; any other status continues the
     * launch.
     */
    private fun onUpdateStatus(updateStatus: UpdateStatus) {
        when (updateStatus) {
            UpdateStatus.FORCED_UPDATE, UpdateStatus.APP_BLOCKED -> {
                startActivity(PvForcedUpdateActivity.createIntent(this, updateStatus))
                finish()
            }
            else -> proceedLaunch()
        }
    }

    /**
     * With shareImportEnabled, the intent goes to ImportProgressFragment and no splash wait
     * happens. Otherwise the intent is parsed only after the splash completable ends.
     */
    fun proceedLaunch() {
        if (shareImportEnabled) {
            // force is true, so the stored theme style overrides attributes already set by
            // Theme_ShareImport.
            theme.applyStyle(themeStyle.style, true)
            getFragmentContainer().visible()
            val fragment = ImportProgressFragment.createWithIntent(intent)
            supportFragmentManager.beginTransaction()
                .replace(ViewIds.fragment_container, fragment)
                .commit()
            // Storing the fragment turns off the back-press dialog and the delayed finish in
            // onActivityResult.
            importFragment = fragment
            return
        }
        // Wait for the feature flags to load before handling the shared content
        disposables.add(
            App.instance.rewriteManager.onSplash()
                .subscribeOn(AppSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = ::onSplashError,
                    onComplete = { onSplashFinished() })
        )
    }

    companion object
}

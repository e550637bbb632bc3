/*
 * Drives the shared-albums screen by turning the user's shared media manifests into a sorted list
 * of SharedAlbum items for the view. loadAlbums is the entry point. It compares the server's vault
 * list with the set stored in SharingPrefs, reloads the albums, counts sharing partners for
 * analytics and redeems any pending invitation code. albumMapper builds each album, keeps a watch
 * on its manifest for later changes, and leaves vaults the user no longer belongs to. onItemMoved
 * writes list positions back into each manifest, and refresh counts tab views toward a one-time
 * reminder dialog. Most subscriptions go into the shared disposables container.
 */
package unnamed

import android.annotation.SuppressLint

import com.galtetor.app.App
import com.galtetor.app.sharing.createvault.CreateVaultActivity
import com.galtetor.core.endpoints.sharing.SharedVaultApi

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable

import java.util.concurrent.TimeUnit

/**
 * Presenter for the list of [SharedAlbum]s.
 */
class SharedAlbumsPresenter(
        private val accountManifests: AccountManifestLoader = App.accountStore.accountManifests,
        private val mediaManifests: ManifestRepository2 = App.session.mediaManifests,
        private val analytics: Analytics = App.appConfig,
        private val sharedVaultApi: SharedVaultApi = App.session.sharedVaultApi,
    ) : AlbumListPresenter2() {

        /**
         * Maps every shared manifest through albumMapper, which yields zero or one album each. The
         * albums are collected into one list sorted ascending by order, so orders 2, 0, 1 arrive
         * as 0, 1, 2. The list is delivered on the main thread, along with the album count and the
         * summed file count as analytics properties.
         */
        private fun reloadSortedAlbums() {
            mediaManifests
                .observeSharedManifests()
                .flatMap(albumMapper())
                .toSortedList { first, second -> first.order.compareTo(second.order) }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        if (Logger2.treeCount() > 0) {
                            // The error is logged only when Logger2 reports at least one tree;
                            // either way the view gets no list.
                            Logger2.error(it, "Error loading shared albums")
                        }
                    },
                    onSuccess = {
                        view?.showSharedAlbums(it)

                        val fileCount = it.sumOf { album -> album.album.totalCount }
                        analytics.setUserProperty(AnalyticsKey.SHARING_ALBUM_COUNT.key, it.size)
                        analytics.setUserProperty(AnalyticsKey.SHARING_FILE_COUNT.key, fileCount)
                    })
                .let { disposables.add(it) }
        }

        override fun loadAlbums() {
            // Nothing is loaded without an attached view; albumsView is kept for the invitation
            // callback at the end.
            val albumsView = view ?: return
            sharedVaultApi.listVaults()
                .map { it.toSet() }
                .subscribeTracked(disposables) { availableAlbums ->
                    val previousAvailableVaults = SharingPrefs.getAvailableVaults()
                    // With equal sizes, containment means the sets match. For example, stored {a,
                    // b} against server {a, c} fails containsAll and counts as changed. A size
                    // difference counts as changed without any comparison.
                    val changed = if (availableAlbums.size == previousAvailableVaults.size) {
                        previousAvailableVaults.containsAll(availableAlbums).not()
                    } else true

                    if (changed) {
                        // Saved before reloading, so the next loadAlbums compares against this
                        // list.
                        SharingPrefs.setAvailableVaults(availableAlbums)
                        // This reload is in addition to the unconditional reload further down.
                        reloadSortedAlbums()
                    }
                }

            // Flattens the active events of every shared manifest into one stream.
            val statusObservable = mediaManifests.observeSharedManifests()
                .flatMap { it.observeActiveEvents() }
            
            // Drops the event whose id equals the current user's tracking id and counts the
            // distinct usernames left. toList emits only when the stream completes, so the partner
            // count is set only then. blockingGet runs once per event on the io thread.
            statusObservable
                .filter { it.id != accountManifests.manifestV2Single().blockingGet().unsyncedRecord.trackingId }
                .map { it.username }
                .toList()
                .subscribeOn(SchedulerProvider.io())
                .subscribeBy(
                    onError = {
                        if (Logger2.treeCount() > 0) {
                            Logger2.error(it, "Error recording analytics user property sharing-partner-count")
                        }
                    },
                    onSuccess = { analytics.setUserProperty(AnalyticsKey.SHARING_PARTNER_COUNT.key, it.toSet().size) }
                )
                .let { disposables.add(it) }

            reloadSortedAlbums()

            // With no pending invitation code the chain is null and nothing is subscribed.
            // Otherwise the vault is joined, and the joined vault's manifest is mapped to one
            // album and passed to the view. singleOrError fails when albumMapper yields no album.
            accountManifests.manifestV2Single().blockingGet().unsyncedRecord.invitationCode
                ?.let {
                    SharedVaultManager.joinVault(it)
                }
                ?.doOnSuccess {
                    // The code is cleared only after a successful join, so a failed join keeps it
                    // for the next load.
                    accountManifests.manifestV2Single().blockingGet().unsyncedRecord.invitationCode = null
                }
                ?.flatMap { mediaManifests.getManifestById(it.vault) }
                ?.flatMapObservable(albumMapper())
                ?.singleOrError()
                ?.subscribeOn(SchedulerProvider.computation())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeBy(
                    onError = {
                        if (Logger2.treeCount() > 0) {
                            Logger2.error(it, "Error adding user to a shared album they were invited to")
                        }
                    },
                    onSuccess = { albumsView.onAlbumAdded(it) }
                )
                ?.let { disposables.add(it) }
        }

        /**
         * Ignores item and the two positions beyond checking that they differ. It renumbers every
         * album in the view's current data as 0 to n-1, in list order.
         */
        @SuppressLint("CheckResult")
        override fun onItemMoved(item: Any, from: Int, to: Int) {
            if (from != to) {
                val view = view
                if (view != null) {
                    val data = view.getData()
                    data.toObservable()
                        .subscribeOn(SchedulerProvider.io())
                        .concatMap {
                            // concatMap keeps the manifests in list order, so the zip pairs each
                            // one with its index; the third album gets order 2.
                            mediaManifests.getManifestById(it.sortKey).toObservable()
                        }
                        .zipWith(Observable.range(0, data.count())) { manifest, order -> manifest to order }
                        .subscribeBy(onNext = { (mediaManifest, newOrder) ->
                            synchronized(mediaManifest.lock) {
                                // The update runs under the manifest lock. endUpdate sits in
                                // finally so an exception still closes the update.
                                mediaManifest.beginUpdate(true, 10018)
                                try {
                                    val myRecord = mediaManifest.getRecordById(
                                        accountManifests.manifestV2Single().blockingGet().unsyncedRecord.trackingId
                                    ) as SharedVaultUser?
                                    if (myRecord != null) {
                                        // Only the current user's record is reordered. When that
                                        // record is absent, the update is still begun and ended
                                        // with no change.
                                        myRecord.order = newOrder.toLong()
                                    }
                                } finally {
                                    mediaManifest.endUpdate(null)
                                }
                            }
                        })
                }
            }
        }

        /**
         * Selection changes have no effect on this list.
         */
        override fun onSelectionChanged() {
        }

        override fun refresh() {
            // Refreshing only counts toward the reminder dialog; it does not reload albums.
            showReminderIfDue()
        }

        /**
         * Does nothing when no view is attached.
         */
        fun showCreateVault() {
            view?.startActivity {
                CreateVaultActivity.createIntent(this, CreateVaultActivity.VaultAction.CREATE)
            }
        }

        /**
         * Same screen as showCreateVault, opened in join mode.
         */
        fun showJoinVault() {
            view?.startActivity {
                CreateVaultActivity.createIntent(this, CreateVaultActivity.VaultAction.JOIN)
            }
        }

        /**
         * Once the dialog flag is set, this returns without doing anything. The check needs all
         * three: more than 5 earlier views, over 7 days since the last recorded view, and more
         * than one available vault. For example, a count of 6, a last view 8 days ago and 2 vaults
         * start the check.
         */
        private fun showReminderIfDue() {
            val context = App.instance
            val prefs = context.sharedPreferences()

            if (!prefs.getBoolean("SHARE_REMINDER_DIALOG_SHOWN")) {
                val viewCount = prefs.getInt("SHARE_TAB_VIEW_COUNT")
                if (viewCount > 5 &&
                    System.currentTimeMillis() - prefs.getLong("SHARE_TAB_VIEW_TIME") > REMINDER_INTERVAL_MILLIS &&
                    SharingPrefs.getAvailableVaults().count() > 1
                ) {
                    disposables.add(
                        NewSharedAlbumPrompt.checkAllManifests()
                            .toObservable()
                            .subscribeOn(SchedulerProvider.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(onNext = { eligible ->
                                if (eligible) {
                                    // If the view is gone, the flag stays unset, so the dialog can
                                    // be offered on a later refresh.
                                    val albumsView = view ?: return@subscribeBy
                                    albumsView.showConfirmDialog()
                                    prefs.edit().apply {
                                        putBoolean("SHARE_REMINDER_DIALOG_SHOWN", true)
                                        apply()
                                    }
                                }
                            })
                    )
                }
                // Runs whether or not the check started, so the 7-day gap is measured from the
                // most recent tab view.
                prefs.edit().apply {
                    putInt("SHARE_TAB_VIEW_COUNT", viewCount + 1)
                    putLong("SHARE_TAB_VIEW_TIME", System.currentTimeMillis())
                    apply()
                }
            }
        }

        /**
         * Returns a function that emits the manifest's album, or nothing when there is no view or
         * the vault is left. Each emitted album also adds two long-lived watcher subscriptions to
         * disposables.
         */
        private fun albumMapper(): (MediaManifest) -> Observable<SharedAlbum> =
            { mediaManifest: MediaManifest ->
                val albumObservable: Observable<SharedAlbum> =
                    findAlbumFor(mediaManifest)?.let { album ->
                        val manifestId = mediaManifest.manifestId
                        // The tracking id serves as the user's record id inside the manifest.
                        val username = accountManifests.manifestV2Single().blockingGet().unsyncedRecord.trackingId

                        // The user's own record tells whether the user is still active (not removed)
                        val sharedVaultUser = mediaManifest.getRecordById(username) as SharedVaultUser?
                        val mediaEvent = mediaManifest.getRecordById(manifestId) as MediaEvent?

                        // A missing user record counts as active
                        val activeVaultUser = sharedVaultUser == null || sharedVaultUser.isActive

                        // A visible vault with neither a title nor files is left
                        val vaultStatus = activeVaultUser && !(mediaEvent != null && !mediaEvent.isHidden &&
                            mediaEvent.title.isNullOrEmpty() && mediaManifest.getFileCount() <= 0)

                        // Example: an active user, and a non-hidden event with an empty title and
                        // 0 files, makes vaultStatus false and leads to leaving the vault.
                        if (vaultStatus) {
                            // Refresh the album when its album records change
                            val nameObservable =
                                mediaManifest.recordsFlowable
                                    .ofType<AlbumRecord>()
                                    .map { OptionalValue.of(findAlbumFor(mediaManifest)) }
                                    .subscribeOn(SchedulerProvider.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(onNext = {
                                        it.value?.let { updatedAlbum ->
                                            view?.onAlbumUpdated(manifestId, updatedAlbum)
                                        }
                                    })

                            disposables.add(nameObservable)

                            // React to records changed by manifest events
                            val fileObservable =
                                mediaManifest
                                    .eventsFlowable
                                    .map { it.record }
                                    .subscribeOn(SchedulerProvider.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                        onNext = { record ->
                                            if (record is FolderRecord) {
                                                /**
                                                 * A folder record event removes the entry identified
                                                 * by the manifest id and the record id.
                                                 */
                                                view?.onAlbumRemoved(manifestId, record.id)
                                            } else if (record is MediaEvent) {
                                                findAlbumFor(mediaManifest)?.let {
                                                    view?.onAlbumUpdated(manifestId, it)
                                                }
                                            }
                                        }
                                    )

                            disposables.add(fileObservable)

                            Observable.just(album)
                        } else {
                            // Leaves the vault fire-and-forget; the empty result keeps it out of
                            // the sorted list.
                            SharedVaultManager.leaveVault(
                                manifestId = manifestId,
                                manifestSingle = mediaManifests.getManifestForStorageId(manifestId),
                                defaultSharedFolderName = "",
                                trackingId = username,
                                startImportExportService = {
                                    view?.onImportExport()
                                }
                            ).subscribeAndForget()
                            Observable.empty()
                        }
                    } ?: Observable.empty()

                albumObservable
            }

        /**
         * Null when no view is attached, because the album needs the view's context.
         */
        private fun findAlbumFor(mediaManifest: MediaManifest): SharedAlbum? =
            view?.runInContext { SharedAlbum.fromManifest(mediaManifest, it) }

        companion object {
            /**
             * The minimum gap between tab views before the reminder is checked.
             */
            private val REMINDER_INTERVAL_MILLIS = TimeUnit.DAYS.toMillis(7)
        }
}

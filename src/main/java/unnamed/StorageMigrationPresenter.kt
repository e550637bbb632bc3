/*
 * Feeds a storage migration screen. On attach, it subscribes to several streams and pushes each
 * emission to the matching view method, tracking every subscription in disposables. These streams
 * come from the migration controller, the scoped-storage state, and the account manifest, whose
 * first load is followed by each relevant change. The two handlers each toggle a controller
 * setting and then re-read the cohort config for the view.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.migration.rewrite.RewriteMigrationController
import io.reactivex.Flowable
import io.reactivex.Single
import org.reactivestreams.Publisher

@SuppressLint("RestrictedApi, VisibleForTests")
class StorageMigrationPresenter(private val migrationManager: RewriteMigrationController,
                                private val scopedStorageManager: ScopedStorageMigrationManager,
                                private val accountManifestRepository: AccountManifestLoader)
    : BasePresenter<StorageMigrationView>() {

    override fun attachView(view: StorageMigrationView) {
        super.attachView(view)

        // The emission is destructured into current, total and finished.
        migrationManager.getMigrationState().subscribeTracked(disposables) { (current, total, finished) ->
            view.showFolderAndFileCounts(current, total, finished)
        }

        migrationManager.observeMigrationCounts().subscribeTracked(disposables) { (current, total) ->
            view.showAlbumAndFileCounts(current, total)
        }

        migrationManager.observeMigrationState2().subscribeTracked(disposables) { view.showUpdate(it) }

        val status = scopedStorageManager.getStateSubject()

        // Every emitted status is reduced to its isMigrated flag.
        status.map(SignupStatus::isMigrated)
                .subscribeTracked(disposables, view::showScopedStorageMigrated)

        // The loaded manifest is emitted first, followed by its changes.
        accountManifestRepository.manifestV2Single()
                .flatMapPublisher { Flowable.fromPublisher(observeChanges(it)).startWith(it) }
                .map(::loadAccountFlags)
                .subscribeTracked(disposables) { view.showPlatformStatus(it.first, it.second) }

        // The controller queries run inside fromCallable, so they happen at subscription rather
        // than while the chain is built.
        Single.fromCallable { fetchMigrated(this) }
            .subscribeTracked(disposables) { view.showSharedContent(it) }

        Single.fromCallable { fetchStatus(this) }
            .subscribeTracked(disposables) { view.showCohortSettings(it) }
    }

    /**
     * A safe call on view skips the refresh when no view is attached, but the toggle still
     * happens.
     */
    fun onMigrated() {
        migrationManager.toggleIgnoreSharedContent()
        view?.showCohortSettings(migrationManager.getCohortConfig())
    }

    fun onScopedStorageGranted() {
        migrationManager.toggleBlockLegacyAccess()
        view?.showCohortSettings(migrationManager.getCohortConfig())
    }

    companion object {

        /**
         * Re-emits the same manifest object for each change whose record is an AccountRecord or
         * AppRegistration. All other changes are dropped.
         */
        private fun observeChanges(accountManifest: AccountManager2): Publisher<AccountManager2> {
            return accountManifest.changes()
                    .filter {
                        it.record is AccountRecord || it.record is AppRegistration
                    }
                    .map {
                        accountManifest
                    }
        }

        private fun loadAccountFlags(accountManifest: AccountManager2): Pair<Boolean, Boolean> {
            // Blocks until the records stream completes. The flag is true only when
            // AppRegistrations name two or more distinct platforms, so two registrations for the
            // same platform give false.
            val hasMultiplePlatforms = accountManifest.records()
                    .ofType(AppRegistration::class.java)
                    .toList()
                    .blockingGet()
                    .map(AppRegistration::platform)
                    .distinct()
                    .size > 1
            val profileRecord = accountManifest.profileRecord
            // The vault flag is true when these two profile ids differ.
            val hasMultipleVaults = profileRecord.trackingId2 != profileRecord.couchbaseId2
            return Pair(hasMultiplePlatforms, hasMultipleVaults)
        }

        /**
         * These companion helpers take the presenter as a parameter in order to reach its private
         * migrationManager.
         */
        private fun fetchMigrated(presenter: StorageMigrationPresenter): Boolean {
            return presenter.migrationManager.hasAnyVaultData()
        }

        private fun fetchStatus(presenter: StorageMigrationPresenter): BlockingMigrationCohort {
            return presenter.migrationManager.getCohortConfig()
        }
    }
}

package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.migration.rewrite.RewriteMigrationController
import io.reactivex.Single
import org.reactivestreams.Publisher

@SuppressLint("RestrictedApi, VisibleForTests")
class StorageMigrationPresenter(private val migrationManager: RewriteMigrationController,
                                private val scopedStorageManager: ScopedStorageMigrationManager,
                                private val accountManifestRepository: AccountManifestLoader)
    : BasePresenter<StorageMigrationView>() {

    override fun bindView(view: StorageMigrationView) {
        super.bindView(view)

        // Each subscription is registered in disposables.
        migrationManager.observeMigrationProgress().subscribeTracked(disposables) { (current, total, finished) ->
            view.showMigrationProgress(current, total, finished)
        }

        migrationManager.observeItemProgress().subscribeTracked(disposables) { (current, total) ->
            view.showItemProgress(current, total)
        }

        migrationManager.observeMigrationState2().subscribeNextTracked(disposables) { view.showMigrationState(it) }

        val status = scopedStorageManager.getStateSubject()

        status.map(ScopedStorageState::isMigrated)
                .subscribeNextTracked(disposables, view::showScopedStorageMigrated)

        // blockingGet waits for the manifest on the thread that binds the view.
        accountManifestRepository.manifestV2Single
                .flatMapToFlowable { observeChanges(it) }.v0(accountManifestRepository.manifestV2Single.blockingGet())
                .map(::loadAccountFlags)
                .subscribeTracked(disposables) { view.showAccountFlags(it.first, it.second) }

        // fromCallable defers the vault-data lookup until subscription.
        Single.fromCallable { fetchMigrated(this) }
            .subscribeSuccessTracked(disposables) { view.showHasVaultData(it) }

        Single.fromCallable { fetchStatus(this) }
            .subscribeSuccessTracked(disposables) { view.showCohort(it) }
    }

    fun onMigrated() {
        // After the toggle, the view is shown the updated cohort; view is null when no view is
        // bound.
        migrationManager.toggleIgnoreSharedContent()
        view?.showCohort(migrationManager.getCohortConfig())
    }

    fun onScopedStorageGranted() {
        // The cohort is reread after the toggle so the view reflects the change.
        migrationManager.toggleBlockLegacyAccess()
        view?.showCohort(migrationManager.getCohortConfig())
    }

    companion object {

        private fun observeChanges(accountManifest: AccountManager2): Publisher<AccountManager2> {
            return accountManifest.changes()
                    .O {
                        // Only changes to these two record types can alter the account flags.
                        it.record is AccountManifest || it.record is AppRegistration
                    }
                    .map {
                        // Re-emits the same manifest, so the flags are recomputed from its current
                        // records.
                        accountManifest
                    }
        }

        private fun loadAccountFlags(accountManifest: AccountManager2): Pair<Boolean, Boolean> {
            // This is true when the registrations cover more than one distinct platform, and it
            // blocks while collecting them.
            val hasMultiplePlatforms = accountManifest.records()
                    .ofType(AppRegistration::class.java)
                    .toList()
                    .blockingGet()
                    .map(AppRegistration::getPlatform2)
                    .distinct()
                    .size > 1
            val profileRecord = accountManifest.getProfileRecord()
            // Differing tracking and couchbase ids count as more than one vault.
            val hasMultipleVaults = profileRecord.getTrackingId2() != profileRecord.getCouchbaseId2()
            return Pair(hasMultiplePlatforms, hasMultipleVaults)
        }

        private fun fetchMigrated(presenter: StorageMigrationPresenter): Boolean {
            return presenter.migrationManager.hasAnyVaultData()
        }

        private fun fetchStatus(presenter: StorageMigrationPresenter): BlockingMigrationCohort {
            return presenter.migrationManager.getCohortConfig()
        }
    }
}

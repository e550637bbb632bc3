package unnamed

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File
import java.util.function.Supplier

/**
 * Handler class for loading [AccountManager2] and [ManifestSyncManager].
 */
class AccountManifestLoader(rootAccountV2Directory: File,
                            oldAccountV2Directory: File,
                            deviceInfoProvider: () -> DeviceInfo2) {

  /**
   * Loading V3 also forces V2, because V3 is built on manifestV2Single(); both report to
   * loadedSubject.
   */
  companion object {
    private fun loadManifestV3(loader: AccountManifestLoader): ManifestSyncManager {
      TraceSection.beginSection("accountManifestV3Load")
      val manager = ManifestSyncManager.create(loader.manifestV2Single()).apply { loadManifest() }
      // Every completion of the V3 manager is relayed to getUpdates() subscribers.
      manager.getOnSyncSuccess().subscribe(loader.loadedSubject)
      TraceSection.endSection("accountManifestV3Load")
      return manager
    }

    private fun loadManifestV2(rootDirectory: File,
                               oldDirectory: File,
                               deviceInfoProvider: () -> DeviceInfo2,
                               loader: AccountManifestLoader): AccountManager2 {
      TraceSection.beginSection("accountManifestV2Load")
      // The trace section is closed inside apply, after start() and the subscription, so both are
      // counted in it.
      return AccountsV2SyncManager.create(rootDirectory, oldDirectory, deviceInfoProvider).apply {
        loadManifest()
        updatesObservable.subscribe(loader.loadedSubject)
        TraceSection.endSection("accountManifestV2Load")
      }
    }

    /**
     * Goes through the property so the lazy load runs on whichever thread subscribes to the
     * Single.
     */
    private fun getV3OnDemand(loader: AccountManifestLoader): ManifestSyncManager = loader.manifestV3

    private fun getV2OnDemand(loader: AccountManifestLoader): AccountManager2 = loader.manifestV2
  }

  /**
   * Get V3 account manifest.
   * Loaded lazily on first access.
   */
  val manifestV3: ManifestSyncManager
    get() = manifestV3Holder.value

  /**
   * Async getter for V3 schema manager.
   */
  fun manifestV3Single(): Single<ManifestSyncManager> = Single.fromCallable { getV3OnDemand(this) }

  /**
   * Get V2 account manifest.
   * Loaded lazily on first access.
   */
  val manifestV2: AccountManager2
    get() = manifestV2Holder.value

  /**
   * Async getter for V2 schema manager.
   */
  fun manifestV2Single(): Single<AccountManager2> = Single.fromCallable { getV2OnDemand(this) }

  /**
   * Each manager is built at most once, on first access. The lazy bodies read loadedSubject,
   * declared below, so neither may be forced during construction.
   */
  private val manifestV3Holder = createSynchronizedLazy { loadManifestV3(this) }
  private val manifestV2Holder = createSynchronizedLazy { loadManifestV2(rootAccountV2Directory, oldAccountV2Directory, deviceInfoProvider, this) }
  private val loadedSubject = PublishRelay.create<Unit>()

  /**
   * Returns an observable that relays the updates of the loaded manifests.
   */
  fun getUpdates(): Observable<Unit> = loadedSubject

  /** The V2 manager under the names the app reads it by. */
  fun manifest(): Single<AccountManager2> = manifestV2Single()

  fun latest(): Single<AccountManager2> = manifestV2Single()

  fun current(): Single<AccountManager2> = manifestV2Single()

  fun accountSingle(): Single<AccountManager2> = manifestV2Single()

  fun manifestSingle(): Single<AccountManager2> = manifestV2Single()

  fun getAccountSingle(): Single<AccountManager2> = manifestV2Single()

  fun primary(): Single<AccountManager2> = manifestV2Single()

  fun getAccountManifest(): Single<AccountManager2> = manifestV2Single()

  fun currentAccount(): Single<AccountManager2> = manifestV2Single()

  fun single(): Single<AccountManager2> = manifestV2Single()

  fun accountManifest(): Single<AccountManager2> = manifestV2Single()

  fun account(): Single<AccountManager2> = manifestV2Single()

  /** The loaded V2 manager, for the blocking readers (get() loads it on first use). */
  fun getAccountManifests(): Supplier<AccountManager2> = Supplier { manifestV2 }
}

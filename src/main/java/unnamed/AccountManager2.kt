/*
 * Keeps an account's records in a shared record store: the device's unsynced record, the profile
 * and settings records, email addresses, app registrations and purchase packages. Each change runs
 * under the inherited lock, between beginUpdate and an endUpdate in a finally block, so the update
 * is closed even on an early return or an exception. The getters for the profile, settings,
 * unsynced and own-registration records create the record when it is missing. The sync client is
 * built only once the unsynced record reaches VERIFIED, and its resync signal feeds the relay
 * behind updatesObservable. The observe methods filter the event streams by record type and field
 * key, then drop repeated values.
 */
package unnamed

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Flowable
import io.reactivex.Observable
import okhttp3.OkHttpClient

open class AccountManager2(private val diskIO: RecordStore2?,
                      private val httpClient: OkHttpClient,
                      private val versionCode: Int,
                      private val packageName: String,
                      private val baseSyncUrl: String,
                      private val deviceInfoProvider: () -> DeviceInfo2) : RecordStore() {
    /**
     * Stays null until changeSetStore sees the VERIFIED state. After that the same client is kept,
     * because nothing shown sets it back to null.
     */
    private var syncEngine: SyncNetworkClient? = null
    /**
     * Holds the id of this install's own AppRegistration, so getOwnAccountRecord can skip a full
     * scan. It is cleared when the record under that id no longer matches.
     */
    private var cachedOwnKey: String? = null
    /**
     * The provider runs at most once, on the first read of deviceInfoValue.
     */
    private val deviceInfo = lazy {
        deviceInfoProvider()
    }
    /**
     * Forwards the sync client's resync signal. A PublishRelay does not replay, so only current
     * subscribers see an emission.
     */
    private val updates: PublishRelay<Unit> = PublishRelay.create()

    override val manifestStore get() = diskIO

    /**
     * Each lambda reads the unsynced record under the lock when it is called, so the signer always
     * uses the current id, key and token, not copies taken at creation.
     */
    fun createAccountAuth() = RequestSigner({
        synchronized(lock) {
            unsyncedRecord.applicationId
        }
    }, {
        synchronized(lock) {
            unsyncedRecord.privateKey
        }
    }, {
        synchronized(lock) {
            unsyncedRecord.authToken
        }
    })

    /**
     * Returns null until the account is verified. The first call after that builds the client,
     * connects its resync signal to the relay and caches it. Later calls return the cached
     * instance.
     */
    override val changeSetStore: SyncNetworkClient? get() {
        val unsynced = unsyncedRecord
        if (syncEngine == null) {
            if (unsynced.localState == LoginStage.VERIFIED) {
                val engine = SyncNetworkClient(this, recordFactory, RecordDataCodec, UserLogClient(httpClient, createAccountAuth(), baseSyncUrl))
                engine.resyncSignal.subscribe(updates)

                syncEngine = engine
            }
        }

        return syncEngine
    }

    companion object {
        private const val ACCOUNT_KEY = "001"
        private const val SETTINGS_KEY = "002"

        /**
         * Turns a stored type code into an empty record of the matching class. An unknown code,
         * such as 42, is logged and returned as UnrecognizedRecord(42) instead of failing the
         * load.
         */
        val recordFactory: (Int) -> FieldRecord = {
            when (it) {
                1 -> AccountRecord()
                20 -> SettingsRecord()
                98 -> UnsyncedDataRecord()
                5 -> AccountEmail2()
                6 -> AppRegistration()
                7 -> PackageEntry()
                30 -> MediaEvent()
                31 -> SharedVaultUser()
                else -> {
                    ErrorLogger.log("AccountManifest: Unknown account record type $it")
                    UnrecognizedRecord(it)
                }
            }
        }

        /**
         * Booleans sort false first, so primary addresses lead, then verified ones, then those
         * without an error, with email and then id breaking ties. A primary unverified address
         * therefore sorts ahead of a non-primary verified one.
         */
        val recordOrder: Comparator<AccountEmail2> = compareBy(
                { !it.isPrimary },
                { !it.isVerified },
                { it.hasError },
                { it.email },
                { it.id }
        )
    }

    val otherDeviceDescriptions get(): Set<String> {
        val ownApplicationId = unsyncedRecord.applicationId
        val ownDeviceId = unsyncedRecord.deviceId

        // Both ids must differ, so a registration sharing either the application id or the device
        // id is left out. The set merges equal descriptions.
        return recordsObservable
                .ofType(AppRegistration::class.java)
                .filter { it.applicationId != ownApplicationId && it.deviceId != ownDeviceId }
                .toList()
                .blockingGet().map { it.deviceDescription }
                .toSet()
    }

    /**
     * Promotes a verified, non-primary address that matches case-insensitively to primary. Returns
     * false, with nothing changed, when no such address exists. The update is closed with the PIN
     * in both cases.
     */
    fun verifyPinForEmail(email: String, pin: String): Boolean {
        synchronized(lock) {
            beginUpdate(true, 10000)

            try {
                val emailRecord = recordsObservable.ofType(AccountEmail2::class.java).filter {
                    it.email.equals(email, ignoreCase = true) && !it.isPrimary && it.isVerified
                }.blockingFirst(null)

                if (emailRecord == null) {
                    return false
                } else {
                    // Demotes the current primary entries first, leaving emailRecord as the primary.
                    recordsObservable.ofType(AccountEmail2::class.java).filter {
                        it !== emailRecord && it.isPrimary
                    }.blockingSubscribe {
                        it.isPrimary = false
                    }

                    emailRecord.isPrimary = true
                    return true
                }
            } finally {
                endUpdate(pin)
            }
        }
    }

    val updatesObservable: Observable<Unit> get() = updates

    /**
     * With no stored addresses, a primary one is created from the settings' stored email only when
     * createIfNecessary is true and that email isn't blank. The lazy read, together with the
     * short-circuit, means the settings record is read only in that case. Pass null as the
     * comparator to keep store order. Lists with fewer than two entries are never sorted.
     */
    fun getEmailRecords(createIfNecessary: Boolean = false, pin: String?, comparator: Comparator<AccountEmail2>? = recordOrder): List<AccountEmail2> {
        synchronized(lock) {
            beginUpdate(true, 10002)

            try {
                val emails = recordsObservable.ofType(AccountEmail2::class.java).toList().blockingGet()
                val storedEmail = lazy(LazyThreadSafetyMode.NONE) { settingsRecord.storedEmail }

                val list = if (emails.isEmpty()) {
                    if (createIfNecessary && storedEmail.value.isNotBlank()) {
                        listOf(createAccount(storedEmail.value, pin, primary = true))
                    } else {
                        listOf()
                    }
                } else {
                    emails
                }

                return if (comparator != null && list.size > 1) {
                    list.sortedWith(comparator)
                } else {
                    list
                }
            } finally {
                endUpdate(null)
            }
        }
    }

    /**
     * Takes no lock and opens no update, so callers here call it inside their own update. When
     * primary is false, isPrimary is left at its default, and other primaries are never demoted.
     */
    fun createAccount(email: String, pin: String?, primary: Boolean): AccountEmail2 {
        val emailRecord = AccountEmail2()
        emailRecord.regenerateId()
        emailRecord.email = email

        if (primary) {
            emailRecord.isPrimary = true
        }

        addRecord(emailRecord, pin)

        return emailRecord
    }

    /**
     * Returns false when any address already matches case-insensitively. The new address becomes
     * primary only if no email record exists yet, so the first registration is primary and later
     * ones are not.
     */
    fun registerAccount(email: String, pin: String?): Boolean {
        synchronized(lock) {
            beginUpdate(true, 10000)

            try {
                return if (findRecordByEmail(email) == null) {
                    createAccount(email, pin, !recordsObservable.any { it is AccountEmail2 }.blockingGet())
                    true
                } else {
                    false
                }
            } finally {
                endUpdate(pin)
            }
        }
    }

    /**
     * Only an unverified address matching `from` can be changed. Verification is restarted with
     * the PIN, the error is cleared and the trimmed new address is stored.
     */
    fun changeEmail(from: String, to: String, pin: String): Boolean {
        synchronized(lock) {
            beginUpdate(true, 10000)

            try {
                val emailRecord = recordsObservable.ofType(AccountEmail2::class.java).filter { it.email.equals(from, ignoreCase = true) && !it.isVerified }.blockingFirst(null)

                if (emailRecord == null) {
                    return false
                } else {
                    emailRecord.tryStartVerification(pin)
                    emailRecord.error = AccountEmail2.EmailError.NO_ERROR
                    emailRecord.email = to.trim()

                    return true
                }
            } finally {
                endUpdate(pin)
            }
        }
    }

    /**
     * Fetches the profile record under ACCOUNT_KEY, or creates and adds a new one when the lookup
     * finds none.
     */
    val profileRecord
        get(): AccountRecord {
            synchronized(lock) {
                var l = getRecordById<AccountRecord>(ACCOUNT_KEY)

                if (l == null) {
                    l = AccountRecord()
                    l.regenerateId()

                    addRecord(l)
                }

                return l
            }
        }

    /**
     * Fetches the settings record under SETTINGS_KEY, or creates and adds a new one when the
     * lookup finds none.
     */
    val settingsRecord
        get(): SettingsRecord {
            synchronized(lock) {
                var record = getRecordById<SettingsRecord>(SETTINGS_KEY)

                if (record == null) {
                    record = SettingsRecord()
                    record.regenerateId()

                    addRecord(record)
                }

                return record
            }
        }

    fun observeAuthFlag(): Flowable<Boolean> {
        // Emits only for settings changes whose change map holds field key 16.
        // distinctUntilChanged drops repeats of the same flag value.
        return eventsFlowable.filter { it.record is SettingsRecord && it.changes.containsKey(16L) }.map { (it.record as SettingsRecord).authFlag }.distinctUntilChanged()
    }

    fun observeSettingsFlag(): Flowable<Boolean> {
        return eventsFlowable.filter { it.record is SettingsRecord && it.changes.containsKey(18L) }.map { (it.record as SettingsRecord).settingsFlag }.distinctUntilChanged()
    }

    fun observeSpaceSaverEnabled(): Flowable<Boolean> {
        return changes().filter { it.record is SettingsRecord && it.changes.containsKey(15L) }.map { (it.record as SettingsRecord).isSpaceSaverEnabled }.distinctUntilChanged()
    }

    fun observeSyncEnabled(): Flowable<Boolean> {
        return changes().filter { it.record is SettingsRecord && it.changes.containsKey(12L) }.map { (it.record as SettingsRecord).isSyncEnabled }.distinctUntilChanged()
    }

    fun observeRecordLists(): Flowable<List<Int>> {
        // Emits accountFeatures2 when field 7 of the account record changes. Lists that compare
        // equal are dropped as repeats.
        return eventsFlowable.filter { it.record is AccountRecord && it.changes.containsKey(7L) }.map { (it.record as AccountRecord).accountFeatures2 }.distinctUntilChanged()
    }

    fun distinctAccountIds(): Flowable<Int> {
        // Emits primaryManifestSyncQuota2 whenever field 8 of the account record changes to a new
        // value.
        return eventsFlowable.filter { it.record is AccountRecord && it.changes.containsKey(8L) }.map { (it.record as AccountRecord).primaryManifestSyncQuota2 }.distinctUntilChanged()
    }

    /** The records in the accessor form some readers use. */
    @JvmName("profileRecordNow")
    fun getProfileRecord(): AccountRecord = profileRecord

    @JvmName("settingsRecordNow")
    fun getSettingsRecord(): SettingsRecord = settingsRecord

    @JvmName("unsyncedRecordNow")
    fun getUnsyncedRecord(): UnsyncedDataRecord = unsyncedRecord

    /**
     * The fast path reuses the cached id if it still points to an AppRegistration with this
     * install's application id. Otherwise the cache is cleared, the store is searched by
     * application id, and a registration is built from the unsynced record if none is found.
     * Either way the id is cached again.
     */
    fun getOwnAccountRecord(): AppRegistration {
        synchronized(lock) {
            val ownApplicationId = unsyncedRecord.applicationId
            val key = cachedOwnKey

            if (key != null) {
                val cachedRecord = getRecordById<FieldRecord>(key)
                if (cachedRecord is AppRegistration && cachedRecord.applicationId == ownApplicationId) {
                    if (cachedRecord.deviceDescription != deviceInfoValue.describe()) {
                        // JVM monitors are reentrant, so taking the same lock again here does not
                        // block. The description is refreshed only when it differs from the
                        // current device info.
                        synchronized(lock) {
                            beginUpdate(true, 10004)

                            try {
                                cachedRecord.deviceDescription = deviceInfoValue.describe()
                            } finally {
                                endUpdate(null)
                            }
                        }
                    }

                    return cachedRecord
                }
            }

            cachedOwnKey = null

            var registration = recordsObservable.ofType(AppRegistration::class.java).filter { it.applicationId == ownApplicationId }.blockingFirst(null)

            if (registration == null) {
                registration = AppRegistration.fromDataRecord(unsyncedRecord, versionCode, packageName, deviceInfoValue.describe())

                addRecord(registration)
            }

            cachedOwnKey = registration.id

            return registration
        }
    }

    /**
     * Reads and writes the manifest version kept on the unsynced record. The setter opens no
     * update itself.
     */
    override var revision: Long
        get() = unsyncedRecord.manifestVersion
        set(n) {
            unsyncedRecord.manifestVersion = n
        }

    // Passes every stored record through touch() within a single update.
    fun touchAllRecords() {
        // All records are marked changed within a single update.
        synchronized(lock) {
            beginUpdate(true, 10000)

            try {
                recordsObservable.blockingSubscribe {
                    markRecordChanged(it)
                }
            } finally {
                endUpdate(null)
            }
        }
    }

    override fun onManifestLoaded() {
        super.onManifestLoaded()
        refreshAfterChange()
    }

    /**
     * Drops the stored purchase packages in one update signed with the PIN, so the next sync brings
     * back only the purchases the server still verifies.
     */
    fun restorePurchases(appPinSource: String?) {
        synchronized(lock) {
            beginUpdate(true, 10003)

            try {
                // The purchase packages are gathered into a list first, so removal starts only
                // after the record stream has been read in full.
                recordsObservable.ofType(PackageEntry::class.java).toList().blockingGet().forEach { removeRecord(it) }
            } finally {
                endUpdate(appPinSource)
            }
        }
    }

    /**
     * Takes no lock. Returns the first case-insensitive match, or null.
     */
    fun findRecordByEmail(email: String): AccountEmail2? {
        return recordsObservable.ofType(AccountEmail2::class.java).filter {
            it.email.equals(email, ignoreCase = true)
        }.blockingFirst(null)
    }

    /**
     * Counts distinct device ids across registrations, so three registrations from two devices
     * give 2. Any exception during the count gives -1.
     */
    val deviceCount get(): Long {
        return runCatching {
            recordsObservable.ofType(AppRegistration::class.java).map {
                it.deviceId
            }.distinct().count().blockingGet()
        }.getOrNull() ?: -1
    }

    fun hasFeature(feature: PremiumFeature2): Boolean {
        return profileRecord.hasFeature(feature, unsyncedRecord.isSignedIn())
    }

    /**
     * Reading the getters creates any missing base records. It also writes the current build
     * number to this install's registration and clears the package selection for packageName.
     */
    fun refreshAfterChange() {
        // Make sure the base records exist.
        profileRecord
        unsyncedRecord

        getOwnAccountRecord().buildNumber = versionCode

        clearPackageSelection(packageName)
    }

    val deviceInfoValue get() = deviceInfo.value

    val isVerified get() = unsyncedRecord.localState == LoginStage.VERIFIED

    /**
     * Does nothing unless the account is verified. Otherwise it marks the account as needing a new
     * login and resets its features in one update.
     */
    fun purgeVerifiedAccount() {
        if (isVerified) {
            synchronized(lock) {
                beginUpdate(true, 10000)

                try {
                    unsyncedRecord.markNeedsRelogin()
                    profileRecord.resetAccountFeatures()
                } finally {
                    endUpdate(null)
                }
            }
        }
    }

    /**
     * Stored under a fixed id. When it is missing it is created from the device's installation
     * info, which also triggers the one-time device info lookup.
     */
    val unsyncedRecord: UnsyncedDataRecord
        get() {
            synchronized(lock) {
                var record = getRecordById<UnsyncedDataRecord>("__unsynced_record")

                if (record == null) {
                    record = UnsyncedDataRecord.createRecord(deviceInfoValue.installationInfo())

                    addRecord(record)
                }

                return record
            }
        }
}

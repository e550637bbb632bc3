/*
 * Tracks email addresses that are added to an account manifest until they are verified, and
 * exposes Rx streams for email UI state and account status. addEmail and replaceEmail register an
 * address and mark it pending. subscribeManifest turns manifest field changes into status events
 * on a relay, and updateEmailStatus waits on that relay while it syncs the manifest once a second.
 * Pending addresses and new-to-old replacement pairs are kept in memory and mirrored to shared
 * preferences by persistState, and cleanUpPendingEmails reads them back to drop unconfirmed
 * addresses or the addresses a confirmed one replaced. Going to background with pending addresses
 * starts a one-minute timer that removes unverified pending records, and returning to foreground
 * cancels it.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.galtetor.core.rewrite.redesign.EmailAlreadyInUseException
import com.galtetor.core.rewrite.redesign.EmailDeliveryException
import com.galtetor.core.rewrite.redesign.EmailInvalidException
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The constructor registers the instance as a foreground listener, so onForeground and
 * onBackground can fire from creation on. appPinSource is called again at each use rather than
 * captured once, and may yield null.
 */
class EmailVerificationManager(
    private val context: Context,
    private val accountManifestRepository: AccountManifestRepository,
    private val premiumStatus: PremiumStatus,
    private val appPinSource: () -> String?,
    override val id: String = "pvAccountManager"
) : ForegroundTracker.ForegroundListener {

    /**
     * Each event is an address with its converted status and error, published by the listeners in
     * subscribeManifest and awaited by updateEmailStatus. A PublishRelay does not replay, so a
     * waiter only sees events emitted after it subscribes.
     */
    private val statusEvents = PublishRelay.create<Triple<String, EmailStatus, EmailError>>()
    /**
     * Holds addresses that were added but are not yet confirmed. It is saved under PENDING by
     * persistState.
     */
    private val pendingEmails = mutableSetOf<String>()
    /**
     * Lazy, so the preferences are first opened when prefs is read rather than at construction.
     */
    private val prefsLazy = lazy { context.sharedPreferences("account_prefs") }
    val prefs: SharedPreferences get() = prefsLazy.value
    /**
     * Maps a new address to the old address it is meant to replace. The old record is removed once
     * the new one is verified.
     */
    private val emailReplacements: MutableMap<String, String> = mutableMapOf()
    private val disposables = CompositeDisposable()
    /**
     * Holds the background removal timer so that onForeground can cancel it.
     */
    private var pollDisposable: Disposable? = null

    init {
        ForegroundTracker.addListener(this, true)
    }

    /**
     * The manifest listeners are reset on each call. An address that is already pending skips
     * registration and has its verification started again. Either way it ends up pending and the
     * state is persisted before the record is mapped to UI state.
     */
    fun addEmail(emailAddress: String): Single<EmailUiState> {
        return accountManifestRepository.accountManifest()
            .map { accountManifest ->
                subscribeManifest(accountManifest)
                // Example: the first call for an address is not pending, so registerAccount runs,
                // and a false result fails the Single with EmailAlreadyInUseException. A second
                // call for the same address skips this check.
                if (emailAddress !in pendingEmails && !accountManifest.registerAccount(emailAddress, appPinSource())) {
                    throw EmailAlreadyInUseException()
                }
                // A record missing even after registration fails the Single rather than returning
                // empty state.
                val emailRecord = accountManifest.findRecordByEmail(emailAddress)
                    ?: throw IllegalStateException("Email record not found!")
                // An address that is still pending gets its verification link again
                if (emailAddress in pendingEmails) {
                    emailRecord.tryStartVerification(appPinSource().orEmpty())
                }
                pendingEmails.add(emailAddress)
                persistState()
                emailRecord.toEmailUiState()
            }
    }

    /**
     * One-shot lookup. An unknown address fails the Single.
     */
    fun getEmailAccount(emailAddress: String): Single<EmailUiState> {
        return accountManifestRepository.accountManifest()
            .map { accountManifest ->
                accountManifest.findRecordByEmail(emailAddress)?.toEmailUiState()
                    ?: throw IllegalStateException("Email record not found1")
            }
    }

    /**
     * Emits the full list again each time any email record is added, changed or removed.
     */
    fun getEmailAccounts(): Flowable<List<EmailUiState>> {
        return accountManifestRepository.accountManifest().flatMapToFlowable { accountManifest ->
            emailRecordsFlow(accountManifest, appPinSource())
                .map { emailRecords ->
                    // Unconfirmed addresses that are still pending stay hidden
                    emailRecords
                        .filterNot { !it.isVerified && it.email in pendingEmails }
                        .map { it.toEmailUiState() }
                }
        }
    }

    /**
     * Emits the profile record first, then every changed AccountRecord, each mapped to status,
     * days left and upgrade eligibility.
     */
    fun getAccountStatuses(): Flowable<AccountStatusInfo> {
        return accountManifestRepository.accountManifest().flatMapToFlowable { accountManifest ->
            accountManifest.changes()
                .filter { it.record is AccountRecord }
                .map { it.record as AccountRecord }
                .startWith(accountManifest.profileRecord)
                .map { accountRecord ->
                    val daysRemaining = when (accountRecord.accountStatus2) {
                        // Example: PRO with 12 remaining days gives 12, PREMIUM with unknown days
                        // gives -1, and BASIC gives -1.
                        AccountStatus.PREMIUM,
                        AccountStatus.FREE_PREMIUM,
                        AccountStatus.PREMIUM_UNLIMITED,
                        AccountStatus.SHARED_PREMIUM,
                        AccountStatus.PRO,
                        AccountStatus.FREE_PRO ->
                            premiumStatus.remainingDays ?: -1

                        else -> -1
                    }
                    // Only a BASIC account with no pending payment, on a brand that sells premium,
                    // can upgrade.
                    val canUpgrade = AppBrand.brand.canBuyPremium() &&
                        !accountRecord.hasPendingPayment2 &&
                        accountRecord.accountStatus2 == AccountStatus.BASIC
                    AccountStatusInfo(accountRecord.accountStatus2, daysRemaining, canUpgrade)
                }
        }
    }

    /**
     * Fails the Single if no record is marked primary, because first throws when nothing matches.
     */
    fun getPrimaryEmail(): Single<EmailUiState> {
        return accountManifestRepository.accountManifest().flatMap { accountManifest ->
            val primaryEmailRecord = accountManifest.getEmailRecords(true, appPinSource())
                .first { it.isPrimary }
            Single.just(primaryEmailRecord.toEmailUiState())
        }
    }

    /**
     * Completes at once if the record already has the wanted status. Otherwise it keeps syncing
     * until a matching event for the address arrives, and it has no timeout of its own.
     */
    fun updateEmailStatus(emailAddress: String, status: EmailStatus, applyErrors: Boolean = false): Completable {
        return accountManifestRepository.accountManifest()
            .map { accountManifest ->
                val record = accountManifest.findRecordByEmail(emailAddress)
                    ?: throw IllegalStateException("Email record not found!")
                accountManifest to record
            }
            .flatMapCompletable { (accountManifest, record) ->
                if (record.status.toEmailStatus() == status) {
                    // A pending address found already verified is cleared here, because no change
                    // event will report it again.
                    if (record.email in pendingEmails &&
                        record.status == AccountEmail2.VerificationStatus.VERIFIED
                    ) {
                        removePendingEmail(accountManifest, record)
                    }
                    Completable.complete()
                } else {
                    // The relay only carries events from these listeners, so they must be active
                    // before the wait starts.
                    subscribeManifest(accountManifest)
                    // Without applyErrors, only a matching status ends the wait, and error fields
                    // are ignored.
                    val statusReached = if (!applyErrors) {
                        statusEvents.filter { it.first == emailAddress && it.second == status }
                    } else {
                        // Delivery errors reported for the address end the wait with an exception
                        statusEvents
                            .filter { it.first == emailAddress }
                            .flatMap { event ->
                                if (event.third == EmailError.NONE) {
                                    Observable.just(event)
                                } else {
                                    // USED_ON_ANOTHER_ACCOUNT maps to EmailAlreadyInUseException,
                                    // DELIVERY maps to EmailDeliveryException, and any other
                                    // non-NONE error maps to EmailInvalidException. Because
                                    // takeUntil passes on errors from its trigger, the returned
                                    // Completable then fails.
                                    Observable.error<Triple<String, EmailStatus, EmailError>>(
                                        when (event.third) {
                                            EmailError.USED_ON_ANOTHER_ACCOUNT -> EmailAlreadyInUseException()
                                            EmailError.DELIVERY -> EmailDeliveryException()
                                            else -> EmailInvalidException()
                                        }
                                    )
                                }
                            }
                            .filter { it.second == status }
                    }
                    // Refresh the manifest every second until the wanted status arrives
                    Observable.interval(1000L, TimeUnit.MILLISECONDS)
                        .map { accountManifest.changeSetStore?.syncBlocking(5L, TimeUnit.SECONDS, appPinSource()) }
                        .takeUntil(statusReached)
                        .ignoreElements()
                }
            }
    }

    /**
     * Only unverified records are deleted, and verified ones are left in place.
     */
    fun removeEmail(emailAddress: String): Completable {
        return accountManifestRepository.accountManifest()
            .map { accountManifest ->
                accountManifest.findRecordByEmail(emailAddress)?.also { emailRecord ->
                    if (!emailRecord.isVerified) {
                        // The lock wraps the begin and end update pair, and finally ensures
                        // endUpdate runs even if the removal throws.
                        synchronized(accountManifest.lock()) {
                            accountManifest.beginUpdate(true, 10003)
                            try {
                                accountManifest.removeRecord(emailRecord.id)
                            } finally {
                                accountManifest.endUpdate(null)
                            }
                        }
                    }
                }
            }
            .ignoreElement()
    }

    /**
     * The mapping is stored before addEmail so that verifying the new address later removes the
     * old record. It reaches preferences only when addEmail's persistState runs.
     */
    fun replaceEmail(oldEmailAddress: String, newEmailAddress: String): Single<EmailUiState> {
        emailReplacements[newEmailAddress] = oldEmailAddress
        return addEmail(newEmailAddress)
    }

    fun resendVerification(emailAddress: String): Completable {
        return accountManifestRepository.accountManifest().flatMapCompletable { accountManifest ->
            val emailRecord = accountManifest.findRecordByEmail(emailAddress)
            // Fails when there is no record or when tryStartVerification reports false.
            if (emailRecord == null || !emailRecord.tryStartVerification(appPinSource().orEmpty())) {
                throw IllegalArgumentException("Verification link could not be re-send!")
            }
            // Waits for PENDING and turns reported delivery errors into exceptions. A record
            // already PENDING completes immediately.
            updateEmailStatus(emailAddress, EmailStatus.PENDING, true)
        }
    }

    /**
     * Works from the persisted preferences instead of the in-memory collections, so state from an
     * earlier process is handled. The manifest is synced first so that verification results are
     * current.
     */
    fun cleanUpPendingEmails() {
        accountManifestRepository.accountManifest()
            .map { accountManifest ->
                accountManifest.changeSetStore?.syncBlocking(5L, TimeUnit.SECONDS, appPinSource())
                accountManifest
            }
            .subscribeSingle { accountManifest ->
                val storedPending = (prefs.getString(PENDING, "") ?: "")
                    .split(";")
                    .filter { it.isNotBlank() }
                // Example: "new@x:old@y;bad" gives one pair from new@x to old@y, because entries
                // without exactly one colon are dropped.
                val storedReplacements = (prefs.getString(REPLACEMENT, "") ?: "")
                    .split(";")
                    .map { it.split(":") }
                    .filter { it.size == 2 }
                    .associate { it[0] to it[1] }
                synchronized(accountManifest.lock()) {
                    accountManifest.beginUpdate(true, 10003)
                    try {
                        for (email in storedPending) {
                            // Addresses that no longer have a record are skipped.
                            val emailRecord = accountManifest.findRecordByEmail(email) ?: continue
                            // Unconfirmed addresses are dropped, confirmed ones drop the address they replaced
                            if (!emailRecord.isVerified) {
                                accountManifest.removeRecord(emailRecord)
                                continue
                            }
                            // A confirmed address that replaced another removes the old address's
                            // record.
                            storedReplacements[emailRecord.email]?.let { oldEmailAddress ->
                                accountManifest.findRecordByEmail(oldEmailAddress)?.let {
                                    accountManifest.removeRecord(it)
                                }
                            }
                        }
                    } finally {
                        accountManifest.endUpdate(null)
                    }
                }
                // Clearing both collections and then persisting removes both preference keys.
                pendingEmails.clear()
                emailReplacements.clear()
                persistState()
            }
    }

    /**
     * Coming back before the 60 seconds pass cancels the pending removal.
     */
    override fun onForeground() {
        pollDisposable?.dispose()
    }

    /**
     * Does nothing when nothing is pending. The timer removes every unverified pending record in
     * one locked update, and pendingEmails is not cleared here.
     */
    override fun onBackground() {
        if (pendingEmails.isNotEmpty()) {
            pollDisposable = Single.timer(60000L, TimeUnit.MILLISECONDS)
                .flatMap { accountManifestRepository.accountManifest() }
                .subscribeSingle { accountManifest ->
                    synchronized(accountManifest.lock()) {
                        accountManifest.beginUpdate(true, 10003)
                        try {
                            for (email in pendingEmails) {
                                val emailRecord = accountManifest.findRecordByEmail(email)
                                if (emailRecord != null && !emailRecord.isVerified) {
                                    accountManifest.removeRecord(emailRecord.id)
                                }
                            }
                        } finally {
                            accountManifest.endUpdate(null)
                        }
                    }
                    // Stops the change listeners that subscribeManifest started.
                    disposables.clear()
                }
        }
    }

    /**
     * Each added, changed or removed email record triggers a fresh read of the whole list.
     */
    fun emailRecordsFlow(accountManifest: AccountManifest, appPin: String?): Flowable<List<EmailRecord>> {
        return Flowable
            .merge(
                accountManifest.recordsFlowable
                    .filter { it is EmailRecord },
                accountManifest.changes()
                    .filter { it.record is EmailRecord }
                    .map { it.record },
                accountManifest.removedRecordsFlowable
                    .filter { it is EmailRecord }
            )
            .map { it.id }
            .startWith("") // Needed so flow will call to get list even if no items have changed
            .map {
                // The triggering id is unused, so a batch of N changes yields N full lists.
                accountManifest.getEmailRecords(true, appPin)
            }
    }

    /**
     * Clearing first keeps repeated calls from stacking duplicate listeners. One listener
     * publishes status events, and the other prunes removed addresses from the pending set.
     */
    fun subscribeManifest(accountManifest: AccountManifest) {
        disposables.clear()
        accountManifest.changes()
            .filter { it.record is EmailRecord }
            .subscribeFlowableTracked(disposables) { change ->
                val emailRecord = change.record as EmailRecord
                // Field 12 holds the verification status, field 13 the delivery error
                if (change.changes.containsKey(12L) || change.changes.containsKey(13L)) {
                    // When only one field changed, the other falls back to the record's current
                    // value. For example, a change to 13 alone keeps the record's stored status.
                    val verificationStatus = (change.changes[12L]?.newValue as? Int)
                        ?.let { AccountEmail2.VerificationStatus.fromValue(it) }
                        ?: emailRecord.status
                    val deliveryError = (change.changes[13L]?.newValue as? Int)
                        ?.let { AccountEmail2.EmailError.fromValue(it) }
                        ?: emailRecord.error
                    // The pending entry is cleared before the event is published, so a waiter
                    // resumes after the old record is already gone.
                    if (emailRecord.email in pendingEmails &&
                        verificationStatus == AccountEmail2.VerificationStatus.VERIFIED
                    ) {
                        removePendingEmail(accountManifest, emailRecord)
                    }
                    statusEvents.accept(
                        Triple(emailRecord.email, verificationStatus.toEmailStatus(), deliveryError.toEmailError())
                    )
                }
            }
        // An address leaves the pending set only when no record with it remains. remove returns
        // true only if it was present, so state is persisted only on a real change.
        accountManifest.removedRecordsFlowable
            .filter { it is EmailRecord }
            .map { it as EmailRecord }
            .subscribeFlowableTracked(disposables) { emailRecord ->
                if (accountManifest.findRecordByEmail(emailRecord.email) == null &&
                    pendingEmails.remove(emailRecord.email)
                ) {
                    persistState()
                }
            }
    }

    /**
     * Besides un-pending the address, this deletes the record of the address it replaced, if any,
     * and drops the mapping.
     */
    fun removePendingEmail(accountManifest: AccountManifest, emailRecord: EmailRecord) {
        pendingEmails.remove(emailRecord.email)
        emailReplacements[emailRecord.email]?.let { original ->
            accountManifest.findRecordByEmail(original)?.let {
                accountManifest.removeRecord(it)
            }
        }
        emailReplacements.remove(emailRecord.email)
        persistState()
    }

    /**
     * Writes each collection as a ";"-joined string, or removes the key when the collection is
     * empty. For example, a replacement from new@x to old@y is stored as "new@x:old@y".
     */
    fun persistState() {
        prefs.edit().apply {
            if (pendingEmails.isEmpty()) {
                remove(PENDING)
            } else {
                putString(PENDING, pendingEmails.joinToString(";"))
            }
            if (emailReplacements.isEmpty()) {
                remove(REPLACEMENT)
            } else {
                putString(REPLACEMENT, emailReplacements.entries.joinToString(";") { (key, value) ->
                    "$key:$value"
                })
            }
            // commit writes synchronously on the calling thread.
            commit()
        }
    }

    /**
     * Preference keys shared by persistState and cleanUpPendingEmails.
     */
    companion object {
        private const val PENDING = "pending_emails"
        private const val REPLACEMENT = "email_replacements"
    }

}

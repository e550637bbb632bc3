/*
 * Drives the vault sharing settings screen for one manifest id: it shows the vault's owner, name
 * and active members, then keeps them current from the manifest's change stream. Once bindView is
 * called, three subscriptions start, each tied to the view's lifecycle events. The initial load
 * and the change stream both write ownerId, which is compared with this account's trackingId to
 * decide whether inviting is allowed. Leaving is handed to SharedVaultManager, and renaming writes
 * the new name inside a manifest transaction.
 */
package com.galtetor.app.sharing.settings

import com.galtetor.app.App
import com.galtetor.app.main.MainActivity
import com.galtetor.app.sharing.invite.VaultInviteActivity
import com.galtetor.app.sharing.settings.SharingSettingsView.VaultMember
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import unnamed.Analytics2
import unnamed.AnalyticsEvent2
import unnamed.RecordChanges
import unnamed.Logger2
import unnamed.MediaEvent
import unnamed.MediaManifests
import unnamed.Presenter
import unnamed.RxUtils
import unnamed.Schedulers2
import unnamed.SharingPrefs
import unnamed.SharedVaultManager
import unnamed.ShareUser

/**
 * trackingId is resolved with blockingGet when it is not passed in, so constructing the presenter
 * with defaults blocks the caller until the account manifest is available.
 */
class SharingSettingsPresenter(private val manifestId: String,
                               private val mediaManifests: MediaManifests = App.session.mediaManifests(),
                               private val trackingId: String = App.accountStore.manifestRepository().accountManifest().blockingGet().unsyncedRecord.trackingId,
                               private val analytics: Analytics2 = App.appConfig) : Presenter<SharingSettingsView>() {

    /**
     * The one manifest source is shared by every subscription in bindView and by renameVault.
     */
    private val manifest = mediaManifests.getManifestById(manifestId)
    /**
     * Starts empty and is overwritten by the first MediaEvent seen, either from the initial load
     * or from the change stream.
     */
    private var ownerId: String = ""
        set(value) {
            field = value
        }

    override fun bindView(view: SharingSettingsView) {
        super.bindView(view)

        // The snapshot is collected into one list so the view gets a single emission. For example,
        // records [MediaEvent owned by A, active user b, inactive user c] give showOwnership(A,
        // trackingId, A == trackingId) and a members list of [b] only.
        RxUtils.bindObservable(
                manifest.subscribeOn(Schedulers2.background())
                        .flatMapObservable { it.records() }
                        .filter { it is MediaEvent || it is ShareUser }
                        .toList()
                        .toObservable()
                        .observeOn(AndroidSchedulers.mainThread()),
                view.lifecycleEvents())
                .subscribeBy(onNext = { records ->
                    val metadata = records.firstOrNull { it is MediaEvent } as? MediaEvent
                    ownerId = metadata?.ownerId() ?: ""
                    view.showOwnership(ownerId, trackingId, ownerId == trackingId)
                    view.setVaultName(metadata?.name() ?: "")

                    val members = records.filter { it is ShareUser && it.isActive }
                            .map { VaultMember((it as ShareUser).username, it.id) }

                    view.showMembers(members)
                })

        // Live membership: an active user is refreshed or added by id and an inactive one is removed by id.
        RxUtils.bindFlowable(
                manifest.flatMapPublisher { it.changes().map(RecordChanges::record).ofType(ShareUser::class.java) }
                        .subscribeOn(Schedulers2.background())
                        .observeOn(AndroidSchedulers.mainThread()),
                view.lifecycleEvents())
                .subscribeBy(onNext = { member ->
                    if (member.isActive) {
                        view.replaceMember(member.id, VaultMember(member.username, member.id))
                    } else {
                        view.removeMember(member.id)
                    }
                })

        // Listens to the same change stream as the stream above, but also follows MediaEvent edits
        // so the owner and name shown stay current. Inactive users are ignored here because
        // removal is handled by the stream above.
        RxUtils.bindFlowable(
                manifest.flatMapPublisher { it.changes() }
                        .subscribeOn(Schedulers2.background())
                        .map(RecordChanges::record)
                        .filter { it is ShareUser || it is MediaEvent }
                        .observeOn(AndroidSchedulers.mainThread()),
                view.lifecycleEvents())
                .subscribeBy(onNext = { record ->
                    when (record) {
                        is ShareUser -> {
                            if (record.isActive) {
                                view.replaceMember(record.id, VaultMember(record.username, record.id))
                            }
                        }
                        is MediaEvent -> {
                            ownerId = record.ownerId()
                            // canInvite is true only when the new owner id equals this account's
                            // trackingId.
                            view.showOwnership(ownerId, trackingId, ownerId == trackingId)
                            // A null name is shown as an empty string, the same fallback the
                            // initial load uses.
                            view.setVaultName(record.name() ?: "")
                        }
                    }
                })
    }

    fun openInvite() {
        // Does nothing if no view is attached; the invite intent carries this presenter's manifest
        // id.
        attachedView()?.startActivity { VaultInviteActivity.createIntent(this, manifestId) }
    }

    fun leaveVault(defaultSharedFolderName: String, startImportExportService: () -> Unit) {
        // Loading is turned off again on both the error path and the completion path below.
        attachedView()?.setLoading(true)
        // Looks the manifest up again by id. Errors are logged only when a logging tree is
        // present. On completion, the leave is tracked, MainActivity is opened with argument 1,
        // and this screen is finished.
        SharedVaultManager
                .leaveVault(manifestId, mediaManifests.getManifestById(manifestId), defaultSharedFolderName, trackingId, startImportExportService)
                .subscribeOn(Schedulers2.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    if (Logger2.treeCount() > 0)
                        Logger2.error(it, "Error leaving vault $manifestId")
                    attachedView()?.setLoading(false)
                }, onComplete = {
                    analytics.track(AnalyticsEvent2.sharingAlbumSettingsLeave)
                    attachedView()?.setLoading(false)
                    attachedView()?.startActivity { MainActivity.newIntent(this, 1) }
                    attachedView()?.finish()
                })
    }

    fun renameVault(name: String) {
        // Shown right away, before the background write below runs.
        attachedView()?.setVaultName(name)
        manifest.subscribeOn(Schedulers2.background())
                .subscribeBy(onSuccess = { mediaManifest ->
                    // Update the stored vault name within a manifest transaction
                    synchronized(mediaManifest.lock()) {
                        // The manifest lock is held for the whole transaction, so the record
                        // update and the prefs write are done as one step.
                        mediaManifest.beginTransaction(true, 10004)
                        try {
                            (mediaManifest.getRecord(mediaManifest.metadataId()) as MediaEvent?)?.updateName(name)
                            // The nullable cast lets this line run even when no metadata record is
                            // found.
                            SharingPrefs.setVaultName(mediaManifest.metadataId(), name)
                        } finally {
                            // The finally block ends the transaction even if the update or the
                            // prefs write throws.
                            mediaManifest.endTransaction(null)
                        }
                    }
                })
    }
}

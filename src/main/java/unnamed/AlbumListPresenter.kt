/*
 * Drives the list of password-protected albums and the flow for removing their passwords with an
 * access code. When a view attaches, the presenter sets the premium banner from the account
 * manifest and streams the vault's albums, keeping only those with a password. Unlock actions
 * first ask for a code through sendReason and then open the access-code dialog. checkAccessCode
 * authenticates the entered code and, on success, clears the password of the given album or of
 * every locked album. Every subscription is tracked in the shared disposables.
 */
package unnamed

import io.reactivex.Completable

class AlbumListPresenter(
    private val accountManifestRepository: AccountManifestLoader,
    private val mediaRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager,
    private val accountApiActions: AccountApiClient,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<AlbumListView2>(), AlbumActionListener {

    override fun start() {
        super.start()
        analytics.trackEventSimple(AnalyticsEvents.viewAlbumPasswords)
    }

    override fun attachView(view: AlbumListView2) {
        super.attachView(view)

        // The banner is visible only when the brand can sell premium and the manifest has the
        // TRASH feature.
        accountManifestRepository.manifestV2Single().subscribeSingleTracked(disposables) {
            view.setPremiumBannerVisible(AppBrand.getBrand().canBuyPremium() && it.hasFeature(PremiumFeature2.TRASH))
        }

        // On each emission, the albums without a password are dropped and the rest are wrapped as
        // items for the view.
        mediaRepository.observeAlbums(mediaRepository.vaultType2)
            .map { it.filter { albumPasswords.hasPassword(it) } }
            .map { it.map { AlbumItem2(it, true, it.isShared, false) } }
            .subscribeObservableNextTracked(disposables) { view.showAlbums(it) }
    }

    override fun onAlbumRenamed(album: Album2) {
        // Confirming the prompt starts unlockAndOpen for this same album.
        view?.showRemoveConfirm(album) { unlockAndOpen(album) }
    }

    override fun onAlbumShared(album: Album2) {
        navigator.navigateTo(PvScreenChangeAlbumPassword(album))
    }

    override fun onAlbumDeleted(album: Album2) {
        navigator.navigateTo(RemoveAlbumPassword(album))
    }

    fun promptFolderLockAlbum() {
        requirePremium(PremiumFeature2.FOLDER_LOCK) {
            navigator.navigateTo(ScreenLockAlbums)
        }
    }

    fun promptAlbumUnlock() {
        view?.setProgressVisible(true)
        // On failure, progress is hidden and retry repeats the whole request. On success, the
        // dialog opens with a null album, so checkAccessCode later clears every locked album.
        accountApiActions.sendReason(LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            {
                view?.setProgressVisible(false)
                view?.showRetryError(it) { promptAlbumUnlock() }
            }) {
            view?.setProgressVisible(false)
            view?.showAccessCodeDialog(null)
        }
    }

    fun unlockAndOpen(album: Album2) {
        view?.setProgressVisible(true)
        // Passes the album to the dialog, so a correct code clears only this album's password.
        accountApiActions.sendReason(LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            {
                view?.setProgressVisible(false)
                view?.showRetryError(it) { unlockAndOpen(album) }
            }) {
            view?.setProgressVisible(false)
            view?.showAccessCodeDialog(album)
        }
    }

    fun promptLockAlbums() {
        // Only the premium check runs; no follow-up action is given.
        requirePremium(PremiumFeature2.FOLDER_LOCK)
    }

    fun promptAccessCode() {
        view?.showContinueConfirm { promptAlbumUnlock() }
    }

    fun checkAccessCode(album: Album2?, accessCode: String) {
        view?.setAccessCodeEnabled(false)
        view?.setLoading(true)
        // On authentication failure, input is re-enabled after the error so the user can try
        // another code.
        accountApiActions.authenticateWithCode(accessCode, LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            { view?.setLoading(false); view?.showAccessCodeError(it); view?.setAccessCodeEnabled(true) }) {
            // Without a specific album, every password-protected album is left
            val completable = if (album != null) {
                mediaRepository.setAlbumPassword(album.id, "")
            } else {
                mediaRepository.allAlbums
                    .map { it.filter { albumPasswords.hasPassword(it) } }
                    .flatMapCompletable {
                        // Merge subscribes to all clears together, completes when every one
                        // completes, and fails on the first error; with no locked albums it
                        // completes at once.
                        Completable.merge(
                            it.map { mediaRepository.setAlbumPassword(it.id, "") })
                    }
            }
            // No error handler is given here, so the dialog stays open if clearing fails.
            completable.subscribeCompletableTracked(disposables) {
                view?.dismissAccessCodeDialog(); view?.showPasswordRemovedMessage()
            }
        }
    }

    fun sendAccessCode() {
        view?.setLoading(true)
        accountApiActions.sendReason(LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            {
                view?.setLoading(false)
                view?.showRetryError(it) { sendAccessCode() }
            }) {
            view?.setLoading(false)
            view?.showAccessCodeDialog(null)
        }
    }

    fun validateCode(value: String) {
        // Enabled only from four characters on: "123" disables confirm, "1234" enables it.
        view?.setAccessCodeEnabled(value.length >= 4)
    }

    fun refresh() {
        // Refresh only closes the access-code dialog.
        view?.dismissAccessCodeDialog()
    }
}

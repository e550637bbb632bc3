package unnamed

import io.reactivex.Completable

/**
 * Lists only albums that have a password and routes rename, share and delete actions to the
 * matching screen or unlock flow.
 */
class AlbumListPresenter(
    private val accountManifestRepository: AccountManifestLoader,
    private val mediaRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager,
    private val accountApiActions: AccountApiClient,
    private val analytics: AnalyticsDispatcher
) : BasePresenter2<AlbumListView>(), AlbumActionListener {

    override fun start() {
        super.start()
        analytics.trackEventSimple(AnalyticsEvents.viewAlbumPasswords)
    }

    override fun attachView(view: AlbumListView) {
        super.attachView(view)

        // Trash is shown only when the brand can sell premium and the manifest includes the TRASH
        // feature; both must hold.
        accountManifestRepository.manifestV2Single().subscribeSingleTracked(disposables) {
            view.setTrashVisible(AppBrand.getBrand().canBuyPremium() && it.hasFeature(PremiumFeature2.TRASH))
        }

        // Albums without a password are dropped before mapping, so the view never receives
        // unprotected albums.
        mediaRepository.observeAlbums(mediaRepository.vaultType)
            .map { it.filter { albumPasswords.hasPassword(it) } }
            .map { it.map { AlbumItem2(it, true, it.isShared, false) } }
            .subscribeNextTracked(disposables) { view.setAlbumItems(it) }
    }

    override fun onAlbumRenamed(album: Album2) {
        view?.confirmRename(album) { unlockAndOpen(album) }
    }

    override fun onAlbumShared(album: Album2) {
        screenNavigator.navigateTo(AlbumPasswordChange(album))
    }

    override fun onAlbumDeleted(album: Album2) {
        screenNavigator.navigateTo(RemoveAlbumPassword(album))
    }

    fun promptFolderLockAlbum() {
        requiresFeature(PremiumFeature2.FOLDER_LOCK) {
            screenNavigator.navigateTo(ScreenManageFolderLockPassword)
        }
    }

    /**
     * On success the unlocked album is cleared to null; on failure the error offers a retry that
     * reruns this same request.
     */
    fun promptAlbumUnlock() {
        view?.setLoading(true)
        accountApiActions.sendReason(LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            {
                view?.setLoading(false)
                view?.showError(it) { promptAlbumUnlock() }
            }) {
            view?.setLoading(false)
            view?.setUnlockedAlbum(null)
        }
    }

    /**
     * Same request as promptAlbumUnlock, but success hands this album to the view instead of null.
     */
    fun unlockAndOpen(album: Album2) {
        view?.setLoading(true)
        accountApiActions.sendReason(LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            {
                view?.setLoading(false)
                view?.showError(it) { unlockAndOpen(album) }
            }) {
            view?.setLoading(false)
            view?.setUnlockedAlbum(album)
        }
    }

    fun promptLockAlbums() {
        requiresFeature(PremiumFeature2.FOLDER_LOCK)
    }

    fun promptAccessCode() {
        view?.showPasswordPrompt { promptAlbumUnlock() }
    }

    /**
     * Submit stays disabled while the code is checked and is re-enabled only on failure.
     */
    fun checkAccessCode(album: Album2?, accessCode: String) {
        view?.setSubmitEnabled(false)
        view?.setProcessing(true)
        accountApiActions.authenticateWithCode(accessCode, LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            { view?.setProcessing(false); view?.showAccessCodeError(it); view?.setSubmitEnabled(true) }) {
            // Without a specific album, every password-protected album is left
            val completable = if (album != null) {
                mediaRepository.leaveAlbum(album.id)
            } else {
                mediaRepository.getAllAlbums()
                    .map { it.filter { albumPasswords.hasPassword(it) } }
                    .flatMapCompletable {
                        // Leaves run together; an empty list completes at once, so albums still
                        // reload when none have a password.
                        Completable.merge(
                            it.map { mediaRepository.leaveAlbum(it.id) })
                    }
            }
            completable.subscribeCompletableTracked(disposables) {
                view?.reloadAlbums()
            }
        }
    }

    fun sendAccessCode() {
        view?.setProcessing(true)
        accountApiActions.sendReason(LockReason.PHOTOS_ALBUM_UNLOCK).subscribeCompletableTracked(
            disposables,
            {
                view?.setProcessing(false)
                view?.showSendCodeFailed()
            }) {
            view?.setProcessing(false)
            view?.showCodeSent()
        }
    }

    fun validateCode(value: String) {
        // Codes shorter than 4 characters keep submit disabled, e.g. "123" disables and "1234"
        // enables.
        view?.setSubmitEnabled(value.length >= 4)
    }

    fun refresh() {
        view?.reloadAlbums()
    }
}

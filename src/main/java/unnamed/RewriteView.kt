/*
 * Lists what the presenter asks of its screen: the album list and empty state, badges and the sync
 * icon, ads, dialogs for albums, passwords, space and the survey, and navigation to other screens.
 */
package unnamed

/** The rewrite main screen (its album list) as its presenter drives it. */
interface RewriteView {
    fun observeMediaChanges()

    fun stopObservingMediaChanges()

    fun showEmptyState()

    fun showAlbums(albums: MutableList<Album2>)

    fun clearAlbums()

    fun showFreePremiumStartedDialog()

    fun updateSyncStatus(status: RewriteSyncStatus)

    /**
     * The presenter passes the trash count from the sync state, with hasError false.
     */
    fun updateTrashBadge(count: Int, hasError: Boolean)

    fun hasStoragePermission(): Boolean

    fun loadAd(type: AdPlacement)

    fun showNativeAd(type: AdPlacement)

    fun showBanner(type: AdPlacement)

    /** Dismisses the NPS feedback sheet. */
    fun dismissAlbumDialog()

    fun dismissNpsRatingDialog()

    /** Takes a photo with the camera, asking for the permission first when needed. */
    fun requestStoragePermission()

    fun showHint(hint: AlbumHint)

    fun showNpsFeedbackDialog(text: String?)

    /**
     * selectedRating is null until the user has picked a rating, so the dialog can open with
     * nothing selected.
     */
    fun showNpsRatingDialog(selectedRating: Int?)

    fun showAlbumExistsError()

    fun showCreateAlbumDialog()

    fun showAlbumPasswordPrompt(album: Album2)

    fun showNpsSuccessMessage()

    fun showNotEnoughSpaceDialog()

    fun showAdPreferences()

    fun showIncorrectPassword()

    fun showUpsell(type: UpsellType, source: String, accountStatus: AccountTier)

    fun openAlbum(album: Album2)

    fun hideCameraFab()

    fun showTrashDialog(decoyVaultsCreated: Int)

    /**
     * The presenter puts the album deletion inside onConfirm, so the deletion happens only when
     * the view invokes it.
     */
    fun showTrashConfirm(onConfirm: () -> Unit)

    fun onOperationStatusChanged(status: OperationStatus)

    fun openTrash()

    fun openBreakinSettings()

    fun openAlbumSettings(album: Album2)

    fun openAndroidChanges()

    fun openPrivateCloudSettings()

    fun requestReview()

    fun showTutorialStep(step: TutorialStep)
}

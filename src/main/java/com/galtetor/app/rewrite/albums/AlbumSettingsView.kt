package com.galtetor.app.rewrite.albums

import unnamed.Album2
import unnamed.FeatureFlag

/** The rewrite album settings screen as its presenter drives it. */
interface AlbumSettingsView {
    fun bindAlbum(album: Album2)

    fun setLockedLabel(locked: Boolean)

    fun setAlbumSize(size: Long)

    fun setOptionsEnabled(enabled: Boolean)

    fun setSwitchChecked(checked: Boolean)

    fun showRemovePasswordDialog()

    fun showLockDialog()

    fun showDeleteDialog(size: Long)

    fun showRenameDialog(name: String)

    fun openAlbumCover(album: Album2)

    fun showAlbumExistsWarning()

    fun showIncorrectPasswordWarning()

    fun showCoverLockedWarning()

    fun requireFeature(feature: FeatureFlag, callback: () -> Unit)

    /** Closes the screen once its album is deleted. */
    fun finish()
}

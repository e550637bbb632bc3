package com.galtetor.app.rewrite.albums

import io.reactivex.disposables.Disposable
import unnamed.Album2
import unnamed.AlbumLockManager
import unnamed.AlbumRepository4
import unnamed.BasePresenter
import unnamed.FeatureFlag
import unnamed.completableTracked
import unnamed.getTotalSize
import unnamed.hasAlbumNamed
import unnamed.subscribeTracked

/**
 * Settings of one rewrite album: rename, password lock, cover and delete. While the album is
 * locked (a password not entered this session) its options are disabled.
 */
class AlbumSettingsPresenter(
    private val albumId: String,
    private val albumRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager
) : BasePresenter<AlbumSettingsView>() {

    private var album: Album2? = null
    private var size = 0L
    private var albumSubscription: Disposable? = null

    /** Loads the album again and binds it with its size and lock state. */
    fun refresh() {
        albumSubscription?.dispose()
        albumSubscription = albumRepository.observeAlbum(albumId).subscribeTracked(disposables) { album ->
            this.album = album
            whenViewAttached { view ->
                val hasPassword = albumPasswords.hasPassword(album)
                view.bindAlbum(album)
                view.setLockedLabel(hasPassword)
                view.setSwitchChecked(hasPassword)
                view.setOptionsEnabled(!albumPasswords.isLocked(album))
            }
        }
        albumRepository.getAlbumFiles(albumId).firstOrError().subscribeTracked(disposables) { result ->
            size = result.items.sumOf { it.getTotalSize() }
            whenViewAttached { it.setAlbumSize(size) }
        }
    }

    fun startRename() {
        val album = album ?: return
        view?.showRenameDialog(album.name)
    }

    /** An album name is unique: another album of the vault with it keeps this one's name. */
    fun rename(name: String) {
        albumRepository.hasAlbumNamed(name, albumId).subscribeTracked(disposables) { exists ->
            if (exists) {
                view?.showAlbumExistsWarning()
            } else {
                albumRepository.renameAlbum(albumId, name).completableTracked(disposables) {}
            }
        }
    }

    /** The lock row: removes the password the album has, else sets one (a premium feature). */
    fun startLock() {
        val album = album ?: return
        val view = view ?: return
        if (albumPasswords.hasPassword(album)) {
            view.showRemovePasswordDialog()
        } else {
            view.requireFeature(FeatureFlag.FOLDER_LOCK) { view.showLockDialog() }
        }
    }

    fun lock(password: String) {
        val album = album ?: return
        if (password.isEmpty()) return
        albumPasswords.setPassword(album, password).completableTracked(disposables) {
            albumPasswords.markUnlocked(album)
        }
    }

    /** Removes the album's password once [password] matches it. */
    fun unlock(password: String) {
        val album = album ?: return
        if (albumPasswords.checkPassword(album, password)) {
            albumRepository.setAlbumPassword(albumId, "").completableTracked(disposables) {}
        } else {
            view?.showIncorrectPasswordWarning()
        }
    }

    /** The cover row: the cover of a locked album can't be changed. */
    fun startUnlock() {
        val album = album ?: return
        if (albumPasswords.isLocked(album)) {
            view?.showCoverLockedWarning()
        } else {
            view?.openAlbumCover(album)
        }
    }

    fun removeAlbum() {
        val album = album ?: return
        if (albumRepository.isAlbumDeletable(album)) {
            view?.showDeleteDialog(size)
        }
    }

    fun deleteAlbum() {
        val album = album ?: return
        albumRepository.deleteAlbum(album).completableTracked(disposables) {
            view?.finish()
        }
    }
}

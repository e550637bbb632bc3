/*
 * Wraps a folder record from a media manifest as an album. It exposes the record's type, order,
 * name, cover and password fields, keeps running image, video and other counts, and keeps a
 * fallback cover picked from the media it is fed. It also binds a cover or badge into an
 * ImageView. Construction requires the record's state to be a MediaManifest and reads the account
 * manifest with blocking calls to learn whether the folder lock and folder icon features are on.
 * Counts and the fallback cover stay empty until recountMedia or addMedia runs. The companion
 * builds every album of a session by folding all records into a map keyed by folder id and then
 * sorting by folder order.
 */
package unnamed

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Callable

/**
 * accountManifest is read only in init, with blocking calls. When the same
 * idsOfAlbumsWithEnteredPasswords set is passed to several instances, an unlock through one of
 * them is seen by all of them for that folder id.
 */
class Album(
    val folderRecord: DriveItem,
    accountManifest: Single<AccountManifest> = App.accountStore.manifestRepository().accountManifest(),
    private val idsOfAlbumsWithEnteredPasswords: MutableSet<String> = App.knownPackages
) {
    /**
     * Taken from folderRecord.state in init; every lookup by id in this class goes through it.
     */
    private val mediaManifest: MediaManifest
    /**
     * Both feature flags are fixed at construction, so a change to the account's features only
     * shows up in a new Album.
     */
    private val hasFolderLock: Boolean
    private val hasFolderIcon: Boolean
    /**
     * The counts are changed only by recountMedia and updateCount, and updateCount clamps them at
     * zero.
     */
    var imageCount: Int = 0
        private set
    var videoCount: Int = 0
        private set
    var otherCount: Int = 0
        private set
    /**
     * Fallback cover: the media with the highest downloaded value among those added since the last
     * recount. It is cleared on removal, or when it no longer resolves to a file in this folder.
     */
    private var coverMedia: Media2? = null
    /**
     * Single-entry cache for getBadgeDrawable, keyed by drawable id and color id together.
     */
    private var cachedBadgeDrawable: TintBitmapDrawable? = null
    private var cachedBadgeColorId: Int = 0

    /**
     * This is the manifest id, so every album built from the same manifest has the same sortKey.
     */
    val sortKey: String
        get() = mediaManifest.manifestId

    val folderOrder: Long
        get() = folderRecord.order

    val lastModified: Long
        get() = folderRecord.modifiedTime

    val folderType: AlbumKey?
        get() = folderRecord.specialType

    /** The legacy lists' name for [folderType]. */
    val builtInType: AlbumKey?
        get() = folderType

    val displayType: ViewMode?
        get() = folderRecord.displayType

    val folderId: String
        get() = folderRecord.id

    /**
     * For example, a user album with a stored password and the folder lock feature on is editable
     * only after unlock. With the feature off, isLockedWithPassword is false, so the album is
     * editable.
     */
    val isEditable: Boolean
        get() = (folderType != AlbumKey.MAIN
                && folderType != AlbumKey.TRASH
                && folderType != AlbumKey.SECONDARY_MAIN
                && folderType != AlbumKey.SECONDARY_TRASH
                && (!isLockedWithPassword || isUnlocked))

    val isTrash: Boolean
        get() = (folderType == AlbumKey.TRASH
                || folderType == AlbumKey.SECONDARY_TRASH)

    /**
     * Compares only against TRASH, so a SECONDARY_TRASH album is reported here as not trash, while
     * isTrash reports it as trash.
     */
    val isNotTrash: Boolean
        get() = folderType != AlbumKey.TRASH

    val isNotTrashOrSecondary: Boolean
        get() = (folderType != AlbumKey.TRASH
                && folderType != AlbumKey.SECONDARY_TRASH)

    val isDeletable: Boolean
        get() = (folderType != AlbumKey.MAIN
                && folderType != AlbumKey.TRASH
                && folderType != AlbumKey.SECONDARY_MAIN
                && folderType != AlbumKey.SECONDARY_TRASH
                && (!isLockedWithPassword || isUnlocked))

    /**
     * Does not look at isUnlocked, so a password-locked album stays unmovable even after a
     * successful unlock.
     */
    val canMove: Boolean
        get() = folderType != AlbumKey.TRASH && !isLockedWithPassword

    val totalCount: Int
        get() = imageCount + videoCount + otherCount

    /**
     * Reads spaceSaveContents, the same field setPasswordProtected writes; isLockedWithPassword
     * does not consult it.
     */
    val isLocked: Boolean
        get() = folderRecord.spaceSaveContents

    /**
     * Looks up the record whose id equals the manifest id, and yields its owner only when that
     * record is a MediaEvent; otherwise null.
     */
    val storageKey: String?
        get() = (mediaManifest.getRecordById<FieldRecord>(mediaManifest.manifestId) as? MediaEvent)?.owner

    /**
     * A null password reads as an empty string, so callers never see null here.
     */
    val passwordHash: String
        get() = folderRecord.password ?: ""

    /**
     * Needs both a non-empty stored password and the folder lock feature; either one alone reports
     * unlocked behaviour.
     */
    val isLockedWithPassword: Boolean
        get() = !TextUtils.isEmpty(passwordHash) && hasFolderLock

    val coverRecord: CoverCategory?
        get() = folderRecord.coverIcon

    /**
     * Resolution order: first the explicit cover id (only with the folder icon feature), then the
     * fallback coverMedia, checked again against the manifest.
     */
    val coverMedia2: Media2?
        get() {
            var coverObject: Any? = null
            if (hasFolderIcon && folderRecord.cover != null) {
                coverObject = mediaManifest.getRecordById(folderRecord.cover)
            }

            if (coverObject != null) {
                try {
                    // A FileRecord cover yields its first blob and a BlobRecord yields its
                    // viewable media. Exceptions are logged, and the code falls through to the
                    // fallback.
                    if (coverObject is FileRecord) {
                        return coverObject.firstBlobInfo
                    } else if (coverObject is BlobRecord) {
                        return coverObject.getViewableMedia()
                    }
                } catch (e: Exception) {
                    ErrorLogger.error(e, "error getting cover media")
                }

            }

            if (coverMedia != null) {
                // If the fallback's tag no longer resolves to any record, the fallback is cleared
                // and null is returned at once.
                coverObject = (mediaManifest.getRecordById(coverMedia!!.tag) ?: return null.also {
                    coverMedia = null
                })

                val fileRecord = when (coverObject) {
                    is FileRecord -> coverObject
                    is BlobRecord -> coverObject.fileRecord
                    else -> null
                }

                // The fallback is kept only while its file still lives in this folder. Otherwise
                // it is cleared, and the return below yields null.
                coverMedia = if (fileRecord == null || folderId != fileRecord.location) {
                    null
                } else {
                    return coverMedia
                }
            }

            return coverMedia
        }

    /**
     * Prefers the icon category's key and falls back to the cover file's id; null when hasCover
     * finds nothing.
     */
    val coverKey: String?
        get() {
            if (!hasCover()) {
                return null
            }

            val coverMedia = coverRecord

            return coverMedia?.key ?: coverFileId
        }

    /**
     * The non-null assertion throws when the cover id resolves to no record. coverKey reaches this
     * only after hasCover passed and no icon key was available.
     */
    private val coverFileId: String
        get() = mediaManifest.getRecordById<FieldRecord>(folderRecord.cover)!!.id

    /**
     * Emits one list per file (that file's blobs), not one list for the whole album.
     */
    val mediaListObservable: Observable<List<Media2>>
        get() = observeFiles().map { file -> file.blobInfos }

    fun observeMediaLists(): Observable<List<Media2>> = mediaListObservable

    val newMediaObservable: Flowable<String>
        get() {
            // Files that the manifest's record stream reports as located in this folder.
            val eventMedia: Flowable<String> = mediaManifest.recordsFlowable
                    .ofType(FileRecord::class.java)
                    .filter { file -> file.location == folderId }
                    .map { file -> file.id }
            // Change events whose entry under key 32 goes from some other value to this folder id;
            // the record's id is emitted.
            val movedMedia: Flowable<String> = mediaManifest.eventsFlowable
                    .filter { changes -> changes.record is FileRecord && changes.changes[32L] != null }
                    // files moved into this album
                    .filter { changes -> folderId != changes.changes[32L]!!.oldValue && folderId == changes.changes[32L]!!.newValue }
                    .map { changes -> changes.record.id }

            return eventMedia.mergeWith(movedMedia)
        }

    val titleObservable: Flowable<String>
        get() {
            // Despite the name, this emits ids of files leaving the album: removed records located
            // here, plus change events whose key-32 entry moves away from this folder id.
            val eventTitles: Flowable<String> = mediaManifest.removedRecordsFlowable
                    .ofType(FileRecord::class.java)
                    .filter { file -> file.location == folderId }
                    .map { file -> file.id }
            val movedTitles: Flowable<String> = mediaManifest.eventsFlowable
                    .filter { changes -> changes.record is FileRecord && changes.changes[32L] != null }
                    // files moved out of this album
                    .filter { changes -> folderId == changes.changes[32L]!!.oldValue && folderId != changes.changes[32L]!!.newValue }
                    .map { changes -> changes.record.id }

            return eventTitles.mergeWith(movedTitles)
        }

    /**
     * Fires on any event for a file currently in this folder and emits that file's first blob,
     * whether or not it is the cover.
     */
    val coverChangeObservable: Flowable<Media2>
        get() = mediaManifest.eventsFlowable
                .filter { it.record is FileRecord && it.record.location == folderId }
                .map { (it.record as FileRecord).firstBlobInfo }


    /**
     * Emits the files of this album, skipping those owned by inactive share users.
     */
    private fun observeFiles(): Observable<FileRecord> {
        // The inactive-owner list is built once per subscription through fromCallable, and it
        // blocks. Files whose owner is in that list are dropped.
        return Observable.fromCallable { listInactiveShareUserIds() }
                .flatMap { inactive -> folderRecord.observeAlbumItems().filter { inactive.contains(it.owner).not() } }
    }

    /**
     * Collects the ids of ShareUser records whose isActive is false, blocking until the records
     * observable completes.
     */
    private fun listInactiveShareUserIds(): List<String> {
        return mediaManifest.recordsObservable
                .ofType(ShareUser::class.java)
                .filter { it.isActive.not() }
                .map { it.id }
                .toList()
                .blockingGet()
    }

    init {
        // Fails with IllegalArgumentException before any field is set when the record's state is
        // not a MediaManifest.
        require(folderRecord.state is MediaManifest) {
            "Cannot create Album from deleted item $folderRecord"
        }
        // initFolderType touches only folderRecord, so it can run before mediaManifest is
        // assigned.
        initFolderType()
        this.mediaManifest = folderRecord.state as MediaManifest
        // Each blockingGet subscribes to the Single separately, so the account manifest is
        // requested twice.
        this.hasFolderLock = accountManifest.blockingGet().hasFeature(AccountFeature.FOLDER_LOCK)
        this.hasFolderIcon = accountManifest.blockingGet().hasFeature(AccountFeature.FOLDER_ICON)
    }

    /**
     * Blocks the calling thread. It resets the counts and the fallback cover, then replays every
     * visible file that has at least one blob record through addMedia.
     */
    @WorkerThread
    fun recountMedia() {
        otherCount = 0
        videoCount = 0
        imageCount = 0
        coverMedia = null
        observeFiles()
                .filter { it.blobRecords.isNotEmpty() }
                .map { it.firstBlobInfo }
                .blockingForEach { addMedia(it) }
    }

    fun setName(name: String) {
        folderRecord.name = name
    }

    fun setCoverIcon(coverIcon: CoverCategory?) {
        folderRecord.coverIcon = coverIcon
    }

    fun setCoverMedia(media: Media2?) {
        // Stores the media's tag as the cover id; passing null clears the explicit cover.
        folderRecord.cover = media?.tag
    }

    fun setDisplayType(type: ViewMode) {
        folderRecord.displayType = type
    }

    fun setPasswordProtected(enabled: Boolean) {
        folderRecord.spaceSaveContents = enabled
    }

    fun setPassword(password: String?) {
        // Null is stored as an empty string, which makes isLockedWithPassword false.
        folderRecord.password = password ?: ""
    }

    /**
     * Fills specialType only when it is unset and AlbumKey.fromId maps this folder id to a key.
     */
    fun initFolderType() {
        if (folderType == null) {
            val type = AlbumKey.fromId(folderId)
            type?.let { folderRecord.specialType = it }
        }
    }

    /**
     * A cover icon counts first. Otherwise the cover id must name a FileRecord in this folder; a
     * BlobRecord id yields false here, although coverMedia2 accepts one.
     */
    fun hasCover(): Boolean {
        if (coverRecord != null) {
            return true
        }
        if (TextUtils.isEmpty(folderRecord.cover)) {
            return false
        }
        val record = mediaManifest.getRecordById<FieldRecord>(folderRecord.cover)
        return record is FileRecord && record.location == folderRecord.id
    }

    /**
     * Ids that resolve to no record, to a non-file record, or to a file in another folder are
     * ignored.
     */
    fun addMediaIfInAlbum(mediaId: String) {
        when (val file = mediaManifest.getRecordById<FieldRecord>(mediaId)) {
            is FileRecord -> {
                if (folderId == file.location) {
                    addMedia(file.firstBlobInfo)
                }
            }
        }
    }

    /**
     * Always counts the media, but replaces the fallback cover only when the new media is strictly
     * newer. With a cover downloaded at 100, media at 100 keeps the old cover, and media at 101
     * replaces it.
     */
    fun addMedia(media: Media2) {
        updateCount(media, 1)
        if (coverMedia != null && media.downloaded <= coverMedia!!.downloaded) {
            return
        }

        coverMedia = media
    }

    fun setOrder(order: Long) {
        folderRecord.order = order
    }

    /**
     * Clearing the cover picks no replacement; it stays null until a later addMedia or
     * recountMedia.
     */
    fun removeMedia(media: Media2) {
        if (coverMedia != null && media.tag == coverMedia!!.tag) {
            coverMedia = null
        }
        updateCount(media, -1)
    }

    /**
     * Cancelled media count as "other" whatever their mime type. The clamp keeps each count at
     * zero or above, so removing an image while imageCount is 0 leaves it at 0.
     */
    private fun updateCount(media: Media2, increment: Int) {
        if (media.isCancelled) {
            otherCount = Math.max(0, otherCount + increment)
        } else if (MimeTypes.isImage(media.mimetype())) {
            imageCount = Math.max(0, imageCount + increment)
        } else if (MimeTypes.isVideo(media.mimetype())) {
            videoCount = Math.max(0, videoCount + increment)
        } else {
            otherCount = Math.max(0, otherCount + increment)
        }
    }

    // Reuses the last badge while the same drawable and color are requested
    fun getBadgeDrawable(context: Context, @DrawableRes drawableId: Int, @ColorRes colorId: Int): TintBitmapDrawable {
        // Context is not part of the cache key, so a cached badge is reused even when a different
        // context asks for it.
        if (cachedBadgeDrawable == null || drawableId != cachedBadgeDrawable!!.drawableResId || colorId != cachedBadgeColorId) {
            cachedBadgeColorId = colorId
            cachedBadgeDrawable =
                    TintBitmapDrawable(context, drawableId, ContextColors.getColor(context, colorId))
        }
        return cachedBadgeDrawable!!
    }

    /**
     * Returns a localized title only for the MAIN key name and for the MAIN and TRASH built-ins,
     * both primary and secondary. Along the way it may rename the record, and it returns null so
     * callers fall back to the stored name.
     */
    fun resolveTitle(context: Context): String? {
        if (TextUtils.equals(AlbumKey.MAIN.key, folderRecord.name)) {
            return context.getString(AlbumKey.MAIN.title)
        }

        // Writes the localized wallet title into the record itself, so the change outlives this
        // call.
        if (TextUtils.equals(".wallet", folderRecord.name)) {
            folderRecord.name = context.getString(StringRes2.walletTitle)
        }

        val builtInType = folderRecord.specialType
        if (builtInType != null) {
            val name = context.getString(builtInType.title)
            if (builtInType == AlbumKey.TRASH
                || builtInType == AlbumKey.MAIN
                || builtInType == AlbumKey.SECONDARY_TRASH
                || builtInType == AlbumKey.SECONDARY_MAIN
            ) {
                return name
            }
            // Other built-ins are renamed only while the stored name is still the raw key.
            if (builtInType.key == folderRecord.name) {
                folderRecord.name = name
            }
        }
        return null
    }

    /** The name as the legacy lists read it: [displayName]. */
    fun getDisplayName(context: Context): String = displayName(context)

    /**
     * resolveTitle runs first, so the name read by the fallback may already carry its renames.
     */
    fun displayName(context: Context): String {
        return resolveTitle(context)
            ?: folderRecord.name
    }

    /**
     * Cases are tried in this order: trash, then cover icon, then cover media, then default badge.
     * The Single yields true when a thumbnail load or preview generation was started, and false
     * when a badge was shown or no variant was available.
     */
    fun loadCoverImage(target: ImageView, disposables: CompositeDisposable): Single<Boolean> {
        val context = target.context
        val builtInType = folderType
        if (builtInType === AlbumKey.TRASH) {
            val icon = getBadgeDrawable(
                context,
                AlbumKey.TRASH.badge,
                AlbumKey.TRASH.scrimColor
            )
            icon.setPaintAlpha(76)
            target.scaleType = ImageView.ScaleType.MATRIX
            target.setImageDrawable(icon)
            // The matrix places the badge at the bottom-end corner of the view's current size.
            target.imageMatrix = createBadgeMatrix(icon, target, Gravity.END or Gravity.BOTTOM)
            return Single.just(false)
        }

        val record = coverRecord
        val media = coverMedia2
        if (hasFolderIcon && record != null) {
            val icon = getBadgeDrawable(
                context,
                record.drawable,
                record.color
            )
            icon.setPaintAlpha(76)
            target.scaleType = ImageView.ScaleType.MATRIX
            target.setImageDrawable(icon)
            target.imageMatrix =
                    createBadgeMatrix(icon, target, Gravity.END or Gravity.BOTTOM)
            return Single.just(false)
        }

        return when {
            media != null -> {
                target.scaleType = ImageView.ScaleType.CENTER_CROP
                // The preview is tried first; only if it is missing does the code fall back to the
                // original, then to the thumbnail.
                media.isAvailableAsync(MediaVariant.PREVIEW)
                        .flatMap { available ->
                            if (available) {
                                loadThumbnail(target, media, MediaVariant.PREVIEW)
                                Single.just(true)
                            } else {
                                media.isAvailableAsync(MediaVariant.ORIGINAL)
                                    .flatMap { fullAvailable ->
                                        if (fullAvailable && ThumbnailUtil.generator.isThumbnailable(media.mimetype())) {
                                            disposables.add(
                                                media.generate(MediaVariant.PREVIEW)
                                                    .subscribeObservable {
                                                        disposables.add(loadCoverImage(target, disposables).subscribe { _, _ -> })
                                                    })
                                            return@flatMap Single.just(true)
                                        }

                                        // Last resort: show the thumbnail if one exists; otherwise
                                        // yield false and leave the view unset.
                                        media.isAvailableAsync(MediaVariant.THUMBNAIL).map {
                                            if (it) {
                                                loadThumbnail(target, media, MediaVariant.THUMBNAIL)
                                                true
                                            } else {
                                                false
                                            }
                                        }
                                    }
                            }
                        }
            }
            else -> {
                val icon = getDefaultBadge(context)
                icon.setPaintAlpha(76)
                target.scaleType = ImageView.ScaleType.MATRIX
                target.setImageDrawable(icon)
                target.imageMatrix =
                        createBadgeMatrix(icon, target, Gravity.END or Gravity.BOTTOM)
                Single.just(false)
            }
        }

    }

    /**
     * Synchronous variant. Trash, or a locked album that is not unlocked, gets a badge first, so
     * such an album never shows its cover media. After that come the cover icon, then media at the
     * given resolution, then the lock state, then the default badge.
     */
    fun bindCover(target: ImageView, resolution: MediaVariant) {
        val context = target.context
        var icon: Drawable? = null
        val builtInType = folderType
        if (builtInType === AlbumKey.TRASH) {
            icon = getBadgeDrawable(
                context,
                AlbumKey.TRASH.badge,
                AlbumKey.TRASH.scrimColor
            )
        } else if (isLockedWithPassword && !isUnlocked) {
            icon = getBadgeDrawable(context, DrawableIds.lockClosed, ColorRes2.lockScrim)
        }

        when {
            icon != null -> {
                target.scaleType = ImageView.ScaleType.CENTER_INSIDE
                target.setImageDrawable(icon)
            }
            else -> run {
                val record = coverRecord
                val media = coverMedia2
                when {
                    hasFolderIcon && record != null -> {
                        icon = getBadgeDrawable(
                            context,
                            record.drawable,
                            record.color
                        )
                        target.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        target.setImageDrawable(icon)
                    }
                    media != null -> {
                        // Media that cannot be thumbnailed get a placeholder background and an
                        // icon chosen by mime type instead of an image.
                        if (ThumbnailUtil.generator.isThumbnailable(media.mimetype())) {
                            target.scaleType = ImageView.ScaleType.CENTER_CROP
                            loadThumbnail(target, media, resolution)
                        } else {
                            target.setBackgroundColor(
                                ContextColors.resolveColor(
                                    target.context,
                                    ColorIds.placeholderBackground
                                )
                            )
                            target.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            target.setImageResource(getMimeIcon(mimetype = media.mimetype()))
                        }
                    }
                    isLockedWithPassword -> {
                        val lock = if (isUnlocked) {
                            DrawableIds.lockOpen
                        } else {
                            DrawableIds.lockClosed
                        }
                        icon = getBadgeDrawable(context, lock, ColorRes2.lockScrim)
                        target.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        target.setImageDrawable(icon)
                    }
                    else -> {
                        val icon = getDefaultBadge(context)
                        target.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        target.setImageDrawable(icon)
                    }
                }
            }
        }
    }

    /**
     * Built-in albums use their type's badge and scrim; all others use the default folder badge.
     */
    private fun getDefaultBadge(context: Context): TintBitmapDrawable {
        val folderType = folderType
        return when {
            folderType != null -> {
                getBadgeDrawable(context, folderType.badge, folderType.scrimColor)
            }
            else -> {
                getBadgeDrawable(context, DrawableIds.defaultFolder, ColorRes2.defaultScrim)
            }
        }
    }

    /**
     * Returns at once; the record's sync runs on the io scheduler.
     */
    fun refreshAsync() {
        runOnScheduler(Schedulers2.io()) { this.folderRecord.sync() }
    }

    val isUnlocked: Boolean
        get() {
            return idsOfAlbumsWithEnteredPasswords.contains(folderId)
        }

    /**
     * Compares the entered text with the stored password value. On a match it adds the folder id
     * to the set that isUnlocked reads; a mismatch changes nothing.
     */
    fun unlock(password: CharSequence): Boolean {
        val unlocked = TextUtils.equals(passwordHash, password)
        if (unlocked) {
            idsOfAlbumsWithEnteredPasswords.add(folderId)
        }

        return unlocked
    }

    /**
     * A record whose state is NoOpRecordListener is treated as deleted, and the move is only
     * logged.
     */
    fun moveToTrash() {
        if (folderRecord.state is NoOpRecordListener) {
            ErrorLogger.warn("Tried to move deleted album to trash: %s", folderId)
            return
        }

        if (folderType != AlbumKey.MAIN && folderType != AlbumKey.TRASH && folderType != AlbumKey.SECONDARY_MAIN && folderType != AlbumKey.SECONDARY_TRASH) {
            val trash: DriveItem
            // A manifest whose id equals ManifestKind.FAKE's id moves into the secondary trash;
            // others use the primary trash. Either one is created if missing.
            if (mediaManifest.manifestId == ManifestKind.FAKE.id) {
                trash = mediaManifest.getRecordById<FieldRecord>(AlbumKey.SECONDARY_TRASH.id) as DriveItem?
                    ?: mediaManifest.getOrCreateAlbum(AlbumKey.SECONDARY_TRASH)
            } else {
                trash = mediaManifest.getRecordById<FieldRecord>(AlbumKey.TRASH.id) as DriveItem?
                    ?: mediaManifest.getOrCreateAlbum(AlbumKey.TRASH)
            }

            // Move off of main thread
            runOnScheduler(Schedulers2.io()) {
                // The move runs on the io scheduler, so the method returns before the records have
                // moved.
                mediaManifest.moveAllRecords(
                    folderRecord, trash, false
                )
            }
            return
        }

        ErrorLogger.warn("Tried to move permanent album to trash: %s", folderType)
    }

    /**
     * Uses the view's current width and height. For example, icon bounds 0,0,48,48 in a 200x100
     * view with END|BOTTOM give badgeRect 152,52,200,100, so the matrix has scale 1 and
     * translation 152,52.
     */
    private fun createBadgeMatrix(icon: Drawable, target: View, gravity: Int): Matrix {
        val bounds = icon.copyBounds()
        val viewRect = Rect(0, 0, target.width, target.height)
        val badgeRect = Rect()

        Gravity.apply(gravity, bounds.width(), bounds.height(), viewRect, badgeRect)

        val matrix = Matrix()
        matrix.setRectToRect(RectF(bounds), RectF(badgeRect), Matrix.ScaleToFit.CENTER)
        return matrix
    }

    companion object {

        /**
         * Same result as loadAlbums.
         */
        @JvmStatic
        fun albumsOf(manifest: AccountSession): List<Album> {
            return loadAlbums(manifest)
        }

        @DrawableRes
        private fun getMimeIcon(mimetype: String): Int {
            if (MimeTypes.isAudio(mimetype)) {
                return DrawableIds.audioFile
            }

            if (MimeTypes.isPdf(mimetype)) {
                return DrawableIds.pdfFile
            }

            if (MimeTypes.isDocument(mimetype)) {
                return DrawableIds.documentFile
            }

            if (MimeTypes.isSpreadsheet(mimetype)) {
                return DrawableIds.spreadsheetFile
            }

            return if (MimeTypes.isArchive(mimetype)) {
                DrawableIds.archiveFile
            } else DrawableIds.genericFile

        }

        /**
         * Does nothing for null media; media.retryCount is passed as given to withExifOrientation.
         */
        private fun loadThumbnail(target: ImageView, media: Media2?, resolution: MediaVariant) {
            if (media != null) {
                ThumbnailUtil.generator.createMediaView(media, resolution)
                    .withExifOrientation(media.retryCount)
                    .into(target)
            }
        }

        /**
         * Returns null for an unknown id. A record that exists but is not a DriveItem makes the
         * cast throw ClassCastException.
         */
        fun findAlbum(manifest: Manifest, albumId: String): Album? {
            val albumRecord = manifest.getRecordById<FieldRecord>(albumId) as DriveItem?
                ?: return null

            return loadAlbum(albumRecord)
        }

        @WorkerThread
        fun loadAlbum(folderRecord: DriveItem): Album {
            val album = Album(folderRecord)
            album.recountMedia()
            return album
        }

        @JvmStatic
        fun loadAlbums(manifest: AccountSession): List<Album> {
            // Folds every session record into one map, then sorts. These albums are not recounted,
            // so their counts and covers come only from the file records in this stream, and no
            // inactive-owner filtering is applied.
            return manifest.recordsObservable
                .collect(Callable { createMap() }, BiConsumer { hashMap, record ->
                    addRecordToMap(
                        hashMap,
                        record
                    )
                })
                .map { sortedFolders(it) }
                .blockingGet()

        }

        private fun createMap(): HashMap<String, Album> {
            return HashMap()
        }

        /**
         * Files without a location are logged at debug level and skipped; record kinds other than
         * DriveItem and FileRecord are ignored.
         */
        private fun addRecordToMap(albumsById: MutableMap<String, Album>, record: ManifestRecord) {
            if (record is DriveItem) {
                getOrCreateAlbum(albumsById, record)
            } else if (record is FileRecord) {
                val locationRecord = record.locationRecord
                if (locationRecord == null) {
                    ErrorLogger.debug(
                        "file record has null location: %s",
                        record
                    )
                    return
                }

                // The album is created on first sight, whether from its own DriveItem or from a
                // file's location, so record order does not matter.
                getOrCreateAlbum(albumsById, locationRecord).addMedia(record.firstBlobInfo)
            }

        }

        /**
         * Rejects empty names, names starting with "." and exact, case-sensitive matches of the
         * localized MAIN and TRASH titles; for example ".hidden" is invalid.
         */
        fun isValidAlbumName(name: String): Boolean {
            return (!TextUtils.isEmpty(name)
                    && !name.startsWith(".")
                    && name != App.instance.getString(AlbumKey.MAIN.title)
                    && name != App.instance.getString(AlbumKey.TRASH.title)
                    )
        }

        /**
         * Guarantees one Album per folder id within a single loadAlbums pass.
         */
        private fun getOrCreateAlbum(
            albumsById: MutableMap<String, Album>,
            record: DriveItem
        ): Album {
            var album = albumsById[record.id]
            if (album == null) {
                album = Album(record)
                albumsById[record.id] = album
            }

            return album
        }

        /**
         * The sort is stable and keyed only on folderOrder, so ties keep HashMap iteration order,
         * which is unspecified.
         */
        private fun sortedFolders(albumsById: HashMap<String, Album>): ArrayList<Album> {
            val albums = ArrayList(albumsById.values)
            Collections.sort(albums, compareBy<Album> { it.folderOrder })
            return albums
        }
    }
}

/** A file record's first blob and its blobs as media, under the property names the legacy album code reads. */
val FileRecord.firstBlobInfo: Media2 get() = getFirstBlobInfo()

/**
 * Maps the file's blob records to media through getBlobInfos; mediaListObservable reads it.
 */
val FileRecord.blobInfos: List<Media2> get() = getBlobInfos()

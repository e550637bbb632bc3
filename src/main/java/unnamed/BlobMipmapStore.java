/*
 * Tracks the on-disk files of one SyncItem per FileKind, choosing between legacy paths and paths
 * resolved by the storage manager according to its migration state. getEntry resolves each
 * variant's DownloadState once, caches it in states and mirrors file presence into the item's
 * synced flags; getFile, download2, exists2, readBytes and the legacy branch of ensureGenerated
 * all go through it. download2 reports an existing file at once, otherwise it pipes generation or
 * sync-manager progress into the entry's subject. writeFile and importFile place incoming files at
 * a variant's path, encrypting them first outside internal storage. The methods that change states
 * are synchronized on the store.
 */
package unnamed;

import android.os.Looper;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.galtetor.app.App;
import com.galtetor.core.utilities.FileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.TuplesKt;

public class BlobMipmapStore {
    public final SyncItem blob;
    /**
     * Resolved entries by variant; clear2, remove2 and getEntry keep it in step with the item's
     * synced flags, which exists2 reads as a fast path.
     */
    public final EnumMap<FileKind, DownloadState> states;
    /**
     * Taken from the session once at construction; its storage mode and migration state decide
     * which path each variant resolves to.
     */
    public final ScopedStorageMigrationManager storage;

    public BlobMipmapStore(SyncItem blob) {
        this.states = new EnumMap<>(FileKind.class);
        this.blob = blob;
        this.storage = App.getSession().getScopedStorageMigrationManager();
    }

    /**
     * Forgets all resolved paths and flags so the next getEntry resolves every variant afresh.
     */
    public synchronized void clear2() {
        states.clear();
        blob.getSyncedFlags().clear();
    }

    /**
     * Same as clear2, for a single variant.
     */
    public synchronized void remove2(FileKind variant) {
        states.remove(variant);
        blob.getSyncedFlags().remove(variant);
    }

    /**
     * On internal storage the item's original-file path serves as the data directory, otherwise
     * its thumbnail-file path; importFile creates it before writing.
     */
    public final File getDataDirectory() {
        if (storage.isInternalStorage()) {
            return blob.getOriginalFile();
        }

        return blob.getThumbnailFile();
    }

    /**
     * Returns the entry's progress stream, keeping only the latest value under backpressure; a
     * call made while a download runs joins the same subject instead of starting another.
     */
    public Flowable<Float> download2(FileKind variant, @NonNull FileSyncManager syncManager) {
        DownloadState entry = getEntry(variant);
        BehaviorSubject<Float> progress = entry.progress;

        // getAndSet claims the entry atomically, so only one concurrent caller starts work and the
        // others just log and share its progress.
        if (entry.downloading.getAndSet(true)) {
            Logger2.INSTANCE.warn("download(): download in progress for %s", entry.file);
        } else if (entry.file.exists()) {
            // Releases the claim and swaps in a fresh subject; the caller gets a single completed
            // value of 1.
            entry.reset();
            return Flowable.just(1.0f);
        } else {
            // Local generation is tried only for items whose isOwned is false, for non-original
            // variants, and when the original is already on disk.
            final boolean canFallback = !blob.isOwned() && variant != FileKind.ORIGINAL && getFile(FileKind.ORIGINAL).exists();
            if (canFallback) {
                // Generate the variant from the local original, download it only if that fails
                final Observable<Float> sourceDownload = syncManager.observeMediaProgress(blob, variant);
                // Emits 0, then 1 once the file exists; any error, including the
                // FileNotFoundException from ensureGenerated, switches to the sync manager's
                // progress, and termination resets the entry so a later call can start again.
                ensureGenerated(variant)
                        .map(store -> 1.0f)
                        .startWith(0f)
                        .onErrorResumeNext(sourceDownload)
                        .doOnTerminate(() -> entry.reset()).subscribe(entry.progress);
            } else {
                // Plain download: progress and completion flow into the subject captured above,
                // then reset frees the entry.
                syncManager.observeMediaProgress(blob, variant)
                        .doOnTerminate(() -> entry.reset()).subscribe(entry.progress);
            }
        }

        return progress.toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Goes through getEntry, so a first call caches an entry and sets the variant's synced flag.
     */
    public File getFile(FileKind variant) {
        return getEntry(variant).file;
    }

    /**
     * Returns the cached entry, or resolves, caches and flags a new one. A cached entry is dropped
     * when, after migration to internal storage, it still points to a galtetor file.
     */
    public final synchronized DownloadState getEntry(FileKind variant) {
        DownloadState e = states.get(variant);
        // Read on every call so that an entry cached before migration finished is dropped on the
        // next lookup.
        SignupStatus signupStatus = storage.getMigrationState();
        boolean isMigrating = signupStatus.isMigrating();
        boolean isMigrated = signupStatus.isMigrated();
        boolean isInternalStorage = storage.isInternalStorage();

        if (e != null && isMigrated && isInternalStorage && storage.isGaltetorFile(e.file)) {
            e = null;
        }

        File file;
        // A cached entry that survived the check above is returned unchanged. Mixed states fall to
        // the last branch; e.g. isMigrating false, isMigrated false and isInternalStorage true
        // match neither of the first two.
        if (e == null) {
            // Finished migration on internal storage: only the manager's path applies.
            if (!isMigrating && isMigrated && isInternalStorage) {
                file = storage.resolveBlobFile(blob.getPayload(), variant);
            } else if (!isMigrating && !isMigrated && !isInternalStorage) {
                file = findFile(variant);
            } else {
                // Migration in progress: prefer the existing legacy file, else the migrated location
                file = findFile(variant);
                if (!file.exists()) {
                    file = storage.resolveBlobFile(blob.getPayload(), variant);
                }
            }
        } else {
            // Leaves file null so the cached entry and its flag are not rewritten.
            file = null;
        }

        if (file != null) {
            e = new DownloadState(file);
            states.put(variant, e);
            // Records whether the path is a regular file right now; exists2 trusts a true value
            // without checking disk.
            blob.getSyncedFlags().put(variant, e.file.isFile());
        }

        return e;
    }

    /**
     * Builds an entry that is never cached and ignores migration state: the manager's path on
     * internal storage, the legacy lookup otherwise; writeFile uses it as its copy target.
     */
    public final DownloadState newEntry(FileKind variant) {
        DownloadState entry;
        if (storage.isInternalStorage()) {
            entry = new DownloadState(storage.resolveBlobFile(blob.getPayload(), variant));
        } else {
            File file = findFile(variant);
            entry = new DownloadState(file);
        }

        return entry;
    }

    /**
     * Lazy: nothing runs until subscription, and the work runs on the subscribing thread. Emits
     * this store when the variant exists, is neither thumbnail nor preview, or was just generated;
     * errors with FileNotFoundException when generation left no file.
     */
    @CheckResult
    public Observable<BlobMipmapStore> ensureGenerated(FileKind variant) {
        return Observable.fromCallable(() -> {
            // Holds the variant's target file path; when it is null the callable just emits the
            // store.
            File outDir;
            boolean isLegacy = !storage.isInternalStorage();

            if (isLegacy) {
                DownloadState entry = getEntry(variant);
                outDir = entry.file;
            } else {
                outDir = storage.resolveBlobFile(blob.getPayload(), variant);
            }

            if (outDir != null) {
                if (variant != FileKind.THUMBNAIL && variant != FileKind.PREVIEW) {
                    // Only thumbnails and previews are generated
                } else if (!outDir.exists()) {
                    // Generate from the original, or from the preview for a thumbnail
                    if (isLegacy) {
                        // Legacy path
                        DownloadState source = getEntry(FileKind.ORIGINAL);
                        File sourceFile = source.file;

                        // A thumbnail may be generated from the preview when the original is
                        // missing; a preview needs the original.
                        if (!sourceFile.exists() && variant == FileKind.THUMBNAIL) {
                            sourceFile = getEntry(FileKind.PREVIEW).file;
                        }

                        if (sourceFile.exists()) {
                            ThumbnailUtil.saveThumbnail(sourceFile, outDir, blob.getVersion(), blob.getFlags(), variant, blob
                                    .getServerPath());
                        }
                    } else {
                        File sourceFile = storage.resolveBlobFile(blob.getPayload(), FileKind.ORIGINAL);
                        // The same source choice on the manager's paths, also tolerating a null
                        // path.
                        if (sourceFile != null && !sourceFile.exists() && variant == FileKind.THUMBNAIL) {
                            sourceFile = storage.resolveBlobFile(blob.getPayload(), FileKind.PREVIEW);
                        }

                        if (sourceFile != null && sourceFile.exists()) {
                            ThumbnailUtil.generateImageSize(sourceFile, outDir, blob.getVersion(), blob.getFlags(), variant, blob.getServerPath());
                        }
                    }

                    // Covers both a missing source and a helper that produced nothing; download2
                    // relies on this error to fall back to downloading.
                    if (!outDir.exists()) {
                        throw new FileNotFoundException("Generation failed");
                    }
                }
            }

            return this;
        });
    }

    /**
     * The default is an entry named after the variant under the item's thumbnail-file path. Only
     * when that is missing, the file id has at least two characters, the brand is PHOTOS and the
     * album has a legacy app directory are older layouts probed.
     */
    public final File findFile(FileKind variant) {
        File file = new File(blob.getThumbnailFile(), variant.name());
        if (!file.exists() && blob.getFileId() != null && blob.getFileId().length() >= 2) {
            final ManifestId manifestId = ManifestId.find(blob.getAlbumId());

            if (AppFlavor.getBrand() == AppFlavor.PHOTOS && manifestId != null && manifestId.getLegacyAppFile() != null) {
                // One of the old app files.
                String sub = File.separator + blob.getFileId().substring(0, 2) + File.separator + blob.getFileId();
                // With a file id of "ab12", sub is "/ab/ab12", so the thumbnail is sought at
                // <legacy dir>/.thumbs/ab/ab12 and the original at <legacy dir>/ab/ab12.
                File f = null;
                // Any other FileKind leaves f null and falls through to the default path.
                switch (variant) {
                    case THUMBNAIL:
                        f = new File(manifestId.getLegacyAppFile(), ".thumbs" + sub);
                        break;
                    case PREVIEW:
                        f = new File(manifestId.getLegacyAppFile(), ".mids" + sub);
                        break;
                    case ORIGINAL:
                        f = new File(manifestId.getLegacyAppFile(), sub);
                        break;
                }

                if (f != null) {
                    if (f.isFile()) {
                        // Found it!
                        return f;
                    } else if (variant == FileKind.ORIGINAL) {
                        // Check the backup file for possible recovery of the original
                        File backup = new File(manifestId.getLegacyBackupFile(), sub);
                        if (backup.isFile()) {
                            // Reports the restore through analytics with the item's mime type
                            // before returning the backup path.
                            App.getAppConfig().logEvent(AnalyticsEvents.sysRestoreFile, TuplesKt.to("id", blob.getMimeType()));
                            return backup;
                        }
                    }
                }
            }
        }

        // Returned even when absent, so callers must check existence themselves.
        return file;
    }

    /**
     * Copies input to the variant's path from newEntry, replacing an existing file; states and
     * synced flags are not touched.
     */
    public void writeFile(File input, FileKind variant) throws IOException {
        DownloadState entry = newEntry(variant);
        File file = entry.file;
        File dataDir = getDataDirectory();
        // On internal storage the parent comes from the manager's per-payload thumbnail path
        // instead.
        if (storage.isInternalStorage()) {
            dataDir = storage.getThumbnailFile(blob.getPayload());
        }

        if (dataDir == null) {
            throw new IOException("Data directory is null");
        } else if (!dataDir.mkdirs() && !dataDir.isDirectory()) {
            throw new IOException("Could not create parent directory");
        }

        if (file.exists()) {
            Logger2.INSTANCE.debug("Deleting existing file with size = %s", file.length());
            // A failed delete is not treated as an error; the copy proceeds regardless.
            if (file.delete()) {
                Logger2.INSTANCE.debug("Deleted existing file in %s", file.getAbsolutePath());
            }
        }

        FileUtils.copyFile(input, file);
        Logger2.INSTANCE.debug("Written %s with size = %s", file.getAbsolutePath(), file.length());

        // The length must match the input exactly; e.g. a 4096-byte input copied as 4000 bytes
        // throws.
        if (!file.exists() || !file.isFile() || !file.canRead() || file.length() != input.length()) {
            throw new IOException("File was not copied correctly");
        }
    }

    /**
     * On internal storage the input is copied unchanged and kept. Otherwise it is encrypted into a
     * file named by a random UUID in the data directory, that file is written to the variant's
     * path, and both the temporary file and the input are deleted even if a step throws.
     */
    public void importFile(File input, FileKind variant) throws IOException {
        String unique = UUID.randomUUID().toString();
        // The data directory is created before either branch, so it exists even on the
        // internal-storage path.
        File dataDir = getDataDirectory();
        File outputDir = null;

        if (dataDir == null) {
            throw new IOException("Data directory is null");
        } else if (!dataDir.mkdirs() && !dataDir.isDirectory()) {
            throw new IOException("Could not create parent directory");
        } else {
            outputDir = dataDir;
        }

        if (storage.isInternalStorage()) {
            writeFile(input, variant);
            return;
        }

        File encryptedDataFile = new File(outputDir, unique);
        try {
            FileUtils.encryptFile(input, encryptedDataFile);
            writeFile(encryptedDataFile, variant);
        } finally {
            // Clean up on best of the effort basis
            encryptedDataFile.delete();
            input.delete();
        }
    }

    /**
     * Throws on the main thread only when DebugFlags is enabled. A cached true returns at once; a
     * false or missing flag re-checks disk through getFile, which may cache an entry and set the
     * flag.
     */
    public boolean exists2(FileKind variant) {
        if (DebugFlags.isEnabled() && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Should not access file on main thread!");
        }

        Boolean cached = blob.getSyncedFlags().get(variant);
        if (cached != null && cached) {
            return true;
        }

        return getFile(variant).isFile();
    }

    public File getRootDirectory() {
        return blob.getThumbnailFile();
    }

    /**
     * Uses findFile directly, skipping migration-aware resolution and the cache.
     */
    public File getFileLocation(@NonNull FileKind variant) {
        return findFile(variant);
    }

    @Override
    @NonNull
    public String toString() {
        return String.format("<BlobMipmap manifest=%s, record=%s>", blob.getAlbumId(), blob.getMimeType());
    }

    /**
     * Galtetor files are decrypted with the app key, others read raw; any IOException is rethrown
     * unchecked.
     */
    public byte[] readBytes(@NonNull FileKind variant) {
        DownloadState download = getEntry(variant);
        File file = download.file;

        if (storage.isGaltetorFile(file)) {
            try (InputStream is = StreamFactory.Companion.openEncryptedInput(file, App.getKey())) {
                return StreamCloser.toByteArray(is);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            try (FileInputStream fis = new FileInputStream(file)) {
                return StreamCloser.toByteArray(fis);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Per-variant record: a fixed path, a claim flag set by download2, and a progress subject that
     * reset replaces.
     */
    public static class DownloadState {
        public final File file;
        public final AtomicBoolean downloading = new AtomicBoolean(false);
        /**
         * Not final because reset swaps in a fresh subject; subscribers of the old one still
         * receive its terminal events.
         */
        public BehaviorSubject<Float> progress = BehaviorSubject.create();

        public DownloadState(File file) {
            this.file = file;
        }

        /**
         * Frees the claim and starts a new stream for the next download2 call.
         */
        public synchronized void reset() {
            downloading.set(false);
            progress = BehaviorSubject.create();
        }
    }
}

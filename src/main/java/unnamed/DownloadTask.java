/*
 * Describes a downloadable media task: its metadata, error and state flags, the file for each
 * FileKind, and controls to pause, resume, clear and reprioritize it. Files and progress are
 * exposed as RxJava Observable and Flowable streams, availability as a Single, and the upload
 * outcome as a BehaviorRelay, which replays its latest state to each new subscriber. Tasks are
 * Comparable with each other. The default methods at the end are aliases that forward to the
 * abstract members, so implementers only supply the abstract ones.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

public interface DownloadTask extends Comparable<DownloadTask> {
    void clear();

    long getCreatedAt();

    long getDownloaded();

    @Nullable
    String getErrorMessage();

    File getFileFor(FileKind fileKind);

    String getHash();

    String getId();

    long getLastModified();

    String getMimeType();

    String getName();

    BehaviorRelay<FileSyncManager.UploadState> getOutcome();

    int getPriority();

    int getRetryCount();

    List<Comment> getSegments();

    long getSize();

    String getTag();

    boolean hasError();

    boolean isCancelled();

    boolean isComplete();

    boolean isEmpty();

    boolean isPaused();

    Single<Boolean> isAvailableAsync(FileKind fileKind);

    boolean isReady(FileKind fileKind);

    Observable<File> observeFiles(FileKind fileKind);

    Flowable<Float> observeProgress(FileKind fileKind);

    void pause();

    int getState();

    void resume();

    void setPriority(int i);

    /** The manifest the media's record lives in. */
    @Nullable
    String getPath();

    int getHeight();

    /* The members under the names other callers read them by. */
    default String mimetype() { return getHash(); }

    default String id() { return getId(); }

    default String getOriginalFileName() { return getMimeType(); }

    default File file(FileKind fileKind) { return getFileFor(fileKind); }

    default Observable<File> generate(FileKind fileKind) { return observeFiles(fileKind); }

    default Flowable<Float> downloadProgress(FileKind fileKind) { return observeProgress(fileKind); }

    default BehaviorRelay<FileSyncManager.UploadState> upload() { return getOutcome(); }

    default List<Comment> comments() { return getSegments(); }

    /** A media that syncs with the cloud, whose files can be downloaded. */
    default boolean isRemote() { return isPaused(); }
}

package unnamed;

import androidx.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

/**
 * A download with files, readiness and progress per FileKind; the Comparable order comes from
 * implementations.
 */
public interface DownloadTask extends Comparable<DownloadTask> {
    void clear();

    long getCreatedAt();

    long getDownloaded();

    /**
     * Null when no error is recorded.
     */
    @Nullable
    String getErrorMessage();

    File getFileFor(FileKind fileKind);

    String getHash();

    String getId();

    long getLastModified();

    String getMimeType();

    String getName();

    dm<FileSyncManager.UploadState> getOutcome();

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
}

/*
 * Runs stored import and export tasks one at a time. createTask rebuilds each task from its
 * property map, and runQueue executes the tasks in order while holding the queue's lock. After
 * each task runs, runQueue removes or requeues it, pushes pending counts to progressSubject, and
 * pushes output paths of finished imports to outputPathsSubject. Both relays are exposed as flows
 * that keep only the latest item. Results are grouped into one tally per task type name, and each
 * tally reports once after the queue drains.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.jakewharton.rxrelay2.PublishRelay;
import com.galtetor.app.App;
import com.galtetor.app.service.ImportExportService;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.TuplesKt;

public class ImportExportQueue extends PersistentQueue<BaseTask> {
    /**
     * Shared by all instances; it counts only the runs that passed the start guard, not calls that
     * bailed out.
     */
    public static AtomicInteger runCount = new AtomicInteger(0);
    /**
     * The task runQueue is executing, or null when idle. runQueue will not start while it is
     * non-null, and the loop ends only when nextTask leaves it null.
     */
    public BaseTask currentTask;
    /**
     * Receives a snapshot before the first task and after each task that returns without throwing.
     */
    public final PublishRelay<QueueStatus> progressSubject = PublishRelay.create();
    /**
     * Receives the source label or output path of each finished ImportStorageFileTask or
     * ImportUriTask that has one.
     */
    public final PublishRelay<String> outputPathsSubject = PublishRelay.create();

    /**
     * Holds pending task counts split into exports, imports and all other tasks. publishProgress
     * fills importId with the SharingPrefs.getVaultName result.
     */
    public static class QueueStatus {
        public final int exportCount;
        @Nullable
        public String importId;
        public final int importCount;
        public final int otherCount;

        public QueueStatus(int otherCount, int exportCount, int importCount) {
            this(otherCount, exportCount, importCount, null);
        }

        public QueueStatus(int otherCount, int exportCount, int importCount, @Nullable String importId) {
            this.otherCount = otherCount;
            this.exportCount = exportCount;
            this.importCount = importCount;
            this.importId = importId;
        }
    }

    /**
     * Accumulates counts and the total duration for one task type during a single runQueue pass.
     * Each subclass decides how report publishes them.
     */
    public static abstract class TaskTally {
        public int failedCount;
        public int completedCount = 0;
        public int videoCount = 0;
        public long durationMs = 0;

        public void addDuration(long durationMs) {
            this.durationMs += durationMs;
        }

        public int getCompletedCount() {
            return this.completedCount;
        }

        public long getDurationMs() {
            return this.durationMs;
        }

        public int getFailedCount() {
            return this.failedCount;
        }

        public int getVideoCount() {
            return this.videoCount;
        }

        public void recordCompleted() {
            this.completedCount++;
        }

        public void recordFailure() {
            this.failedCount++;
        }

        public void recordVideo() {
            this.videoCount++;
        }

        public abstract void report();

        /**
         * Duration alone does not make a tally non-empty. For example, 0 videos, 2 completed and 1
         * failed sum to 3, so the tally reports.
         */
        public final void reportIfNonEmpty() {
            if (getVideoCount() + getCompletedCount() + getFailedCount() > 0) {
                report();
            }
        }
    }

    public ImportExportQueue(File file) {
        super(file);
    }

    /**
     * Imports get an AnalyticsTally tagged with their source and an empty detail, and exports get
     * a CountTally. ImportManifestItemTask and LeaveSharedVaultTask share FROM_VAULT. Any other
     * type throws.
     */
    public static TaskTally createTally(BaseTask baseTask) {
        if (baseTask instanceof ImportStorageFileTask) {
            return new AnalyticsTally(UserPropertiesRecorder.ImportSource.WITHIN_APP, "");
        }
        if (baseTask instanceof ExportFileTask) {
            return new CountTally(null);
        }
        if (baseTask instanceof ImportUriTask) {
            return new AnalyticsTally(UserPropertiesRecorder.ImportSource.SYSTEM_SHARE, "");
        }
        if (baseTask instanceof ImportPreManifestKsdFileTask) {
            return new AnalyticsTally(UserPropertiesRecorder.ImportSource.MIGRATION, "");
        }
        if ((baseTask instanceof ImportManifestItemTask) || (baseTask instanceof LeaveSharedVaultTask)) {
            return new AnalyticsTally(UserPropertiesRecorder.ImportSource.FROM_VAULT, "");
        }
        throw new IllegalArgumentException("Bad task type! " + baseTask.getClass().toString());
    }

    /**
     * Exports count as exports. An ImportStorageFileTask whose KEY_MANIFEST_ID makes
     * ManifestId.contains return false counts as an import. Every other task counts as other. The
     * published name comes from the last import counted.
     */
    public final void publishProgress() {
        int otherCount = 0;
        int exportCount = 0;
        int importCount = 0;
        String vaultName = null;
        for (BaseTask baseTask : getTasks()) {
            String manifestId = (String) baseTask.getProperties().get("KEY_MANIFEST_ID");
            if (baseTask instanceof ExportFileTask) {
                exportCount++;
            } else if (!(baseTask instanceof ImportStorageFileTask) || ManifestId.contains(manifestId)) {
                otherCount++;
            } else {
                vaultName = SharingPrefs.getVaultName(manifestId);
                importCount++;
            }
        }
        this.progressSubject.accept(new QueueStatus(otherCount, exportCount, importCount, vaultName));
    }

    /**
     * Produces the key that runQueue groups tallies by, using the same type checks as createTally;
     * exports use the literal key export.
     */
    public static String taskTypeName(BaseTask baseTask) {
        if (baseTask instanceof ImportStorageFileTask) {
            return UserPropertiesRecorder.ImportSource.WITHIN_APP.toString();
        }
        if (baseTask instanceof ExportFileTask) {
            return "export";
        }
        if (baseTask instanceof ImportUriTask) {
            return UserPropertiesRecorder.ImportSource.SYSTEM_SHARE.toString();
        }
        if (baseTask instanceof ImportPreManifestKsdFileTask) {
            return UserPropertiesRecorder.ImportSource.MIGRATION.toString();
        }
        if ((baseTask instanceof ImportManifestItemTask) || (baseTask instanceof LeaveSharedVaultTask)) {
            return UserPropertiesRecorder.ImportSource.FROM_VAULT.toString();
        }
        throw new IllegalArgumentException("Bad task type! " + baseTask.getClass().toString());
    }

    /**
     * The stored name ExportStorageFileTask maps to ExportFileTask. Returns null when the type
     * entry is missing or unknown, or when a constructor throws IllegalArgumentException, which is
     * logged.
     */
    @Override
    @Nullable
    public BaseTask createTask(Map<Long, Object> map) {
        // Entry 100 holds the task's type name.
        if (!map.containsKey(100L)) {
            return null;
        }
        String typeName = (String) map.get(100L);
        try {
            switch (typeName) {
                case "LeaveSharedVaultTask":
                    return new LeaveSharedVaultTask(map);
                case "ExportStorageFileTask":
                    return new ExportFileTask(map);
                case "ImportUriTask":
                    return new ImportUriTask(map);
                case "ImportStorageFileTask":
                    return new ImportStorageFileTask(map);
                case "ImportManifestItemTask":
                    return new ImportManifestItemTask(map);
                case "ImportPreManifestKsdFileTask":
                    return new ImportPreManifestKsdFileTask(map);
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            Logger2.INSTANCE.logException(e, "error creating task");
            return null;
        }
    }

    /**
     * Holds the queue's lock for the whole run, so a second caller blocks until the run ends. The
     * run starts only when hasStarted is true, no task is current and the queue is non-empty;
     * otherwise the method only logs.
     */
    @Override // unnamed.PersistentQueue
    public void runQueue() {
        synchronized (this) {
            if (hasStarted() && this.currentTask == null && size() != 0) {
                Logger2.INSTANCE.info("Starting %s", this);
                runCount.incrementAndGet();
                // One tally per taskTypeName key, created on the first task of that type.
                HashMap talliesByType = new HashMap();
                publishProgress();
                // Removed tasks are collected here and unregistered from the service only after
                // every tally has reported.
                List<BaseTask> finishedTasks = new ArrayList<>();
                while (true) {
                    this.currentTask = nextTask();
                    String outputPath = null;
                    if (this.currentTask == null) {
                        break;
                    }
                    long startTime = System.currentTimeMillis();
                    String taskTypeName = taskTypeName(this.currentTask);
                    if (talliesByType.get(taskTypeName) == null) {
                        talliesByType.put(taskTypeName, createTally(this.currentTask));
                    }
                    TaskTally taskTally = (TaskTally) talliesByType.get(taskTypeName);
                    try {
                        this.currentTask.execute(null, null);
                    } catch (Exception e) {
                        // A task that throws is removed rather than retried, counted as a failure
                        // and tracked as an export or import exception. The continue skips its
                        // duration and the progress update.
                        AnalyticsEvent analyticsEvent = this.currentTask instanceof ExportFileTask ? AnalyticsEvents.sysExportException : AnalyticsEvents.sysImportException;
                        App.getAppConfig().track(analyticsEvent, TuplesKt.to("exception", e.getMessage()));
                        Logger2.INSTANCE.error("Error " + e.getClass().getSimpleName() + " processing task " + this.currentTask.getClass().getSimpleName() + "from the ImportExportTaskQueue");
                        remove(this.currentTask);
                        taskTally.recordFailure();
                        continue;
                    }
                    long duration = System.currentTimeMillis() - startTime;
                    // A task leaves the queue unless it FAILED and shouldRetry is true. For
                    // example, FAILED with shouldRetry false is removed and tallied as a failure,
                    // while FAILED with shouldRetry true is requeued.
                    if (this.currentTask.getStatus() != TaskStatus.FAILED || !this.currentTask.shouldRetry()) {
                        Logger2.INSTANCE.debug("Completed task: %s", this.currentTask.getDescription());
                        remove(this.currentTask);
                        finishedTasks.add(this.currentTask);
                        BaseTask baseTask = this.currentTask;
                        // For ImportStorageFileTask the published path is its source label; other
                        // types publish nothing.
                        if (baseTask instanceof ImportStorageFileTask) {
                            outputPath = ((ImportStorageFileTask) baseTask).getSourceLabel();
                        } else if (baseTask instanceof ImportUriTask) {
                            outputPath = ((ImportUriTask) baseTask).getOutputPath();
                        }
                        if (outputPath != null) {
                            this.outputPathsSubject.accept(outputPath);
                        }
                        // is-video is stored as a string, and a missing value parses as false. A
                        // COMPLETE task marked true counts as a video instead of a completion. Any
                        // status other than COMPLETE or FAILED only adds duration.
                        if (this.currentTask.getStatus() == TaskStatus.COMPLETE) {
                            if (Boolean.parseBoolean((String) this.currentTask.getProperties().get("is-video"))) {
                                taskTally.recordVideo();
                            } else {
                                taskTally.recordCompleted();
                            }
                        } else if (this.currentTask.getStatus() == TaskStatus.FAILED) {
                            taskTally.recordFailure();
                        }
                        taskTally.addDuration(duration);
                    } else {
                        // A requeued task is neither tallied nor added to finishedTasks.
                        requeue(this.currentTask);
                    }
                    publishProgress();
                }
                for (String typeName : (Set<String>) talliesByType.keySet()) {
                    ((TaskTally) talliesByType.get(typeName)).reportIfNonEmpty();
                }
                for (BaseTask finishedTask : finishedTasks) {
                    ImportExportService.Companion.unregisterTask(finishedTask);
                }
                return;
            }
            Logger2.INSTANCE.debug("Not starting: hasStarted=%b, current=%s, size=%d, type=%s", Boolean.valueOf(hasStarted()), this.currentTask, Integer.valueOf(size()),
                    this.currentTask != null ? this.currentTask.getClass().getSimpleName() : null);
        }
    }

    public Flowable<String> outputPathsFlow() {
        // With LATEST, a subscriber that falls behind receives only the newest path.
        return this.outputPathsSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    public Flowable<QueueStatus> progressFlow() {
        return this.progressSubject.toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * The total passed to recordImport is completed plus videos plus failures, tagged with this
     * tally's source.
     */
    public static class AnalyticsTally extends TaskTally {
        public final String detail;
        public final UserPropertiesRecorder.ImportSource source;

        public AnalyticsTally(UserPropertiesRecorder.ImportSource importSource, String detail) {
            this.source = importSource;
            this.detail = detail;
        }

        @Override // unnamed.ImportExportQueue.TaskTally
        public void report() {
            UserPropertiesRecorder.INSTANCE.recordImport(App.getAppConfig(), this.source, getCompletedCount() + getVideoCount() + getFailedCount(), getCompletedCount(), getVideoCount(), getDurationMs(), this.detail, getFailedCount());
        }
    }

    /**
     * Tracks an export event with completions plus videos, and tracks nothing when only failures
     * were counted.
     */
    public static class CountTally extends TaskTally {
        public CountTally() {
        }

        @Override // unnamed.ImportExportQueue.TaskTally
        public void report() {
            if (getVideoCount() + getCompletedCount() > 0) {
                App.getAppConfig().track(AnalyticsEvents.export, TuplesKt.to("select count", Integer.valueOf(getCompletedCount() + getVideoCount())));
            }
        }

        /**
         * The argument is ignored; createTally passes null.
         */
        public CountTally(Object tallyFlag) {
            this();
        }
    }
}

/*
 * Callback interface for video renderer events, with EventDispatcher delivering each event on the
 * thread of a Handler. A dispatcher built with a null listener keeps a null handler, so its
 * dispatch methods then do nothing, except that dispatchVideoDisabled still refreshes the
 * counters. Whenever handler is non-null the listener is too, which the castNonNull calls inside
 * the posted lambdas rely on.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.Nullable;

@Deprecated
public interface VideoRendererEventListener {

    void onVideoInputFormatChanged(
            com.google.android.exoplayer2.m format, @Nullable FormatEvaluation evaluation);

    void onVideoFrameProcessingOffset(long totalProcessingOffsetUs, int frameCount);

    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoDisabled(VideoCounters counter);

    void onDroppedFrames(int count, long elapsedMs);

    void onVideoCodecError(Exception videoCodecError);

    @Deprecated
    void onVideoInputFormatChangedLegacy(com.google.android.exoplayer2.m format);

    void onVideoDecoderCreated(String decoderName);

    void onRenderedFirstFrame(Object surface, long renderedTimeMs);

    void onVideoEnabled(VideoSize2 size);

    void onVideoCountersUpdated(VideoCounters counters);

    final class EventDispatcher {

        @Nullable
        public final Handler handler;

        @Nullable
        public final VideoRendererEventListener listener;

        public EventDispatcher(@Nullable Handler handler, @Nullable VideoRendererEventListener listener) {
            // The handler is only taken when there is a listener; with a null listener it is
            // dropped even if given.
            this.handler = listener != null ? Assertions2.checkNotNull(handler) : null;
            this.listener = listener;
        }

        public void dispatchVideoDecoderInitialized(final String decoderName, final long initializedTimestampMs, final long initializationDurationMs) {
            // Each dispatch posts a task that captures its arguments, so events reach the listener
            // in posting order on the handler thread.
            if (handler != null) {
                handler.post(
                        () -> MediaUtil.castNonNull(listener).onVideoDecoderInitialized(
                                decoderName, initializedTimestampMs, initializationDurationMs));
            }
        }

        public void dispatchVideoDecoderCreated(final String decoderName) {
            if (handler != null) {
                handler.post(() -> MediaUtil.castNonNull(listener).onVideoDecoderCreated(decoderName));
            }
        }

        /**
         * refresh runs on the calling thread even with no listener, and once more inside the
         * posted task just before the listener is called.
         */
        public void dispatchVideoDisabled(VideoCounters counter) {
            counter.refresh();
            if (handler != null) {
                handler.post(
                        () -> {
                            counter.refresh();
                            MediaUtil.castNonNull(listener).onVideoDisabled(counter);
                        });
            }
        }

        public void dispatchDroppedFrames(final int count, final long elapsedMs) {
            if (handler != null) {
                handler.post(() -> MediaUtil.castNonNull(listener).onDroppedFrames(count, elapsedMs));
            }
        }

        public void dispatchVideoCountersUpdated(final VideoCounters counters) {
            if (handler != null) {
                handler.post(() -> MediaUtil.castNonNull(listener).onVideoCountersUpdated(counters));
            }
        }

        public void dispatchVideoInputFormatChanged(
                final com.google.android.exoplayer2.m format, final @Nullable FormatEvaluation evaluation) {
            if (handler != null) {
                handler.post(
                        () -> {
                            // The deprecated one-argument form is called first, then the form with
                            // the evaluation.
                            MediaUtil.castNonNull(listener).onVideoInputFormatChangedLegacy(format);
                            MediaUtil.castNonNull(listener).onVideoInputFormatChanged(format, evaluation);
                        });
            }
        }

        public void dispatchRenderedFirstFrame(final Object surface) {
            if (handler != null) {
                // The time is taken when the event is dispatched, not when the handler runs the
                // task.
                final long eventTime = SystemClock.elapsedRealtime();
                handler.post(
                        () -> MediaUtil.castNonNull(listener).onRenderedFirstFrame(surface, eventTime));
            }
        }

        public void dispatchVideoFrameProcessingOffset(final long totalProcessingOffsetUs, final int frameCount) {
            if (handler != null) {
                handler.post(
                        () -> MediaUtil.castNonNull(listener).onVideoFrameProcessingOffset(totalProcessingOffsetUs, frameCount));
            }
        }

        public void dispatchVideoCodecError(final Exception videoCodecError) {
            if (handler != null) {
                handler.post(() -> MediaUtil.castNonNull(listener).onVideoCodecError(videoCodecError));
            }
        }

        public void dispatchVideoEnabled(VideoSize2 videoSize) {
            if (handler != null) {
                handler.post(() -> MediaUtil.castNonNull(listener).onVideoEnabled(videoSize));
            }
        }
    }

}

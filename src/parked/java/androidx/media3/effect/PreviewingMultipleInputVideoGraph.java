/*
 * Builds a multiple-input video graph that can also be told which preview frame time to render.
 * The nested factory makes one frame-processor factory with default builder settings. It hands
 * that factory, plus every argument the caller gave, to the private constructor, which passes them
 * all to the parent with a fixed final false flag. Rendering at a given time is forwarded to the
 * object the parent's w() returns.
 */
package androidx.media3.effect;

import android.content.Context;

import androidx.media3.common.ColorInfo;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.Effect;
import androidx.media3.common.PreviewingVideoGraph;
import androidx.media3.common.VideoCompositorSettings;
import androidx.media3.common.VideoFrameProcessor;
import androidx.media3.common.VideoGraph;
import androidx.media3.common.util.UnstableApi;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A previewing {@link MultipleInputVideoGraph}.
 */
@UnstableApi
public final class PreviewingMultipleInputVideoGraph extends MultipleInputVideoGraph implements PreviewingVideoGraph {

/**
 * A {@link PreviewingVideoGraph.Factory} for {@link PreviewingMultipleInputVideoGraph}.
 */
public static final class Factory implements PreviewingVideoGraph.Factory {

    /**
     * Created once per factory instance and reused for every graph that this factory builds.
     */
    public final VideoFrameProcessor.Factory a =
            new DefaultVideoFrameProcessor.Factory.Builder().build();

    /**
     * Always returns true, whatever the factory's state.
     */
    @Override
    public boolean b() {
        return true;
    }

    @Override
    public PreviewingVideoGraph a(
            Context context,
            ColorInfo outputColorInfo,
            DebugViewProvider debugViewProvider,
            VideoGraph.Listener listener,
            Executor listenerExecutor,
            VideoCompositorSettings videoCompositorSettings,
            List<Effect> compositionEffects,
            long initialTimestampOffsetUs) {
        // Color info, listener, executor, settings, effects and the initial timestamp offset pass
        // through unchanged. Only the frame-processor factory comes from this factory rather than
        // from the caller.
        return new PreviewingMultipleInputVideoGraph(
                context,
                a,
                outputColorInfo,
                debugViewProvider,
                listener,
                listenerExecutor,
                videoCompositorSettings,
                compositionEffects,
                initialTimestampOffsetUs);
    }
}

    /**
     * Holds no state of its own. The time in microseconds goes straight to w(), so it acts on
     * whatever w() returns at the moment of the call.
     */
    @Override
    public void c(long timeUs) {
        w().c(timeUs);
    }

    private PreviewingMultipleInputVideoGraph(
            Context context,
            VideoFrameProcessor.Factory videoFrameProcessorFactory,
            ColorInfo outputColorInfo,
            DebugViewProvider debugViewProvider,
            VideoGraph.Listener listener,
            Executor listenerExecutor,
            VideoCompositorSettings videoCompositorSettings,
            List<Effect> compositionEffects,
            long initialTimestampOffsetUs) {
        // Fixes the parent's last constructor argument to false, and callers of the factory cannot
        // change it.
        super(
                context,
                videoFrameProcessorFactory,
                outputColorInfo,
                debugViewProvider,
                listener,
                listenerExecutor,
                videoCompositorSettings,
                compositionEffects,
                initialTimestampOffsetUs,
                false);
    }
}

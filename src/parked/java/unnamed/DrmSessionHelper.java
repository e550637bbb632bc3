/*
 * DRM helpers that leave the manager untouched: acquireSession ignores all its arguments and
 * returns the static DrmSessionManager.DrmSessionReference.a, and prepare and release are empty,
 * so callers get the same reference for every format.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;

public final class DrmSessionHelper {
    public static DrmSessionManager.DrmSessionReference acquireSession(DrmSessionManager drmSessionManager, @Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
        return DrmSessionManager.DrmSessionReference.a;
    }

    public static void prepare(DrmSessionManager drmSessionManager) {
    }

    public static void release(DrmSessionManager drmSessionManager) {
    }
}

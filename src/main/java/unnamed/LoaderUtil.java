package unnamed;

import androidx.media3.exoplayer.upstream.Loader;

/**
 * onLoadStarted does nothing with any of its arguments.
 */
public final class LoaderUtil {
  // Default no-op callback invoked when a load starts.
  public static void onLoadStarted(Loader.Callback callback, Loader.Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {}
}

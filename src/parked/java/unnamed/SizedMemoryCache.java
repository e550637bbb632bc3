/*
 * Caches resources by CacheKey within a size budget, where each entry counts as its Resource's
 * getSize(); it shrinks on trim callbacks and hands each evicted non-null resource to the eviction
 * listener, if one is set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SizedMemoryCache extends LruCacheBase<CacheKey, Resource<?>> implements MemoryTrimListener {
  /**
   * Stays null until setEvictionListener is called; until then, evictions are not reported.
   */
  public MemoryTrimListener.EvictionListener listener;

  public SizedMemoryCache(long sizeBytes) {
    super(sizeBytes);
  }

  @Override
  @SuppressLint("InlinedApi")
  // Clear everything once the app is in the background; halve the cache when the UI is hidden
  // or memory is critically low.
  public void onTrimMemory(int level) {
    // RUNNING_CRITICAL ranks below UI_HIDDEN, so it needs its own equality check, while
    // RUNNING_LOW and RUNNING_MODERATE leave the cache unchanged; for example, a 100 MB cache at
    // UI_HIDDEN trims to 50 MB.
    if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
      clearMemory();
    } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
        || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
      trimToSize(getMaxSize() / 2);
    }
  }

  @Override
  public void setEvictionListener(@NonNull MemoryTrimListener.EvictionListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemSize(@Nullable Resource<?> item) {
    // A null item falls back to the base class's size rule.
    return item == null ? super.getItemSize(null) : item.getSize();
  }

  @Override
  public void onItemEvicted(@NonNull CacheKey key, @Nullable Resource<?> item) {
    if (listener != null && item != null) {
      listener.onResourceRemoved(item);
    }
  }
}

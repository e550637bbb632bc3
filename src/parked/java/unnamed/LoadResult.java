package unnamed;

import androidx.annotation.Nullable;

public abstract class LoadResult<T> {
  public abstract T getValue();

  public abstract Priority getPriority();

  public abstract @Nullable Integer getRequestId();

  public abstract @Nullable FailureInfo getListener();

  /**
   * Both factories use Priority.DEFAULT and pass a null request id. They differ only in the listener
   * passed last.
   */
  public static <T> LoadResult<T> of(T t) {
    return new AutoValue_LoadResult<>(t, Priority.DEFAULT, null, null);
  }

  public static <T> LoadResult<T> ofWithListener(T t, @Nullable FailureInfo listener) {
    return new AutoValue_LoadResult<>(t, Priority.DEFAULT, null, listener);
  }
}

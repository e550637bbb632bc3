package unnamed;

import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A reader which supports seek operations.
 */
@Deprecated
public interface SeekableReader {

  /** Returns the {@link SeekMap}, or null if not defined. */
  @Nullable
  SeekMap getSeekMap();

  /**
   * Seeks to the given position.
   *
   * @param time The seek position.
   */
  void seekTo(long time);

  /**
   * Performs the next read from the given input.
   *
   * @param input The input from which to read.
   * @return The result of the read.
   * @throws IOException If reading encounters an exception.
   */
  long read(ExtractorInput input) throws IOException;
}

package unnamed;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

/**
 * A listener for video format changes.
 */
@Deprecated
public interface VideoFormatListener {

  /**
   * Called when the video format changes.
   */
  void onVideoFormatChanged(
      long presentationTimeUs, long releaseTimeNs, com.google.android.exoplayer2.Format format, @Nullable MediaFormat mediaFormat);
}

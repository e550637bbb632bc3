/*
 * attachSeeker takes a TimestampSeeker and returns without using it.
 */
package unnamed;

import androidx.media3.extractor.BinarySearchSeeker;

public final class SeekerUtils {
  public static void attachSeeker(BinarySearchSeeker.TimestampSeeker seeker) {
    // no-op
  }
}

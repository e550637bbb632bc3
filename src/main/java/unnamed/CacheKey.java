/*
 * Declares a cache key that writes its identity into a MessageDigest, redeclares equals and
 * hashCode, and shares a UTF-8 charset constant.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {
  Charset UTF8 = Charset.forName("UTF-8");

  void updateDigest(@NonNull MessageDigest digest);

  @Override
  boolean equals(Object other);

  @Override
  int hashCode();
}

/*
 * CacheKey with no state that writes nothing into a digest, exposed as one shared instance through
 * both a public field and getInstance.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public final class EmptySignature implements CacheKey {
    public static final EmptySignature instance = new EmptySignature();
    @NonNull
    public static EmptySignature getInstance() {
        return instance;
    }

    /**
     * Adds no bytes, so the digest is the same as if this key were absent.
     */
    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}

/*
 * Bitmap transformation that rounds corners with one fixed radius. a feeds fixed identifier bytes
 * and the radius into a cache digest, c delegates the drawing to BitmapTransforms.roundCorners,
 * and equals and hashCode depend on the radius alone, so two instances with the same radius act as
 * the same cache key.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class RoundedCorners extends BitmapTransformation2 {
    public static final byte[] c = "com.bumptech.glide.load.resource.bitmap.RoundedCorners".getBytes(CacheKey.CHARSET);
    public final int b;

    public RoundedCorners(int radius) {
        // Zero or negative radii are rejected at construction.
        Objects2.checkArgument(radius > 0, "roundingRadius must be greater than 0.");
        this.b = radius;
    }

    @Override
    public void a(@NonNull MessageDigest messageDigest) {
        messageDigest.update(c);
        // Radius as four big-endian bytes, e.g. 16 becomes 00 00 00 10, so different radii give
        // different digests.
        messageDigest.update(ByteBuffer.allocate(4).putInt(b).array());
    }

    @Override
    public Bitmap c(@NonNull Rm pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; only the radius shapes the result.
        return BitmapTransforms.roundCorners(pool, toTransform, b);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedCorners) {
            RoundedCorners other = (RoundedCorners) o;
            return b == other.b;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fixed seed combined with the radius hash, consistent with equals.
        return HashUtils.combine(-569625254, HashUtils.hash(b));
    }
}

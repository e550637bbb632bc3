package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for decoding resources from arbitrary input sources.
 *
 * @param <T> The type of the data from which the resource can be decoded.
 * @param <Z> The type of the decoded resource.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Returns {@code true} if the decoder will be able to decode data from the given source.
     *
     * @param source The data to be decoded.
     * @param options Options that may be used to tune the source decoding.
     */
    boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

    /**
     * Decodes and returns a resource from the given input source.
     *
     * @param source The data to be decoded.
     * @param width The ideal width in pixels of the decoded resource.
     * @param height The ideal height in pixels of the decoded resource.
     * @param options Options that may be used to tune the source decoding.
     */
    @Nullable
    Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
            throws IOException;
}

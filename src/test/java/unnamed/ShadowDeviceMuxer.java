/*
 * Extends Robolectric's MediaMuxer shadow so that each muxer records, from construction to stop,
 * the video track's width and height, the orientation hint, and the earliest and latest sample
 * timestamps, keyed by its native handle. On stop it registers that metadata and a grey frame with
 * ShadowMediaMetadataRetriever under both the file's path and its file Uri, so a retriever opened
 * on the finished file reads them back. Every native hook looks up the entry the constructor
 * stored, and stop removes it, so calls only count between construction and stop.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's muxer, for what its camera records (see DeviceCamera): Robolectric's, and the file it finishes is
 * described by the device's media retriever as it would read it back (the video track's size, the length from its
 * first to its last sample, the rotation), with a plain grey picture as its frame. Registered in robolectric.properties.
 */
@Implements(MediaMuxer.class)
public class ShadowDeviceMuxer extends ShadowMediaMuxer {
    /**
     * Static because the native hooks are static and receive only the handle; concurrent so muxers
     * on other threads can add and remove entries.
     */
    private static final Map<Long, Recorded> files = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    private static final class Recorded {
        final String path;
        int width;
        int height;
        int rotation;
        /**
         * Starts at the maximum so the first sample's timestamp replaces it through min, while
         * lastUs starts at zero for max.
         */
        long firstUs = Long.MAX_VALUE;
        long lastUs;

        Recorded(String path) {
            this.path = path;
        }
    }

    @Override
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        // Read only after super.__constructor__ has run, so the key is the handle the static hooks
        // receive later.
        files.put(ReflectionHelpers.<Long>getField(muxer, "mNativeObject"), new Recorded(path));
    }

    @Implementation
    protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
        List<String> names = Arrays.asList(keys);
        Recorded file = files.get(nativeObject);
        Object mime = values[names.indexOf(MediaFormat.KEY_MIME)];
        // Only a video track sets the size; other tracks leave it, and a later video track
        // overwrites it.
        if (file != null && mime instanceof String && ((String) mime).startsWith("video/")) {
            file.width = (Integer) values[names.indexOf(MediaFormat.KEY_WIDTH)];
            file.height = (Integer) values[names.indexOf(MediaFormat.KEY_HEIGHT)];
        }
        return ShadowMediaMuxer.nativeAddTrack(nativeObject, keys, values);
    }

    @Implementation
    protected static void nativeSetOrientationHint(long nativeObject, int degrees) {
        Recorded file = files.get(nativeObject);
        // Keeps the last hint given, as the rotation to report.
        if (file != null) file.rotation = degrees;
    }

    @Implementation
    protected static void nativeWriteSampleData(long nativeObject, int trackIndex, ByteBuffer buffer, int offset, int size,
                                                long presentationTimeUs, int flags) {
        Recorded file = files.get(nativeObject);
        if (file != null) {
            // Min and max make arrival order irrelevant: samples at 5_000_000 and then 1_000_000
            // µs give firstUs 1_000_000 and lastUs 5_000_000.
            file.firstUs = Math.min(file.firstUs, presentationTimeUs);
            file.lastUs = Math.max(file.lastUs, presentationTimeUs);
        }
        ShadowMediaMuxer.nativeWriteSampleData(nativeObject, trackIndex, buffer, offset, size, presentationTimeUs, flags);
    }

    @Implementation
    protected static void nativeStop(long nativeObject) {
        ShadowMediaMuxer.nativeStop(nativeObject);
        // Removing the entry keeps the map from growing with finished muxers.
        Recorded file = files.remove(nativeObject);
        // An unknown handle or a file without a video track registers nothing.
        if (file == null || file.width == 0) return;
        Bitmap frame = Bitmap.createBitmap(file.width, file.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        // For samples from 1_000_000 to 5_000_000 µs this gives 4000 ms; with no samples, firstUs
        // stays above lastUs and the length is 0.
        long millis = file.lastUs >= file.firstUs ? (file.lastUs - file.firstUs) / 1000 : 0;
        // Registered under both the path and the file Uri, since a retriever may be given either.
        for (DataSource source : Arrays.asList(DataSource.toDataSource(file.path),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(file.path))))) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(file.width));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(file.height));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(file.rotation));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
            // Frames at time 0 and at the midpoint in microseconds: for 4000 ms that is 4000 *
            // 1000 / 2 = 2_000_000 µs.
            ShadowMediaMetadataRetriever.addFrame(source, millis * 1000 / 2, frame);
        }
    }
}

/*
 * Seeker that configures zzaby with a TimestampSeeker over the given data source, the response and
 * end positions and fixed constants; it also offers a static big-endian int reader.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzabt;
import com.google.android.gms.internal.ads.zzaby;
import com.google.android.gms.internal.ads.zzef;

public final class TsSeeker extends zzaby {

    public TsSeeker(zzef dataSource, long responsePosition, long endPosition) {
        super(new zzabt(), new TimestampSeeker(dataSource, null), responsePosition, 0, responsePosition + 1, 0,
                endPosition, 188, 1000);
    }

    public static int readBigEndianInt(byte[] array, int index) {
        int byteH = array[index] & 0xFF;
        int byteMH = array[index + 1] & 0xFF;
        int byteML = array[index + 2] & 0xFF;
        int byteL = array[index + 3] & 0xFF;
        // Masking each byte prevents sign extension; e.g. bytes 00 00 01 02 give 258. Positions
        // index to index+3 must lie within the array.
        return (byteH << 24) | (byteMH << 16) | (byteML << 8) | byteL;
    }
}

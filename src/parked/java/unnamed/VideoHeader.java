/*
 * Holds a channel count and a sample rate that read fills, in that order, from two successive y()
 * calls on the data; read also sets reserved to zero.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzaee;
import com.google.android.gms.internal.ads.zzdy;

public final class VideoHeader {

    public int channelCount;
    public int sampleRate;
    public int reserved;

    public VideoHeader(zzaee header) {

    }

    public final void read(zzdy data) {
        this.channelCount = data.y();
        this.sampleRate = data.y();
        this.reserved = 0;
    }
}

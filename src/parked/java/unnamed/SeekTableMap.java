/*
 * Supplies seek positions and a seek map for an extractor: seekToTime stores a position taken from
 * the seek table, getNextPosition hands it out once, and createSeekMap needs setPendingTime to
 * have been called first.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzaco;
import com.google.android.gms.internal.ads.zzacw;
import com.google.android.gms.internal.ads.zzacx;
import com.google.android.gms.internal.ads.zzacy;
import com.google.android.gms.internal.ads.zzadm;
import com.google.android.gms.internal.ads.zzcw;
import com.google.android.gms.internal.ads.zzei;

public final class SeekTableMap implements Extractor2 {

    public final zzacy sampleSource;
    public final zzacx seekTable;

    public long pendingTimeUs;
    public long pendingPosition;

    public SeekTableMap(zzacy sampleSource, zzacx seekTable) {
        this.sampleSource = sampleSource;
        this.seekTable = seekTable;
        // -1 marks both values as unset.
        pendingTimeUs = -1;
        pendingPosition = -1;
    }

    @Override
    public long getNextPosition(zzaco input) {
        if (pendingPosition >= 0) {
            // Encodes the pending position p as -(p + 2), so the result is at most -2 and never
            // equals -1 for nothing pending; e.g. 1000 yields -1002, and clearing the field means
            // it is returned once.
            long position = -(pendingPosition + 2);
            pendingPosition = -1;
            return position;
        }
        return -1;
    }

    @Override
    public void seekToTime(long timeUs) {
        long[] timesUs = seekTable.a;
        int index = zzei.v(timesUs, timeUs, true, true);
        pendingPosition = timesUs[index];
    }

    public void setPendingTime(long timeUs) {
        this.pendingTimeUs = timeUs;
    }

    @Override
    public zzadm createSeekMap(){
        zzcw.f(pendingTimeUs != -1);
        return new zzacw(sampleSource, pendingTimeUs);
    }
}

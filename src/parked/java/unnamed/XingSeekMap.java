/*
 * Converts between byte positions and playback times for a stream, using a duration, a bitrate and
 * an optional position table that create takes from a SeekHeaderInfo. Table entry i belongs to i
 * percent of the duration and holds a position scaled to 0..256 of dataSize. getTimeUs and
 * getSeekPoints interpolate linearly between neighbouring entries, and use 256 as the upper end
 * after index 99. Without a table, getTimeUs returns 0 and getSeekPoints offers only the first
 * frame.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzadf;
import com.google.android.gms.internal.ads.zzadk;
import com.google.android.gms.internal.ads.zzadn;
import com.google.android.gms.internal.ads.zzcw;
import com.google.android.gms.internal.ads.zzei;

public final class XingSeekMap implements Seeker {
    public final long dataStart;
    public final int firstFrameOffset;
    public final long durationUs;
    public final int bitrate;
    public final long dataSize;
    /**
     * Absolute end of the data, dataStart + dataSize, or -1 when the size is unknown.
     */
    public final long dataEnd;

    @Override
    public final long zza() {
        return durationUs;
    }

    @Override
    public final int zzc() {
        return bitrate;
    }

    @Override
    public final long zzd() {
        return dataEnd;
    }

    /**
     * Null unless create found both a table and a known size; zzh reports whether it is present,
     * and both interpolating paths depend on it.
     */
    @Nullable
    public final long[] seekTable;

    /**
     * Returns null when computeDurationUs gives -9223372036854775807. The table is kept only if
     * dataSize is also known, so a table without a size is dropped and -1 is stored as the size.
     */
    @Nullable
    public static XingSeekMap create(SeekHeaderInfo info, long dataStartPosition) {
        long durationUs = info.computeDurationUs();
        if (durationUs == -9223372036854775807L) {
            return null;
        } else {
            long dataSize = info.dataSize;
            long[] seekTable;
            zzadf header;
            if (dataSize != -1L && (seekTable = info.tableOfContents) != null) {
                header = info.header;
                return new XingSeekMap(dataStartPosition, header.c, durationUs, header.f, dataSize, seekTable);
            }
            header = info.header;
            return new XingSeekMap(dataStartPosition, header.c, durationUs, header.f, -1L, null);
        }
    }

    public XingSeekMap(long dataStart, int firstFrameOffset, long durationUs, int bitrate, long dataSize, @Nullable long[] seekTable) {
        this.dataStart = dataStart;
        this.firstFrameOffset = firstFrameOffset;
        this.durationUs = durationUs;
        this.bitrate = bitrate;
        this.dataSize = dataSize;
        this.seekTable = seekTable;
        // With dataStart 1,000 and dataSize 50,000, dataEnd is 51,000; an unknown size of -1 gives
        // -1, not 999.
        this.dataEnd = dataSize != -1L ? dataStart + dataSize : -1L;
    }

    @Override
    public final boolean zzh() {
        return this.seekTable != null;
    }

    public final long getTimeUsForEntry(int entry) {
        // Multiplies before dividing to keep precision: with durationUs 200,000,000, entry 25
        // gives 50,000,000.
        return (long) entry * this.durationUs / 100L;
    }

    @Override
    public final long getTimeUs(long position) {
        if (this.zzh()) {
            long relativePosition = position - this.dataStart;
            // Positions at or before the first frame offset fall through and return 0.
            if (relativePosition > this.firstFrameOffset) {
                long[] seekTable = this.seekTable;
                zzcw.b(seekTable);
                // Table entries hold positions scaled to 0..256 of the data size
                double percent = 256.0 * (double) relativePosition / (double) this.dataSize;
                int index = zzei.v(seekTable, (long) percent, true, true);
                long lowerTimeUs = this.getTimeUsForEntry(index);
                long lowerTableValue = seekTable[index];
                long upperTimeUs = this.getTimeUsForEntry(index + 1);
                // Index 99 is the last entry, so the upper end of its segment is the full scale of
                // 256.
                long upperTableValue = index == 99 ? 256L : seekTable[index + 1];
                double fraction;
                // Equal neighbours would divide by zero, so the time of the lower entry is used.
                if (lowerTableValue == upperTableValue) {
                    fraction = 0.0;
                } else {
                    fraction = (percent - (double) lowerTableValue) / (double) (upperTableValue - lowerTableValue);
                }
                return lowerTimeUs + Math.round(fraction * (double) (upperTimeUs - lowerTimeUs));
            }
        }
        return 0L;
    }

    @Override
    public final zzadk getSeekPoints(long timeUs) {
        if (!this.zzh()) {
            // Without a table, every requested time maps to time 0 at the first frame position.
            zzadn seekPoint = new zzadn(0L, this.dataStart + (long) this.firstFrameOffset);
            return new zzadk(seekPoint, seekPoint);
        }
        // Clamping first keeps percent within 0..100, which keeps prevIndex within 0..99.
        long clampedTimeUs = Math.max(0L, Math.min(timeUs, this.durationUs));
        double percent = (double) clampedTimeUs * 100.0 / (double) this.durationUs;
        double scaledPosition = 0.0;
        if (!(percent <= 0.0)) {
            if (percent >= 100.0) {
                scaledPosition = 256.0;
            } else {
                int prevIndex = (int) percent;
                long[] seekTable = this.seekTable;
                zzcw.b(seekTable);
                double prevTableValue = seekTable[prevIndex];
                double nextTableValue = prevIndex == 99 ? 256.0 : seekTable[prevIndex + 1];
                // For example, percent 30.5 with table[30] = 70 and table[31] = 80 gives 70 + 0.5
                // × 10 = 75.
                scaledPosition = prevTableValue + (percent - prevIndex) * (nextTableValue - prevTableValue);
            }
        }
        double ratio = scaledPosition / 256.0;
        // Continuing the example with dataSize 256,000, 75/256 of the size rounds to 75,000; the
        // result is kept between firstFrameOffset and dataSize - 1.
        long positionOffset = Math.max(this.firstFrameOffset, Math.min(Math.round(ratio * (double) this.dataSize), this.dataSize - 1L));
        zzadn seekPoint = new zzadn(clampedTimeUs, this.dataStart + positionOffset);
        return new zzadk(seekPoint, seekPoint);
    }
}

/*
 * Seek map over a fixed set of chunks, with sizes, byte offsets, start times and durations held in
 * parallel arrays. A seek uses the chunk index that MediaUtil.binarySearchFloor finds in timesUs.
 * When that chunk starts before the target and another chunk follows, the result also includes the
 * next chunk's start.
 */
package unnamed;

import java.util.Arrays;

@Deprecated
public final class ChunkSeekMap implements SeekMap {
    public final int chunkCount;
    public final long[] durationsUs;
    public final long[] offsets;
    public final int[] sizes;
    public final long[] timesUs;
    public final long totalDurationUs;

    /**
     * All arrays are indexed by chunk, up to sizes.length. The total duration is the last start
     * plus the last duration. For example, starts 0 and 5000 with durations 5000 and 4000 give
     * 9000; no chunks give 0.
     */
    public ChunkSeekMap(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
        this.sizes = sizes;
        this.offsets = offsets;
        this.durationsUs = durationsUs;
        this.timesUs = timesUs;
        this.chunkCount = sizes.length;
        int i = this.chunkCount;
        if (i > 0) {
            this.totalDurationUs = durationsUs[i - 1] + timesUs[i - 1];
        } else {
            this.totalDurationUs = 0L;
        }
    }

    public int getChunkIndex(long timeUs) {
        return MediaUtil.binarySearchFloor(this.timesUs, timeUs, true, true);
    }

    @Override // unnamed.SeekMap
    public long getDurationUs() {
        return this.totalDurationUs;
    }

    @Override // unnamed.SeekMap
    public SeekMap.SeekPointResult getSeekPoints(long timeUs) {
        int chunkIndex = getChunkIndex(timeUs);
        SeekPoint seekPoint = new SeekPoint(this.timesUs[chunkIndex], this.offsets[chunkIndex]);
        // A start at or after the target, or the final chunk, yields a single point.
        if (seekPoint.timeUs >= timeUs || chunkIndex == this.chunkCount - 1) {
            return new SeekMap.SeekPointResult(seekPoint);
        }
        return new SeekMap.SeekPointResult(seekPoint, new SeekPoint(this.timesUs[chunkIndex + 1], this.offsets[chunkIndex + 1]));
    }

    @Override // unnamed.SeekMap
    public boolean isSeekable() {
        return true;
    }

    @Override // java.lang.Object
    public String toString() {
        int i = this.chunkCount;
        String arrays = Arrays.toString(this.sizes);
        String arrays2 = Arrays.toString(this.offsets);
        String arrays3 = Arrays.toString(this.timesUs);
        String arrays4 = Arrays.toString(this.durationsUs);
        return "ChunkIndex(length=" + i + ", sizes=" + arrays + ", offsets=" + arrays2 + ", timeUs=" + arrays3 + ", durationsUs=" + arrays4 + ")";
    }
}

/*
 * Seek map built from parallel arrays of byte positions and times, with a fixed duration. It is
 * seekable only when at least one entry exists; without entries, every seek returns
 * SeekPoint.START.
 */
package unnamed;

@Deprecated
public final class SeekMapImpl implements SeekMap {
    public final long[] positions;
    public final boolean hasEntries;
    public final long durationUs;
    public final long[] timesUs;

    public SeekMapImpl(long[] positions, long[] timesUs, long durationUs) {
        Checks.checkArgument(positions.length == timesUs.length);

        int totalSize = timesUs.length;
        hasEntries = totalSize > 0;

        // When the first time is above zero, both arrays grow by one and slot 0 keeps a default
        // position and time of 0. For example, times 1000 and 2000 become 0, 1000 and 2000.
        if (!hasEntries || timesUs[0] <= 0) {
            this.positions = positions;
            this.timesUs = timesUs;
        } else {
            // We need to add an entry for time=0.
            this.positions = new long[totalSize + 1];
            this.timesUs = new long[totalSize + 1];
            System.arraycopy(positions, 0, this.positions, 1, totalSize);
            System.arraycopy(timesUs, 0, this.timesUs, 1, totalSize);
        }

        this.durationUs = durationUs;
    }

    @Override
    public SeekMap.SeekPointResult getSeekPoints(long timeUs) {
        if (!hasEntries) {
            return new SeekMap.SeekPointResult(SeekPoint.START);
        }

        int targetSampleIndex = MediaUtil.binarySearchFloor(timesUs, timeUs, true, true);

        SeekPoint firstSeekPoint = new SeekPoint(timesUs[targetSampleIndex], positions[targetSampleIndex]);

        // An exact time match or the last entry yields one point; otherwise the following entry is
        // added as the second point.
        if (firstSeekPoint.timeUs == timeUs || targetSampleIndex == timesUs.length - 1) {
            return new SeekMap.SeekPointResult(firstSeekPoint);
        }

        SeekPoint secondSeekPoint = new SeekPoint(timesUs[targetSampleIndex + 1],
                positions[targetSampleIndex + 1]);

        return new SeekMap.SeekPointResult(firstSeekPoint, secondSeekPoint);
    }

    @Override
    public boolean isSeekable() {
        return hasEntries;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }
}

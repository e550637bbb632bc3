/*
 * Value object for three long time readings, with getters, equality, hashing and a readable string
 * built from all three.
 */
package unnamed;

public final class StartupTime extends StartupTimeBase {
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    public StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    @Override
    public long getEpochMillis() {
        return epochMillis;
    }

    @Override
    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    @Override
    public long getUptimeMillis() {
        return uptimeMillis;
    }

    /**
     * Example: values 5, 2 and 1 print as StartupTime{epochMillis=5, elapsedRealtime=2,
     * uptimeMillis=1}.
     */
    @Override
    public String toString() {
        return "StartupTime{"
                + "epochMillis="
                + epochMillis
                + ", "
                + "elapsedRealtime="
                + elapsedRealtime
                + ", "
                + "uptimeMillis="
                + uptimeMillis
                + "}";
    }

    /**
     * Accepts any StartupTimeBase and compares through its getters, so an equal instance of
     * another subclass also yields true.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StartupTimeBase) {
            StartupTimeBase that = (StartupTimeBase) o;
            return this.epochMillis == that.getEpochMillis()
                    && this.elapsedRealtime == that.getElapsedRealtime()
                    && this.uptimeMillis == that.getUptimeMillis();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // Each long is folded into the int by XORing its upper 32 bits into its lower 32;
        // 4294967297 has both halves equal to 1, folds to 0 and leaves the hash unchanged at that
        // step.
        h$ ^= ((epochMillis >>> 32) ^ epochMillis);
        h$ *= 1000003;
        h$ ^= ((elapsedRealtime >>> 32) ^ elapsedRealtime);
        h$ *= 1000003;
        h$ ^= ((uptimeMillis >>> 32) ^ uptimeMillis);
        return h$;
    }
}

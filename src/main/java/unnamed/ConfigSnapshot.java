/*
 * Value holder whose four public final fields are set once by the constructor: start and end
 * times, an active flag and a zzhm settings object.
 */
package unnamed;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.internal.measurement.zzhm;

@VisibleForTesting
public final class ConfigSnapshot {
    public final boolean isActive;

    public final zzhm settings;

    public final long startTime;

    public final long endTime;

    public ConfigSnapshot(
            long startTime, long endTime, boolean isActive,
            zzhm settings) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.isActive = isActive;
        this.settings = settings;
    }
}

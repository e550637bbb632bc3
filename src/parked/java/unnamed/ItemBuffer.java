/*
 * Data holder with a fixed-size item array, count and head indices that start at zero, and a
 * nullable current entry; it has no logic of its own.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzab;
import com.google.android.gms.internal.ads.zzajc;

public final class ItemBuffer {
    @Nullable
    public zzab current;
    public final zzajc[] items;
    public int count = 0;
    public int head = 0;

    /**
     * The array length is fixed here; a negative size throws NegativeArraySizeException.
     */
    public ItemBuffer(int size) {
        this.items = new zzajc[size];
    }
}

/*
 * Orders zzazs entries by ascending c and breaks ties by ascending a. The owner passed to the
 * constructor is not kept.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzazo;
import com.google.android.gms.internal.ads.zzazs;

import java.util.Comparator;

public final class EntryOrderComparator implements Comparator {
    public EntryOrderComparator(zzazo owner) {
    }

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        zzazs firstEntry = (zzazs) first;
        zzazs secondEntry = (zzazs) second;
        int i = firstEntry.c - secondEntry.c;
        return i != 0 ? i : Long.compare(firstEntry.a, secondEntry.a);
    }
}

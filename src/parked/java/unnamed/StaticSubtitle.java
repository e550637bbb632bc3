/*
 * AL2 implementation holding one fixed list of segments that applies from time 0 onward. a(i)
 * checks i == 0 through Assertions2.checkArgument and returns 0, and b() returns 1. c(j) returns 0
 * for negative j and -1 otherwise. d(j) returns the segments for j >= 0 and the empty list for
 * negative j. The list is wrapped as unmodifiable at construction.
 */
package unnamed;

import j$.util.DesugarCollections;

import java.util.Collections;
import java.util.List;

@Deprecated
public final class StaticSubtitle implements AL2 {
    public final List segments;

    public StaticSubtitle(List list) {
        this.segments = DesugarCollections.unmodifiableList(list);
    }

    @Override
    public final long a(int i) {
        Assertions2.checkArgument(i == 0);
        return 0L;
    }

    @Override
    public final int b() {
        return 1;
    }

    @Override
    public final int c(long j) {
        return j < 0 ? 0 : -1;
    }

    @Override
    public final List d(long j) {
        return j >= 0 ? this.segments : Collections.EMPTY_LIST;
    }
}

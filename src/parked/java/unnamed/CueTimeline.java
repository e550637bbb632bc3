package unnamed;

import com.google.android.gms.internal.ads.zzaka;
import com.google.android.gms.internal.ads.zzalo;
import com.google.android.gms.internal.ads.zzaly;
import com.google.android.gms.internal.ads.zzcm;
import com.google.android.gms.internal.ads.zzco;
import com.google.android.gms.internal.ads.zzcw;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Represents a time-based sequence of {@link zzalo} instances. */
public final class CueTimeline implements zzaka {

  /**
   * Cue i's start is at index 2i and its end at 2i+1. sortedTimes holds the same values sorted,
   * duplicates kept: cues [0,5) and [5,9) give {0, 5, 5, 9}, and zza() returns 4.
   */
  public final List<zzalo> cues;
  public final long[] startEndTimes;
  public final long[] sortedTimes;

  public CueTimeline(List<zzalo> cues) {
    // Copies the list, so later edits to the caller's list do not change the stored cues.
    this.cues = DesugarCollections.unmodifiableList(new ArrayList<>(cues));
    this.startEndTimes = new long[2 * cues.size()];
    for (int i = 0; i < cues.size(); i++) {
      zzalo cueInfo = cues.get(i);
      int startIndex = i * 2;
      startEndTimes[startIndex] = cueInfo.b;
      startEndTimes[startIndex + 1] = cueInfo.c;
    }
    sortedTimes = Arrays.copyOf(startEndTimes, startEndTimes.length);
    Arrays.sort(sortedTimes);
  }

  @Override
  public List<zzco> a(long timeUs) {
    // Create two lists. The first list is used to add cues that are active, the second list is
    // used to keep any cues with an undefined line until the end.
    List<zzco> activeCues = new ArrayList<>();
    List<zzalo> activeNoLineCues = new ArrayList<>();

    for (int i = 0; i < cues.size(); i++) {
      // The start is inclusive and the end exclusive, so a cue ending at timeUs is inactive.
      if ((startEndTimes[i * 2] <= timeUs) && (timeUs < startEndTimes[(i * 2) + 1])) {
        zzalo cue = cues.get(i);
        if (cue.a.e == -3.4028235E38F) {
          activeNoLineCues.add(cue);
        } else {
          activeCues.add(cue.a);
        }
      }
    }

    // Sorting before numbering makes line order follow the zzaly comparator. The first cue gets
    // line -1, the next -2, and so on.
    Collections.sort(activeNoLineCues, new zzaly());
    for (int i = 0; i < activeNoLineCues.size(); i++) {
      zzcm noLineCue = activeNoLineCues.get(i).a.b();
      // Assign the line number and add to the list of active cues.
      noLineCue.e(-1 - i, 1);
      activeCues.add(noLineCue.p());
    }

    return activeCues;
  }

  @Override
  public long zzb(int eventTimeIndex) {
    // The index must lie in the range 0 up to, but not including, zza().
    zzcw.d(eventTimeIndex >= 0);
    zzcw.d(eventTimeIndex < sortedTimes.length);
    return sortedTimes[eventTimeIndex];
  }

  @Override
  public int zza() {
    return sortedTimes.length;
  }
}

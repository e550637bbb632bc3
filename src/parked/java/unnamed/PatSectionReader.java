/*
 * Walks a section in data. For each entry with a non-zero programNumber, it adds a
 * PmtSectionReader for that pid to the table from zzant.b(extractor) unless the pid is already
 * there. Each addition passes zzant.a(extractor) + 1 to zzant.m. The setup method a does nothing.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzacq;
import com.google.android.gms.internal.ads.zzank;
import com.google.android.gms.internal.ads.zzanl;
import com.google.android.gms.internal.ads.zzant;
import com.google.android.gms.internal.ads.zzanx;
import com.google.android.gms.internal.ads.zzdx;
import com.google.android.gms.internal.ads.zzdy;
import com.google.android.gms.internal.ads.zzef;

/** A {@link zzank} for the Program Association Table (PAT). */
public final class PatSectionReader implements zzank {

  public final zzdx patScratch;
  public final zzant extractor;

  public PatSectionReader(zzant extractor) {
    this.extractor = extractor;
    this.patScratch = new zzdx(new byte[4], 4);
  }

  @Override
  public final void a(zzef timestampAdjuster, zzacq output, zzanx idGenerator) {
    // Do nothing.
  }

  @Override
  public final void b(zzdy data) {
    if (data.C() != 0 || (data.C() & 0x80) == 0) {
      return;
    }
    data.m(6);
    // Integer division: a value of 10 from data.r() gives 2 iterations.
    int programsSize = data.r() / 4;
    for (int i = 0; i < programsSize; i++) {
      data.g(patScratch, 4);
      int programNumber = patScratch.d(16);
      patScratch.n(3);
      if (programNumber == 0) {
        patScratch.n(13);
      } else {
        int pid = patScratch.d(13);
        // An existing reader for the pid is kept, so a repeated pid neither replaces it nor
        // changes the count.
        if (zzant.b(extractor).get(pid) == null) {
          zzant.b(extractor).put(pid, new zzanl(new PmtSectionReader(extractor, pid)));
          zzant.m(extractor, zzant.a(extractor) + 1);
        }
      }
    }
    // Runs after the loop, so an entry under key 0 is removed even if this call just added it.
    zzant.b(extractor).remove(0);
  }
}

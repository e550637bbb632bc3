/*
 * Media3 extractors factory that supplies MPEG program-stream extractors by forwarding to the
 * library's own PsExtractor factory.
 */
package unnamed;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ts.PsExtractor;

public final class PsExtractorsFactory implements ExtractorsFactory {

  @Override
  public final Extractor[] createExtractors() {
    // Delegates wholly to PsExtractor.FACTORY on every call.
    return PsExtractor.FACTORY.createExtractors();
  }
}

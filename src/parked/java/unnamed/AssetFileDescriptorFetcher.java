/*
 * Asset fetcher that opens an app asset as a ParcelFileDescriptor and closes it again when the
 * data is released.
 */
package unnamed;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.IOException;

public class AssetFileDescriptorFetcher extends AssetFetcher<ParcelFileDescriptor> {
  public AssetFileDescriptorFetcher(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  public void close(ParcelFileDescriptor data) throws IOException {
    data.close();
  }

  @Override
  @NonNull
  public Class<ParcelFileDescriptor> getDataClass() {
    return ParcelFileDescriptor.class;
  }

  @Override
  public ParcelFileDescriptor openResource(AssetManager assetManager, String assetPath)
      throws IOException {
    // openFd works only for assets stored uncompressed in the package; a compressed asset makes it
    // throw FileNotFoundException, which is an IOException.
    return assetManager.openFd(assetPath).getParcelFileDescriptor();
  }
}

/*
 * Lets a ParcelFileDescriptor be read again from its start. The Factory builds one rewinder per
 * descriptor, and rewindAndGet seeks the descriptor to offset zero through Os.lseek and returns
 * that same descriptor.
 */
package unnamed;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;

/** Utility class to rewind {@link ParcelFileDescriptor}s using {@link android.system.Os} library. */
public final class ParcelFileDescriptorRewinder implements Rewindable<ParcelFileDescriptor> {

  public final Rewinder rewinder;

  /**
   * Returns true unconditionally.
   */
  public static boolean isSupported() {
    return true;
  }

  @RequiresApi
  public static final class Rewinder {
    public final ParcelFileDescriptor descriptor;

    public Rewinder(ParcelFileDescriptor descriptor) {
      this.descriptor = descriptor;
    }

    /**
     * Moves the file offset shared by every reader of this descriptor, so any stream over it
     * restarts at byte 0. A non-seekable descriptor such as a pipe makes lseek fail, and that
     * ErrnoException is rethrown wrapped in an IOException.
     */
    public ParcelFileDescriptor rewind() throws IOException {
      try {
        Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
      } catch (ErrnoException e) {
        throw new IOException(e);
      }
      return descriptor;
    }
  }

  /**
   * Declares ParcelFileDescriptor as its data class and wraps each descriptor in a new rewinder.
   */
  @RequiresApi
  public static final class Factory implements Rewindable.Factory<ParcelFileDescriptor> {

    @NonNull
    @Override
    public Class<ParcelFileDescriptor> getDataClass() {
      return ParcelFileDescriptor.class;
    }

    @NonNull
    @Override
    public Rewindable<ParcelFileDescriptor> build(@NonNull ParcelFileDescriptor data) {
      return new ParcelFileDescriptorRewinder(data);
    }
  }

  @RequiresApi
  public ParcelFileDescriptorRewinder(ParcelFileDescriptor descriptor) {
    rewinder = new Rewinder(descriptor);
  }

  @NonNull
  @Override
  @RequiresApi
  public ParcelFileDescriptor rewindAndGet() throws IOException {
    return rewinder.rewind();
  }

  /**
   * Leaves the descriptor open; cleanup does not close it.
   */
  @Override
  public void cleanup() {
    // Do nothing.
  }
}

/*
 * Tracks the current sample of one track and writes each sample's encryption header to the output.
 * It works in two modes. When not fragmented, the sample getters read per-sample arrays in
 * trackInfo at sampleIndex. When fragmented, they read fragmentHolder, and runIndex and runCounter
 * walk the runs. reinitialize passes the track format to the output and resets all counters, so it
 * must run before any sample is read; the constructor does this. getEncryptionBox returns null
 * unless fragmented, so writeSampleData writes encryption data only in fragmented mode.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzab;
import com.google.android.gms.internal.ads.zzadt;
import com.google.android.gms.internal.ads.zzajc;
import com.google.android.gms.internal.ads.zzaje;
import com.google.android.gms.internal.ads.zzdy;

/**
 * Reads and outputs the samples of an individual track.
 */
public final class SampleReader {

  public final zzadt output;
  public final TrackFragment fragmentHolder;
  public final zzdy headerBuffer;
  public final zzdy flagBuffer;
  public final zzdy encryptionBuffer;

  public zzaje trackInfo;
  public DefaultSampleValues trackState;

  public boolean fragmented;

  /**
   * sampleIndex counts samples across all runs, while runCounter counts samples within the current
   * run.
   */
  public int sampleIndex;
  public int runIndex;
  public int runCounter;
  public int fragmentIndex;

  public SampleReader(zzadt output, zzaje trackInfo, DefaultSampleValues trackState) {
    this.output = output;
    this.trackInfo = trackInfo;
    this.trackState = trackState;

    fragmentHolder = new TrackFragment();
    headerBuffer = new zzdy();
    flagBuffer = new zzdy(1);
    encryptionBuffer = new zzdy();
    reinitialize(trackInfo, trackState);
  }

  public void reinitialize(zzaje trackInfo, DefaultSampleValues trackState) {
    this.trackInfo = trackInfo;
    this.trackState = trackState;

    zzab format = trackInfo.a.g;
    output.b(format);
    resetState();
  }

  public void resetState() {
    fragmentHolder.runCount = 0;
    fragmentHolder.decodeTime = 0L;
    fragmentHolder.decodeTimeSet = false;
    fragmentHolder.definesEncryptionData = false;
    fragmentHolder.encryptionDataNeedsFill = false;
    fragmentHolder.encryptionBox = null;
    sampleIndex = 0;
    runIndex = 0;
    runCounter = 0;
    fragmentIndex = 0;
    fragmented = false;
  }

  /**
   * Returns false when not fragmented or when the current run has just ended, and true otherwise.
   * With runLengths {3, 2}, the third call moves runIndex to 1, resets runCounter and returns
   * false.
   */
  public boolean advanceSample() {
    sampleIndex++;
    if (!fragmented) {
      return false;
    }

    int runRemainder = ++runCounter;
    int[] runLengths = fragmentHolder.runLengths;
    if (runRemainder == runLengths[runIndex]) {
      runIndex++;
      runCounter = 0;
      return false;
    }
    return true;
  }

  public int getSampleFlags() {
    // In fragmented mode the flags are 1 for a sync frame and 0 otherwise. 0x40000000 is ORed in
    // whenever an encryption box applies.
    int sampleFlags = !fragmented ? trackInfo.g[sampleIndex]
        : (fragmentHolder.syncFrameFlags[sampleIndex]
        ? 1 : 0);
    return getEncryptionBox() != null ? (sampleFlags | 0x40000000) : sampleFlags;
  }

  public int getSampleSize() {
    return !fragmented ? trackInfo.d[sampleIndex]
        : fragmentHolder.sampleSizes[sampleIndex];
  }

  public long getSampleTimeUs() {
    return !fragmented ? trackInfo.f[sampleIndex]
        : fragmentHolder.sampleTimes[sampleIndex];
  }

  public long getSampleOffset() {
    // In fragmented mode this is the start position of the current run, not a per-sample offset.
    return !fragmented ? trackInfo.c[sampleIndex]
        : fragmentHolder.runDataPositions[runIndex];
  }

  public int writeSampleData(int sampleSize, int encryptionKeyLength) {
    zzajc encryptionBox = getEncryptionBox();
    if (encryptionBox == null) {
      return 0;
    }

    zzdy encryptionIV;
    int ivSize = encryptionBox.d;
    // A non-zero IV size means the IV is taken from the fragment's sampleEncryptionData. Zero
    // means the box's constant IV is copied into encryptionBuffer and its length becomes ivSize.
    if (ivSize != 0) {
      encryptionIV = fragmentHolder.sampleEncryptionData;
    } else {
      // The default initialization vector should be used.
      byte[] initializationVectorData = encryptionBox.e;
      encryptionBuffer.j(initializationVectorData, initializationVectorData.length);
      encryptionIV = encryptionBuffer;
      ivSize = initializationVectorData.length;
    }

    boolean hasSubsampleEncryption = fragmentHolder.hasSubsampleEncryption(sampleIndex);
    boolean writeSubsampleEncryption = hasSubsampleEncryption || encryptionKeyLength != 0;

    // Write the signal byte, containing the subsample encryption flag.
    flagBuffer.n()[0] = (byte) (ivSize | (writeSubsampleEncryption ? 0x80 : 0x00));
    // The signal byte holds the IV size in its low bits, plus 0x80 when a subsample table follows.
    // ivSize 8 with a table gives 0x88.
    flagBuffer.l(0);
    output.e(flagBuffer, 1, 1);
    // Write the vector size.
    output.e(encryptionIV, ivSize, 1);

    if (!writeSubsampleEncryption) {
      // Each return value counts the bytes written: one signal byte, the IV, and any table.
      return 1 + ivSize;
    }

    // The synthesized table is a 2-byte count of 1, a 2-byte value of encryptionKeyLength, then
    // sampleSize in four big-endian bytes. Key length 5 and size 1000 give 00 01 00 05 00 00 03
    // E8.
    if (!hasSubsampleEncryption) {
      // Write a fake partitioning table.
      headerBuffer.i(8);
      byte[] data = headerBuffer.n();
      data[0] = 0;
      data[1] = 1;
      data[2] = 0;
      data[3] = (byte) encryptionKeyLength;
      data[4] = (byte) ((sampleSize >> 24) & 0xFF);
      data[5] = (byte) ((sampleSize >> 16) & 0xFF);
      data[6] = (byte) ((sampleSize >> 8) & 0xFF);
      data[7] = (byte) (sampleSize & 0xFF);
      output.e(headerBuffer, 8, 1);
      return 1 + ivSize + 8;
    }

    // Write the full partitioning table.
    zzdy sampleEncryptionData = fragmentHolder.sampleEncryptionData;
    int subsampleCount = sampleEncryptionData.G();
    sampleEncryptionData.m(-2);
    // The length covers the 2-byte count plus 6 bytes per entry, so 3 subsamples give 20 bytes.
    int sampleEncryptionDataLength = 2 + 6 * subsampleCount;
    // When a key length is given, the table is copied into headerBuffer and the first entry's
    // 2-byte size is raised by encryptionKeyLength. A size of 16 with key length 4 becomes 20,
    // written as 00 14.
    if (encryptionKeyLength != 0) {
      headerBuffer.i(sampleEncryptionDataLength);
      sampleEncryptionData.h(headerBuffer.n(), 0, sampleEncryptionDataLength);
      byte[] data = headerBuffer.n();
      int clearDataSize =
          (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
      int encryptedDataSize = clearDataSize + encryptionKeyLength;
      data[2] = (byte) ((encryptedDataSize >> 8) & 0xFF);
      data[3] = (byte) (encryptedDataSize & 0xFF);
      sampleEncryptionData = headerBuffer;
    }
    output.e(sampleEncryptionData, sampleEncryptionDataLength, 1);
    return 1 + ivSize + sampleEncryptionDataLength;
  }

  /** Marks the reader as fragmented; the flag argument is ignored. */
  public static void setFragmented(SampleReader instance, boolean fragmented) {
    instance.fragmented = true;
  }

  public static boolean isFragmented(SampleReader instance) {
    return instance.fragmented ;
  }

  /**
   * Returns the {@link zzajc} for the current sample.
   *
   * @return The {@link zzajc} for the current sample, or null if the sample
   *     is not encrypted.
   */
  public @Nullable zzajc getEncryptionBox() {
    // Non-fragmented samples never carry encryption data.
    if (!isFragmented(this)) {
      return null;
    }
    DefaultSampleValues trackSampleTable = fragmentHolder.defaults;
    int sampleDescriptionIndex = trackSampleTable.sampleDescriptionIndex;
    // The fragment's own box takes precedence over the track's box for the default sample
    // description index.
    zzajc encryptionBox =
        fragmentHolder.encryptionBox != null
            ? fragmentHolder.encryptionBox : trackInfo.a.b(sampleDescriptionIndex);
    return encryptionBox == null || !encryptionBox.a ? null : encryptionBox;
  }

}

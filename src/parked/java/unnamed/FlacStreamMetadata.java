package unnamed;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.flac.PictureFrame;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Collections;
import java.util.List;

/**
 * Container for Stream Information stored in the header of metadata blocks.
 */
@Deprecated
public final class FlacStreamMetadata {

  /**
   * Holds both arrays exactly as passed; the constructor neither copies them nor checks that their
   * lengths match.
   */
  public static class SeekTable {

    public final long[] sampleNumbers;
    public final long[] offsets;

    public SeekTable(long[] sampleNumbers, long[] offsets) {
      this.sampleNumbers = sampleNumbers;
      this.offsets = offsets;
    }

  }

  /** The minimum block size (in samples) used in the stream. */
  public final int minBlockSize;
  /** The maximum block size (in samples) used in the stream. */
  public final int maxBlockSize;
  /** The minimum frame size (in bytes) used in the stream. */
  public final int minFrameSize;
  /** The maximum frame size (in bytes) used in the stream. */
  public final int maxFrameSize;

  /** The audio sample rate in Hz. */
  public final int sampleRate;

  /** The sample rate code corresponding to the sample rate of FLAC streams. */
  public final int sampleRateCode;

  /** The number of audio channels. */
  public final int channels;
  /** Number of bits per audio sample. */
  public final int bitsPerSample;

  /** The bits per sample code corresponding to the bits per sample of FLAC streams. */
  public final int bitsPerSampleCode;

  /** The total number of samples in the stream. */
  public final long totalSamples;

  /** Seek table for the stream or {@code null} if not available. */
  @Nullable
  public final SeekTable seekTable;

  /** Metadata of the stream or {@code null} if there is none. */
  @Nullable
  public final Metadata metadata;

  /**
   * Reads the STREAMINFO fields starting at byte offset. The field widths add up to 144 bits, so
   * data needs at least offset + 18 bytes. Instances built here always have no seek table and no
   * metadata.
   */
  public FlacStreamMetadata(byte[] data, int offset) {
    ParsableBitArray scratch = new ParsableBitArray(data);
    // The bit reader positions in bits, so the byte offset is scaled by 8.
    scratch.setPosition(offset * 8);
    minBlockSize = scratch.readBits(16);
    maxBlockSize = scratch.readBits(16);
    minFrameSize = scratch.readBits(24);
    maxFrameSize = scratch.readBits(24);
    sampleRate = scratch.readBits(20);
    // -1 when the rate has no code in sampleRateToCode.
    sampleRateCode = sampleRateToCode(sampleRate);
    // The field holds the count minus one, so 3 bits give 1 to 8 channels.
    channels = scratch.readBits(3) + 1;
    // Also stored minus one: 5 bits give 1 to 32 bits per sample.
    bitsPerSample = scratch.readBits(5) + 1;
    bitsPerSampleCode = bitsPerSampleToCode(bitsPerSample);
    // 36 bits do not fit in an int, hence the long read.
    totalSamples = scratch.readBitsToLong(36);

    seekTable = null;
    metadata = null;
  }

  /**
   * Both codes are derived from the given sample rate and bit depth, never passed in. Seek table
   * and metadata may be null.
   */
  public FlacStreamMetadata(int minBlockSize, int maxBlockSize, int minFrameSize, int maxFrameSize,
      int sampleRate, int channels, int bitsPerSample, long totalSamples,
      @Nullable SeekTable seekTable, @Nullable Metadata metadata) {

    this.minBlockSize = minBlockSize;
    this.maxBlockSize = maxBlockSize;
    this.minFrameSize = minFrameSize;
    this.maxFrameSize = maxFrameSize;
    this.sampleRate = sampleRate;
    this.sampleRateCode = sampleRateToCode(sampleRate);
    this.channels = channels;
    this.bitsPerSample = bitsPerSample;
    this.bitsPerSampleCode = bitsPerSampleToCode(bitsPerSample);
    this.totalSamples = totalSamples;
    this.seekTable = seekTable;
    this.metadata = metadata;

  }

  /**
   * Returns an instance with the same values as this object but with the provided seek table.
   *
   * @param seekTable Seek table for the stream or {@code null} if not available.
   */
  public FlacStreamMetadata withSeekTable(
      @Nullable SeekTable seekTable) {
    return new FlacStreamMetadata(minBlockSize, maxBlockSize, minFrameSize, maxFrameSize,
        sampleRate, channels, bitsPerSample, totalSamples, seekTable, metadata);
  }

  /**
   * Returns an instance with the same values as this object with added Vorbis comments.
   *
   * @param vorbisComments List of string Vorbis comments.
   */
  public FlacStreamMetadata withVorbisComments(List<String> vorbisComments) {
    Metadata metadata = appendMetadata(VorbisComments.fromList(vorbisComments));
    return new FlacStreamMetadata(minBlockSize, maxBlockSize, minFrameSize, maxFrameSize,
        sampleRate, channels, bitsPerSample, totalSamples, seekTable, metadata);
  }

  /**
   * Returns an instance with the same values as this object with added picture frames.
   *
   * @param pictureFrames List of picture frames.
   */
  public FlacStreamMetadata withPictureFrames(List<PictureFrame> pictureFrames) {
    Metadata metadata = appendMetadata(new Metadata(pictureFrames));
    return new FlacStreamMetadata(minBlockSize, maxBlockSize, minFrameSize, maxFrameSize,
        sampleRate, channels, bitsPerSample, totalSamples, seekTable, metadata);
  }

  /**
   * Returns the approximate duration of the stream in microseconds.
   *
   * <p>The result is unspecified if the duration calculation overflows.
   */
  public long getDurationUs() {
    // A total of zero means the length is unknown. Example: 441000 samples at 44100 Hz give
    // 10,000,000 us.
    return totalSamples == 0 ? C.TIME_UNSET : (totalSamples * 1000000L) / sampleRate;
  }

  /**
   * Returns the approximate size of a frame (or block in FLAC terms) in bytes.
   *
   * <p>This measure is based on the mean bit-rate and amount of samples per frame.
   */
  public long getApproxBytesPerFrame() {
    if (maxFrameSize > 0) {
      // Mean of the min and max frame sizes plus one, summed as long so the int fields cannot
      // overflow. Example: 1000 and 3000 give 2001.
      return ((long) maxFrameSize + minFrameSize) / 2 + 1;
    } else {
      // A fixed block size is trusted only when min equals max and is positive.
      int blockSize = minBlockSize == maxBlockSize && minBlockSize > 0
          ? minBlockSize
          // Worst case estimate
          : 4096;

      // Cast to long before multiplying. Example: 4096 samples, 2 channels, 16 bits give 16384 +
      // 64 = 16448.
      return (long) blockSize * channels * bitsPerSample / 8 + 64;
    }
  }

  /**
   * Returns the format of the audio stream.
   *
   * @param streamMarkerAndInfoBlock Byte array containing the stream marker and the stream
   *    information metadata block (STREAMINFO).
   */
  public Format getFormat(byte[] streamMarkerAndInfoBlock, @Nullable Metadata id3Metadata) {
    // Writes into the caller's array, which must be at least 5 bytes long. Byte 4 follows the
    // 4-byte stream marker. The whole byte is overwritten, so the low seven bits, the block type,
    // become zero, which is STREAMINFO.
    streamMarkerAndInfoBlock[4] = (byte) 0x80;  // Set the last metadata block flag, ignore the
                                                // other blocks.
    int maxInputSize = maxFrameSize <= 0 ? Format.NO_VALUE : maxFrameSize;
    // The ID3 entries go after any existing metadata.
    Metadata metadata = appendMetadata(id3Metadata);
    return new Format.Builder()
        .setSampleMimeType(MimeTypes.AUDIO_FLAC)
        .setMaxInputSize(maxInputSize)
        .setChannelCount(channels)
        .setSampleRate(sampleRate)
        .setInitializationData(Collections.singletonList(streamMarkerAndInfoBlock))
        .setMetadata(metadata)
        .build();
  }

  /**
   * Returns the existing metadata with the given metadata appended at its end, or the given
   * metadata if there is no existing metadata.
   *
   * @param appendMetadata The metadata to append. Can be null to return the existing metadata.
   */
  @Nullable
  public Metadata appendMetadata(@Nullable Metadata appendMetadata) {
    // With no existing metadata the argument is returned as is, so the result is null when both
    // are null.
    return metadata == null
        ? appendMetadata
        : metadata.copyWithAppendedEntriesFrom(appendMetadata);
  }

  /**
   * Returns the position in the stream of the sample whose time offset is closest to
   * {@code timeUs}.
   */
  public long getSampleNumberForTimeUs(long timeUs) {
    // Example: 1,000,000 us at 44100 Hz gives sample 44100. The result is clamped to the range 0
    // to totalSamples - 1.
    return MediaUtil.clamp((timeUs * sampleRate) / C.MICROS_PER_SECOND, 0, totalSamples - 1);
  }

  /**
   * Maps a rate to its 4-bit code. Rates outside this list return -1.
   */
  public static int sampleRateToCode(int sampleRate) {
    switch (sampleRate) {
      case 88200:
        return 0b0001;
      case 176400:
        return 0b0010;
      case 192000:
        return 0b0011;
      case 8000:
        return 0b0100;
      case 16000:
        return 0b0101;
      case 22050:
        return 0b0110;
      case 24000:
        return 0b0111;
      case 32000:
        return 0b1000;
      case 44100:
        return 0b1001;
      case 48000:
        return 0b1010;
      case 96000:
        return 0b1011;
      default:
        return -1;
    }
  }

  /**
   * Maps a depth to its 3-bit code. Depths outside this list return -1.
   */
  public static int bitsPerSampleToCode(int bitsPerSample) {
    switch (bitsPerSample) {
      case 8:
        return 0b001;
      case 12:
        return 0b010;
      case 16:
        return 0b100;
      case 20:
        return 0b101;
      case 24:
        return 0b110;
      default:
        return -1;
    }
  }

}

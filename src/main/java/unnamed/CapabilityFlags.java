/*
 * Packs renderer capability values into one int and reads them back out. The makeFlags3,
 * makeFlags4, makeFlags5 and withDefaults methods all end in combineFlags, which ORs the parts
 * together. Each get* method masks one field back out of the packed value. For example,
 * makeFlags3(4, 0x10, 0x20) gives 4|0x10|0x20|0x80 = 0xB4. From 0xB4, getFormatSupportLevel
 * returns 4, getAdaptiveSupport 0x10, getTunnelingSupport 0x20, getDecoderSupport 0x80 and
 * getHardwareSupport 0.
 */
package unnamed;

import android.annotation.SuppressLint;

import androidx.media3.exoplayer.RendererCapabilities;

public final class CapabilityFlags {
  public static void addListener(RendererCapabilities rendererCapabilities, RendererCapabilities.Listener listener) {
  }

  public static void release(RendererCapabilities rendererCapabilities) {
  }

  /**
   * Only the low three bits are compared. Level 4 is always playable, and level 3 is playable only
   * when allowExceedsCapabilities is true, so 0xB3 with false returns false.
   */
  public static boolean isPlayableFormat(int formatSupport, boolean allowExceedsCapabilities) {
    int supportLevel = getFormatSupportLevel(formatSupport);
    return supportLevel == 4 || ((allowExceedsCapabilities && supportLevel == 3));
  }

  public static int withDefaults(int formatSupport) {
    return makeFlags4(formatSupport, 0, 0, 0);
  }

  /**
   * The first argument is ORed in as the format-support part, whatever its name says, and the
   * audio-offload part is always 0.
   */
  public static int makeFlags5(int trackType, int adaptiveSupport, int tunnelingSupport, int hardwareSupport, int decoderSupport) {
    return combineFlags(trackType, adaptiveSupport, tunnelingSupport, hardwareSupport, decoderSupport, 0);
  }

  public static int makeFlags4(int formatSupport,
      int adaptiveSupport, int tunnelingSupport, int audioOffloadSupport) {
    // makeFlags4 and makeFlags3 always set the hardware part to 0 and the decoder part to 128
    // (0x80), which falls inside the 0x180 mask read by getDecoderSupport.
    return combineFlags(formatSupport, adaptiveSupport, tunnelingSupport, 0,
      128, audioOffloadSupport);
  }

  public static int makeFlags3(int formatSupport, int adaptiveSupport, int tunnelingSupport) {
    return combineFlags(formatSupport, adaptiveSupport,
      tunnelingSupport, 0,
      128, 0);
  }

  @SuppressLint("WrongConstant")
  public static int combineFlags(int formatSupport, int adaptiveSupport,
      int tunnelingSupport, int hardwareSupport, int decoderSupport,
      int audioOffloadSupport) {
    // The OR does no masking, so each argument must already sit in its own bit range. Overlapping
    // inputs would merge and read back wrong.
    return formatSupport | adaptiveSupport | tunnelingSupport | hardwareSupport | decoderSupport
        | audioOffloadSupport;
  }

  @SuppressLint("WrongConstant")
  public static int getAdaptiveSupport(int supportFlags) {
    return supportFlags & 0x18;
  }

  @SuppressLint("WrongConstant")
  public static int getAudioOffloadSupport(int supportFlags) {
    // 0xe00 selects bits 9 to 11.
    return supportFlags & 0xe00;
  }

  @SuppressLint("WrongConstant")
  public static int getDecoderSupport(int supportFlags) {
    return supportFlags & 0x180;
  }

  @SuppressLint("WrongConstant")
  public static int getFormatSupportLevel(int supportFlags) {
    return supportFlags & 7;
  }

  @SuppressLint("WrongConstant")
  public static int getHardwareSupport(int supportFlags) {
    return supportFlags & 0x40;
  }

  @SuppressLint("WrongConstant")
  public static int getTunnelingSupport(int supportFlags){
    return supportFlags & 0x20;
  }

}

package unnamed;

/** Utility for accessing information about the current CPU. */
public final class CpuInfo {

  /** Returns the number of cores on the current device. */
  public static int getCpuCount() {
    // The value can change while the process runs, so read it when needed.
    return Runtime.getRuntime().availableProcessors();
  }
}

/*
 * Reports whether the device runs API level Tiramisu (Android 13) or any later release.
 */
package unnamed;

import android.os.Build;

import androidx.annotation.ChecksSdkIntAtLeast;

public final class BuildVersions {

  @ChecksSdkIntAtLeast(
      api = Build.VERSION_CODES.TIRAMISU)
  public static boolean isAndroid13OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
  }

}

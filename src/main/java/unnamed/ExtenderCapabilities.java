/*
 * Static queries on a CameraX VendorExtender that report no extension support whatever extender is
 * passed. Each check returns false, and each format, size or size-map lookup returns an empty
 * list, array or map rather than null.
 */
package unnamed;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.camera.extensions.internal.VendorExtender;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ExtenderCapabilities {
    public static boolean isAvailable(VendorExtender extender) {
        return false;
    }

    public static boolean isSupportedOption(VendorExtender extender, @NonNull String str, @NonNull Map map) {
        return false;
    }

    @NonNull
    public static List getPreviewFormats(VendorExtender extender) {
        return Collections.emptyList();
    }

    @NonNull
    public static List getCaptureFormats(VendorExtender extender) {
        return Collections.emptyList();
    }

    @NonNull
    public static Size[] getSupportedSizes(VendorExtender extender) {
        return new Size[0];
    }

    @NonNull
    public static Map getSupportedSizesMap(VendorExtender extender, @NonNull Size size) {
        return Collections.emptyMap();
    }
}

/*
 * Static helpers that each call b on a CameraConfig with one option key and a fallback value. The
 * fallbacks are the caller's session processor, 0, UseCaseConfigFactory.a or Boolean.FALSE, and
 * the helpers unbox the results where needed.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.SessionProcessor;
import androidx.camera.core.impl.UseCaseConfigFactory;

public final class CameraConfigs {
    @Nullable
    public static SessionProcessor getSessionProcessor(CameraConfig cameraConfig, @Nullable SessionProcessor sessionProcessor) {
        return cameraConfig.b(CameraConfig.d, sessionProcessor);
    }

    public static int getIntOption(CameraConfig cameraConfig) {
        return cameraConfig.b(CameraConfig.c, 0).intValue();
    }

    @NonNull
    public static UseCaseConfigFactory getUseCaseConfigFactory(CameraConfig cameraConfig) {
        return cameraConfig.b(CameraConfig.a, UseCaseConfigFactory.a);
    }

    /**
     * isFlagG and isFlagF differ only in the key they pass, g or f.
     */
    public static boolean isFlagG(CameraConfig cameraConfig) {
        return cameraConfig.b(CameraConfig.g, Boolean.FALSE).booleanValue();
    }

    public static boolean isFlagF(CameraConfig cameraConfig) {
        return cameraConfig.b(CameraConfig.f, Boolean.FALSE).booleanValue();
    }
}

/*
 * Builds a camera2 InputConfiguration from a width, height and image format.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;

public final class InputConfigurations {

    public static InputConfiguration createInputConfiguration(int width, int height, int format) {
        return new InputConfiguration(width, height, format);
    }

}

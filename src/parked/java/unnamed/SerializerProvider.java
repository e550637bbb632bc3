/*
 * Provider that passes a fixed array of two converters, primary then secondary, to its base class
 * and returns that same array from getConverters.
 */
package unnamed;

import android.content.Context;

public class SerializerProvider extends BaseSerializerProvider {
    /**
     * Static, so every instance shares this one array and its order.
     */
    public static final CursorCloser.Converter[] converters = {
            new PrimaryConverter(),
            new SecondaryConverter()
    };

    public SerializerProvider(Context context, String path) {
        super(context, path, converters);
    }

    @Override
    public CursorCloser.Converter[] getConverters() {
        return converters;
    }
}

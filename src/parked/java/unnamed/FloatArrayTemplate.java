/*
 * Msgpack codec for float arrays, shared through one INSTANCE that holds no fields; a value is
 * either nil or an array header, the elements, then an array end.
 */
package unnamed;

import java.io.IOException;

import org.msgpack.MessageTypeException;

public class FloatArrayTemplate extends MsgpackCodec<float[]> {
    public static final FloatArrayTemplate INSTANCE = new FloatArrayTemplate();

    public static FloatArrayTemplate getInstance() {
        return INSTANCE;
    }

    @Override
    public float[] read(MsgUnpacker u, float[] to, boolean required) throws IOException {
        // Only when not required is a nil accepted and turned into null; when required, the array
        // header is read directly.
        if (!required && u.trySkipNil()) {
            return null;
        }
        int n = u.readArrayBegin();
        // The caller's array is reused only when its length matches; a length-3 array with a
        // 4-element input is replaced by a new float[4].
        if (to == null || to.length != n) {
            to = new float[n];
        }
        for (int i = 0; i < to.length; i++) {
            to[i] = u.readFloat();
        }
        u.readArrayEnd();
        return to;
    }

    @Override
    public void write(MsgPacker pk, float[] target, boolean required) throws IOException {
        // A null value is written as nil unless required, in which case MessageTypeException is
        // thrown before anything is written.
        if (target == null) {
            if (required) {
                throw new MessageTypeException("Attempted to write null");
            }
            pk.writeNil();
            return;
        }
        pk.writeArrayBegin(target.length);
        for (float f : target) {
            pk.write(f);
        }
        pk.writeArrayEnd();
    }
}

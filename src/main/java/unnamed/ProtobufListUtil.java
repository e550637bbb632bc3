/*
 * Returns a mutable copy of a protobuf DoubleList with room for newCapacity elements, typed as a
 * generic ProtobufList.
 */
package unnamed;

import com.google.protobuf.Internal;

public final class ProtobufListUtil {
    public static Internal.ProtobufList copyWithCapacity(Internal.DoubleList list, int newCapacity) {
        return list.mutableCopyWithCapacity(newCapacity);
    }
}

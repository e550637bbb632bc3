/*
 * Msgpack codec for BigInteger, shared through the singleton returned by e(); b reads a value and
 * a writes one, with toNil deciding how null and nil are handled.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

import org.msgpack.MessageTypeException;

public class BigIntegerTemplate extends MsgpackCodec<BigInteger> {
    public static final BigIntegerTemplate a = new BigIntegerTemplate();

    public static BigIntegerTemplate e() {
        return a;
    }

    @Override
    public BigInteger b(MsgUnpacker unpacker, BigInteger target, boolean toNil) throws IOException {
        // When toNil is false, a nil in the stream is consumed and returned as null; otherwise the
        // value is read directly.
        if (!toNil && unpacker.trySkipNil()) {
            return null;
        }

        return unpacker.readBigInteger();
    }

    @Override
    public void a(MsgPacker packer, BigInteger target, boolean toNil) throws IOException {
        if (target == null) {
            // With toNil set, a null target is rejected instead of being written as nil.
            if (toNil) {
                throw new MessageTypeException("Attempted to write null");
            }

            packer.writeNil();
        } else {
            packer.writeBigInteger(target);
        }
    }
}

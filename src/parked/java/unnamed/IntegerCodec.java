/*
 * Shared singleton MessagePack codec for Integer. An optional null is written as nil, and a
 * required null throws MessageTypeException.
 */
package unnamed;

import java.io.IOException;

import org.msgpack.MessageTypeException;

public class IntegerCodec extends MsgpackCodec<Integer> {
    public static final IntegerCodec INSTANCE = new IntegerCodec();

    public static IntegerCodec getInstance() {
        return INSTANCE;
    }

    /**
     * An optional read tries to skip a nil first and returns null if it did; a required read
     * always calls readInt.
     */
    @Override
    public Integer read(MsgUnpacker msgUnpacker, Integer num, boolean required) throws IOException {
        if (required || !msgUnpacker.trySkipNil()) {
            return Integer.valueOf(msgUnpacker.readInt());
        }
        return null;
    }

    @Override
    public void write(MsgPacker msgPacker, Integer num, boolean required) throws IOException {
        if (num == null) {
            if (required) {
                throw new MessageTypeException("Attempted to write null");
            } else {
                msgPacker.writeNil();
                return;
            }
        }
        msgPacker.write(num.intValue());
    }
}

/*
 * Shared singleton MessagePack codec for Byte. An optional null is written as nil, and a required
 * null throws MessageTypeException.
 */
package unnamed;

import java.io.IOException;

import org.msgpack.MessageTypeException;

public class ByteCodec extends MsgpackCodec<Byte> {
    public static final ByteCodec INSTANCE = new ByteCodec();

    public static ByteCodec getInstance() {
        return INSTANCE;
    }

    /**
     * A required read never tries to skip nil and calls readByte directly; an optional read
     * returns null when it skips a nil.
     */
    @Override
    public Byte read(MsgUnpacker msgUnpacker, Byte b, boolean required) throws IOException {
        if (required || !msgUnpacker.trySkipNil()) {
            return Byte.valueOf(msgUnpacker.readByte());
        }
        return null;
    }

    @Override
    public void write(MsgPacker msgPacker, Byte b, boolean required) throws IOException {
        if (b == null) {
            if (required) {
                throw new MessageTypeException("Attempted to write null");
            } else {
                msgPacker.writeNil();
                return;
            }
        }
        msgPacker.writeByte(b.byteValue());
    }
}
